package com.velronia.commons.gui.table;

/**
 * Told by a JTablePrinter how its print job goes: the dialog is about to show, printing starts,
 * each page as it is printed, and the end.
 */
public interface JTablePrinterStatusListener {

	public void initializingPrintJob();

	public void preparingToPrint();

	public void printingPageNo(int pageNo);

	public void donePrinting();
}
