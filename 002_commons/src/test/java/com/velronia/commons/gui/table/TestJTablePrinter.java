package com.velronia.commons.gui.table;

import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JTable;

import junit.framework.TestCase;

/**
 * Prints tables onto images, calling print as the print system does until it reports no more
 * pages. The JVM runs headless, so printTable takes the table and then shows no print dialog.
 */
public class TestJTablePrinter extends TestCase {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** A column wider than the page gets a page of its own, between the pages of its neighbours. */
	public void testColumnWiderThanPage() {
		String[][] rows = { { "a", words(200), "c" } };
		assertEquals(6, printCalls(new JTable(rows, new String[] { "A", "B", "C" })));
	}

	/** A row taller than a page, past the rows sampled for widths, gets the second page. */
	public void testRowTallerThanPage() {
		String[][] rows = new String[21][1];
		for (int i = 0; i < 20; i++) {
			rows[i][0] = "short";
		}
		rows[20][0] = words(400);
		assertEquals(4, printCalls(new JTable(rows, new String[] { "Subject" })));
	}

	private String words(int count) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < count; i++) {
			text.append("word ");
		}
		return text.toString();
	}

	/** Two calls a page: one that reports it and one that draws it; at most 100. */
	private int printCalls(JTable table) {
		JTablePrinter printer = new JTablePrinter(null);
		Font font = new Font("Dialog", Font.PLAIN, 10);
		try {
			printer.printTable(table, font, font, font, font, "Tickets", "", "", false, false, JTablePrinter.PORTRAIT);
		} catch (HeadlessException noDialog) {
		}
		BufferedImage paper = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		int calls = 1;
		while (calls < 100 && printer.print(paper.createGraphics(), new PageFormat(), calls - 1) == Printable.PAGE_EXISTS) {
			calls++;
		}
		return calls;
	}
}
