package com.velronia.commons.gui.table;

import com.velronia.commons.util.logging.LoggingFW;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;

import javax.swing.JTable;

/*!
	<p/>
	<code>Printable</code> class to print the contents of a <code>JTable</code>
	on the printer. Tables that do not fit are split over several pages,
	both horizontally and vertically.

*/
public class JTablePrinter implements Printable {

	/** Absolute top left corner of the page is one */
	private static final int INITIAL_PAGE_NO = 1;
	
	/** Padding around the data in the cell */
	private static final int CELL_PADDING = 5;

	/** Landscape. Same value as PageFormat.LANDSCAPE */
		 public static final int LANDSCAPE = 0;

	/** Portrait. Same value as PageFormat.PORTRAIT */
	public static final int PORTRAIT = 1;

	/** Array holding row heights for each row in the <code>JTable</code> */
	private int rowHeights[];
	
	/** Flag indicating whether to alternate color on the rows. Every even row will have gray background set */
	private boolean alternateRows;

	/** Array holding widths of each column in the table */
	private double columnWidths[];

	/** Font to be used for data */
	private Font dataFont;

	/** First and the biggest header font */
	private Font firstHeaderFont;

	/** First and the biggest heading */
	 private String firstHeading;

	/** Available space on the first page (below the heading) */
	private double firstPageRemainingHeight;

	/** Height remaining on the page, after printing each row */
	private double remainingHeight;

	/** The last column header that was drawn on the page */
	 private int lastDrawnColumn;

	/** Last column that was drawn on the page */
	private int lastPrintedColumn;

	/** Last row that was drawn on the page */
	private int lastPrintedRow;

	/** Built in variables for printing, specifies if the page should be printed in Portrait mode or in Landscape mode */
	private int orientation;
	
	/** Counter to indicate vertical page number */
	private int verticalPageNo;

	/** Counter to indicate horizontal page number */	private int horizontalPageNo;
	/** JTable that is being printed */
	private JTable table;

	/** Specifies the state of the printing. If it is 0 then the next call only reports that a page exists. If 1 then the next call draws a page. If 2 then it means we are done printing */
	private int printState;
	
	/** Second biggest header font */
	private Font secondHeaderFont;
	
	/** Second heading */
	private String secondHeading;
	
	/** Flag used to specify if the query should be printed on the report */
	private boolean showQuery;
	
	 /** Start column number to be used as the first column on the new page */
	private int startColumn;

	/** First column to be drawn on the page. Used when multiple pages of report span horizontally */
	private int firstColumnOnPage = 0;
	
	/** First row to be drawn on the page. Used when multiple pages of report span vertically */
	private int firstRowOnPage = 0;
	
	JTablePrinterStatusListener statusListener;
	
	/** Third header font */
	private Font thirdHeaderFont;
	
	/** Third heading */
	private String thirdHeading;

	
	/** Constructor */
	public JTablePrinter(JTablePrinterStatusListener aListener) {
		// Paging state is set only here. printTable does not reset it, so each instance starts
		// from the first page just once.
		startColumn = 0;
		printState = 0;
		lastPrintedRow = 0;
		lastPrintedColumn = 0;
		lastDrawnColumn = 0;
		verticalPageNo = INITIAL_PAGE_NO;
		horizontalPageNo = INITIAL_PAGE_NO;
		columnWidths = null;
		remainingHeight = 0;
		firstPageRemainingHeight = 0;	
	 statusListener = aListener;
	}
	
	private double getLineHeight (Graphics g, Font font) {
	 return getFontHeight (g, font);
 }

 /**
	* Method to calculate heights of each row in the table. Based on the number of lines the cell will occupy
	*/
	private void calculateRowHeights(Graphics g) {

		// Only the first 20 rows are sampled for widths. Wider text in later rows wraps inside the
		// column and makes its row taller instead.
		if (columnWidths == null) {
				columnWidths = calculateColumnWidths(20, dataFont, g);
		}

		String aCellValue;
		Hashtable map = new Hashtable();
		map.put(TextAttribute.FONT, dataFont);

		double rowHeight = 0;
			for (int row = 0; row < rowHeights.length; row++) {
			for (int col = 0; col < columnWidths.length; col++){
				aCellValue = toCellText(table.getValueAt(row, col));
				AttributedString cellValue = new AttributedString(aCellValue, map);

				AttributedCharacterIterator paragraph = cellValue.getIterator();
				int paragraphStart = paragraph.getBeginIndex();
				int paragraphEnd = paragraph.getEndIndex();
				// This measures with a default render context, while drawCell wraps using the
				// printer graphics' context.
				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, new FontRenderContext (null, false, false));
				// The width is truncated to an int, so a column of 85.7 wraps at 85.
				Dimension size = new Dimension((int)columnWidths[col], 0);
				
				float formatWidth = size.width;

				lineMeasurer.setPosition(paragraphStart);

				while (lineMeasurer.getPosition() < paragraphEnd) {
					TextLayout layout = lineMeasurer.nextLayout(formatWidth);
					rowHeight += layout.getAscent();
					rowHeight += layout.getDescent() + layout.getLeading() ;
				}
				// The row keeps the tallest cell across its columns, rounded up. For example, two
				// wrapped lines of 14.3 give 28.6, which is stored as 29.
				if (rowHeights [row] < rowHeight) rowHeights[row] = (int) Math.ceil (rowHeight);
				rowHeight = 0;
			}
		}
	}
	
	/**
	 * Every value, null included, gets at least two characters. AttributedString rejects empty
	 * text when attributes are given, and the padding also leaves a space on each side inside the
	 * cell.
	 */
	private String toCellText (Object data) {
		if (data == null) return "  ";
		return " " + data.toString() + " ";
	}
	
	/**
	 * Method to calculate max widths of the columns 
	 * @param sampleRows	Number of rows to use in calculating the column width.
	 * @param font		Font to use for printing the data
	 * @param g	<code>Graphics</code> context where printing will happen
	 */
	private double[] calculateColumnWidths(int sampleRows, Font font, Graphics g) {

		int tableColumns = table.getColumnCount ();

		int tableRows = table.getRowCount();
		
		double [] colWidth = new double [tableColumns];
		
		if (tableRows < sampleRows) sampleRows = tableRows;

		FontMetrics fm = g.getFontMetrics (font);

		String data = "";
		
		for (int col = 0; col < tableColumns; col++) {
			try {
				data = table.getColumnModel().getColumn(col).getHeaderValue().toString();
				if (colWidth[col] < fm.stringWidth(data)) colWidth[col] = fm.stringWidth(data);
				
			}catch (NullPointerException ne) {}
		}

		for (int row = 0; row < sampleRows; row++) {
			for (int col = 0; col < tableColumns; col++) {
					data = toCellText(table.getValueAt(row, col));
					if (colWidth[col] < fm.stringWidth(data)) colWidth[col] = fm.stringWidth(data);
			}
		}
		
		for (int i = 0; i < colWidth.length; i++) {
			// For example, a widest sample text of 80 gives a column width of 85.
			colWidth [i] += CELL_PADDING;
			LoggingFW.log (10000, this, "Column width for column number " + i + " is " + colWidth [i]);
		}
		return colWidth;
	}

	private int getHeaderHeight (Graphics g) {
		FontMetrics fm = g.getFontMetrics(firstHeaderFont);
		double headingHeight = fm.getHeight();
		if (showQuery) {
			fm = g.getFontMetrics(secondHeaderFont);
			double secondHeadingHeight = fm.getHeight();
			fm = g.getFontMetrics(thirdHeaderFont);
			double thirdHeadingHeight = fm.getHeight();
			// The first heading is counted twice, matching the line plus the gap that
			// drawFirstHeading reserves. Only one line of the third heading is counted.
			return (int) (headingHeight + headingHeight + secondHeadingHeight + thirdHeadingHeight);
		}
		else return (int) (headingHeight + headingHeight);
		
	}

	private double getFontAscent (Graphics g, Font font) {
		FontMetrics fm = g.getFontMetrics(font);
		return fm.getAscent();
	}
	
	private double getFontHeight(Graphics g, Font font) {
		FontMetrics fm = g.getFontMetrics(font);
		return fm.getHeight();
	}

	private void printWithDialog() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		
		// If the dialog is cancelled, initializingPrintJob is the only listener call made.
		if (statusListener != null) statusListener.initializingPrintJob();

		try {
			if (printerJob.printDialog()) {
				
				if (statusListener != null) statusListener.preparingToPrint();
				PageFormat thePage = printerJob.defaultPage();

				// Half-inch margin on every side.
				Paper paper = thePage.getPaper();
	
				LoggingFW.log (10000, this, "Before Imagable X " + paper.getImageableX());
				LoggingFW.log (10000, this, "Before Imagable Y " + paper.getImageableY());
				LoggingFW.log (10000, this, "Before Imagable Width " + paper.getImageableWidth());
				LoggingFW.log (10000, this, "Before Imagable Height " + paper.getImageableHeight());
				LoggingFW.log (10000, this, "Before Total Width " + paper.getWidth());
				LoggingFW.log (10000, this, "Before Total Height " + paper.getHeight());

				//Notes: All measurements in PageFormat are in 1/72ths of an inch (72pixels/inch)
				paper.setImageableArea(36, 36, paper.getWidth() - 72, paper.getHeight() - 72);

				LoggingFW.log (10000, this, "Before Imagable X " + paper.getImageableX());
				LoggingFW.log (10000, this, "Before Imagable Y " + paper.getImageableY());
				LoggingFW.log (10000, this, "Before Imagable Width " + paper.getImageableWidth());
				LoggingFW.log (10000, this, "Before Imagable Height " + paper.getImageableHeight());
				LoggingFW.log (10000, this, "Before Total Width " + paper.getWidth());
				LoggingFW.log (10000, this, "Before Total Height " + paper.getHeight());

				thePage.setPaper(paper);

				// Landscape or Portrait as specified by the user
				thePage.setOrientation(orientation);

				printerJob.setPrintable(this, thePage);
				printerJob.print();
			}
		} catch (PrinterException ex) {
		}
	}


	/**
	 * The page index argument is never read. Progress lives in the instance fields, so the
	 * framework's calls are counted here rather than mapped to page numbers.
	 */
	public int print(Graphics graphics,  PageFormat pageFormat,
							int page) {
	
		// Creating the rows heights for the entire table
		rowHeights = new int [table.getRowCount()];
						
		// Row heights are rebuilt from zero on every call, including calls that draw nothing.
		// Column widths are measured only once, on the first call, and kept after that.
		calculateRowHeights (graphics);

		Graphics2D g = (Graphics2D) graphics;
		//Moving the origin to coincide with the upper left corner of the paper's printable area
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		//Getting the source table rows
		int tableRows = table.getRowCount();
		//Getting the source table columns
		int tableColumns = table.getColumnCount();
		//The printable height of the page
		double pageHeight = pageFormat.getImageableHeight();
		//The printable width of the page
		double pageWidth = pageFormat.getImageableWidth();

		// Calls alternate between this state and drawing: a call in state 0 only moves to state 1
		// and reports a page, and the next call draws it. drawRows then puts the state back to 0,
		// or to 2 after the last row and column.
		if (printState == 0) {
			// Returning PAGE_EXISTS tells the framework there are more pages,
			// so it calls this method again until NO_SUCH_PAGE is returned

			printState = 1;
			return PAGE_EXISTS;

		}

		// This reports the product of the two counters. For example, vertical 2 and horizontal 3
		// report 6.
		if (statusListener != null) statusListener.printingPageNo(horizontalPageNo * verticalPageNo);
		
		// One data line is kept back at the bottom for the footer, which drawPageFooter places 5
		// units below this reduced height.
		pageHeight -= getLineHeight (g, dataFont);

		drawPage (g, pageHeight, pageWidth, tableRows, tableColumns);

		/* Checking if we are done with printing. If printState is 2, means we are done printing and its time to quit */
		if (printState == 2){
			if (statusListener != null) statusListener.donePrinting();
			return NO_SUCH_PAGE;
		}
		return PAGE_EXISTS;

	}


	private void drawColumnHeaders(Graphics g, int tableColumns, double pageWidth, double pageHeight) {
		double remainderWidth = pageWidth;
		double lastColPos = 0;
		g.setFont(dataFont);

		
		// Later horizontal pages of the first strip have no headings. They still start the column
		// headers at the same height as page 1, so the columns line up with it.
		if (verticalPageNo == 1 && horizontalPageNo > 1) {
			remainingHeight = pageHeight - getHeaderHeight(g);
		}

		for (int i = firstColumnOnPage; i < tableColumns; i++) {
			// Each column uses its width plus a 1 unit gap. A column is drawn only while some
			// width is still left over, or when it comes first on the page, cut at the page edge.
			remainderWidth -= columnWidths[i] + 1;
			if (remainderWidth > 0 || i == firstColumnOnPage) {
				lastDrawnColumn = i;

				g.setColor(Color.BLACK);
				g.fillRect ((int) lastColPos, (int) ((pageHeight - remainingHeight + getFontHeight(g, dataFont)) - getFontAscent(g, dataFont)), (int)columnWidths[i], (int)getFontHeight(g, dataFont));
				g.setColor(Color.white);
				g.drawString(toCellText (table.getColumnModel().getColumn(i).getHeaderValue()), (int) lastColPos, (int) (pageHeight - remainingHeight + getFontHeight(g, dataFont)));

				lastColPos = lastColPos + columnWidths[i] + 1;
				g.setColor(Color.black);
				// Page 1 records where its data rows begin, and drawRows uses that for every page
				// of the first vertical strip.
				if (horizontalPageNo == 1 && verticalPageNo == 1 && i == tableColumns - 1) firstPageRemainingHeight = remainingHeight - getFontHeight(g, dataFont);
			}
			else {
				if (horizontalPageNo == 1 && verticalPageNo == 1) firstPageRemainingHeight = remainingHeight - getFontHeight(g, dataFont);
				break;
			}
		}
		// This must advance in step with startColumn in drawRows, because both use the same width
		// rule. Otherwise the headers would not match the cells under them.
		if (lastDrawnColumn == tableColumns - 1) firstColumnOnPage = 0;
		else firstColumnOnPage = lastDrawnColumn + 1;
		// This leaves space for the header row plus one blank line.
		remainingHeight = remainingHeight - getFontHeight(g, dataFont) - getLineHeight (g, dataFont);
	}

	/**
	 * Draws the first heading centered at the top of the page
	 * @param font <code>Font</code> to use for the heading 
	 */
	private void drawFirstHeading(Graphics g, Font font, double pageHeight, double pageWidth, String headingText) {
	
		FontMetrics fm = g.getFontMetrics(font);
		double headingWidth = fm.stringWidth(headingText);
		double headingHeight = fm.getHeight();
		double centerPosition = pageWidth/2 - headingWidth/2;
	
		g.setFont(font);
		g.drawString(headingText, (int) centerPosition, (int) headingHeight);

		// The heading baseline sits at one line height, and a second line height is kept as a gap.
		// For example, a heading height of 20 on a page of 700 leaves 660.
		remainingHeight = (int) (pageHeight - (headingHeight+headingHeight));
	}

	
	/**
	 * Method to draw a page footer
	 * @param verticalPage
	 * @param horizontalPage
	 */
	private void drawPageFooter(Graphics g, double pageHeight, int verticalPage, int horizontalPage, double pageWidth) {
		getLineHeight (g, dataFont);
		g.drawString("Page " + verticalPage+"-"+horizontalPage, (int) Math.round(pageWidth/2), (int)(pageHeight+5));
	}

	/**
	 * Method to draw the actual data in the table. Drawing by rows and not columns so that moving from left to right is easier
	 */
	private void drawRows(Graphics g, int tableRows, int tableColumns, double pageWidth, double pageHeight) {
		double remainderWidth = pageWidth;
		double lastColPos = 0;
		double heightPerRow = getFontHeight(g, dataFont);

		//Drawing the column headers
		drawColumnHeaders(g, tableColumns, pageWidth, pageHeight);

		double lastRowPos = pageHeight - remainingHeight;
		double remainderHeight = remainingHeight; 
		
		if (verticalPageNo == 1) {
			remainderHeight = firstPageRemainingHeight;
			lastRowPos = pageHeight - firstPageRemainingHeight;
		}
		
		g.setFont(dataFont);

		for (int row = firstRowOnPage; row < tableRows; row++) {

			// A row that does not fit ends the page, and printing resumes at firstRowOnPage on a
			// later call. A row taller than a page still prints when it comes first, cut at the foot.
			remainderHeight -= rowHeights[row];
			remainderWidth = pageWidth;

			if (remainderHeight > 0 && remainderHeight > heightPerRow && remainderHeight > remainderHeight - getLineHeight (g, dataFont) || row == firstRowOnPage) {

				lastPrintedRow = row;
				if (verticalPageNo == 1 && row == 0) lastRowPos = lastRowPos + getFontHeight(g, dataFont); //Accounting for the header on the first page

				lastColPos = 0;

				
				// Rows are drawn from startColumn, while headers are drawn from firstColumnOnPage.
				for (int col = startColumn; col < tableColumns; col++) {
					String cellValue = toCellText (table.getValueAt(row, col));
					remainderWidth = remainderWidth - columnWidths[col] - 1;

					if (remainderWidth > 0 || col == startColumn) {
						drawCell (g, cellValue, (int)columnWidths[col], 0, (int) lastRowPos, (int) lastColPos, row);
						
						lastColPos = lastColPos + columnWidths[col] + 1;
						lastPrintedColumn = col;
					} else break;
				}

				lastRowPos = lastRowPos + rowHeights[row];

			} else {
				printState = 0;
				break;
			}
		}


		drawPageFooter(g, pageHeight, verticalPageNo, horizontalPageNo, pageWidth);

		// After a strip reaches the last column, printing moves down: the next row, column 0,
		// horizontal page 1. Otherwise it moves right over the same rows. The footer shows these
		// pages as vertical-horizontal.
		printState = 0;

		if (lastPrintedColumn == tableColumns - 1 && lastPrintedRow == tableRows - 1) {
			printState = 2;
		}
		else if (lastPrintedColumn == tableColumns - 1){
			firstRowOnPage = lastPrintedRow + 1;
			startColumn = 0;
			verticalPageNo++;
			horizontalPageNo = 1;
		}else{
			horizontalPageNo++;
			startColumn = lastPrintedColumn + 1;
		}
		
		remainingHeight = pageHeight;
	}

	/**
	 * Draws the second heading and the lines of the third heading below the first heading
     * @param dialogInfoFont <code>Font</code> object to use for <code>secondHeading</code> 
     * @param dialogQueryFont <code>Font</code> object to use for <code>thirdHeading</code>
     * @param dialogInfo 
     * @param dialogQuery 
     */
	private void drawSecondAndThirdHeadings(Graphics g, Font dialogInfoFont, Font dialogQueryFont, String dialogInfo, String dialogQuery, double pageHeight) {

		 FontMetrics fm = g.getFontMetrics(dialogInfoFont);
		 double secondHeadingHeight = fm.getHeight();

		 fm = g.getFontMetrics(dialogQueryFont);
		 double thirdHeadingHeight = fm.getHeight();
		 String oneLine;

		 g.setFont(dialogInfoFont);
		 // The baseline sits right at the top of the remaining area.
		 g.drawString(dialogInfo, 0, (int) (pageHeight - (remainingHeight)));
		 remainingHeight = (int) (remainingHeight - secondHeadingHeight);

		 int lineCount = 0;

		 g.setFont (dialogQueryFont);
		 LineNumberReader reader = new LineNumberReader(new StringReader(dialogQuery));
		 // The outer loop is there so the catch can continue reading. The method returns once
		 // every line has been drawn.
		 for (;;) {
		 try {
		 for (;;) {
			 oneLine = reader.readLine();
				 if (oneLine == null) break;
				 g.drawString(oneLine, 0, (int) (pageHeight - remainingHeight + (thirdHeadingHeight * lineCount)));
				 lineCount++;
		 }
		 } catch (IOException e) {
			 LoggingFW.log (40000, this, e.getMessage());
			 // Keep reading the remaining lines
			 continue;
		 }
		 // Each line of the third heading takes one line height. For example, 3 lines of 12 use up
		 // 36.
		 remainingHeight = (int) (remainingHeight - (thirdHeadingHeight * lineCount));
		 return;
		 }

	}


	/**
	 * Method to print the JTable
	 *
	 * @param table		JTable that needs to be printed on the printer
	 * @param firstHeader	This places the most impressive heading at the top of the page
	 * @param data				Font to be used for printing of the data
	 * @param firstHeading			Heading to be printed at the top of the page
	 * @param alternate			Flag to indicate if every other row must be shaded for easier readability
	 */
	public void printTable(JTable table, Font firstHeader, Font secondHeader, Font thirdHeader, Font data, String firstHeading, String secondHeading, String thirdHeading, boolean alternate, boolean showQuery, int orientation) {
		this.table = table;
		firstHeaderFont = firstHeader;
		secondHeaderFont = secondHeader;
		thirdHeaderFont = thirdHeader;
		this.dataFont = data;
		this.firstHeading = firstHeading;
		this.secondHeading = secondHeading;
		this.thirdHeading = thirdHeading;
		this.alternateRows = alternate;
		this.showQuery = showQuery;
		this.orientation = orientation;

		printWithDialog();
	}


 /**
	* Helper method to draw a cell for this table row
	* @param canvas
	* @param text
	* @param cellWidth
	* @param cellHeight
	* @param yPos Y Position on the canvas where text will be printed
	* @param xPos X Position on the canvas where text will be printed
	*/
	private void drawCell (Graphics canvas, String text, int cellWidth, int cellHeight, int yPos, int xPos, int row) {
				
		Hashtable map = new Hashtable();
		map.put(TextAttribute.FONT, dataFont);

		// AttributedString rejects empty text when attributes are given, so a single space stands
		// in here.
		if (text == null || text.length() == 0) {
			text = " ";
		}
		
		AttributedString cellValue = new AttributedString(text, map);
		
		AttributedCharacterIterator paragraph = cellValue.getIterator();
		int paragraphStart = paragraph.getBeginIndex();
		int paragraphEnd = paragraph.getEndIndex();
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, ((Graphics2D)canvas).getFontRenderContext());
		Dimension size = new Dimension(cellWidth, cellHeight);
		
		float formatWidth = size.width;
	
		float drawPosY = yPos;
		lineMeasurer.setPosition(paragraphStart);
	
		Color bgColor = Color.WHITE;
		// Row 0 is already caught by the even test, so when alternateRows is set, rows 0, 2, 4 and
		// so on are shaded.
		if (alternateRows && (row == 0 || row % 2 == 0)) {
			bgColor = Color.LIGHT_GRAY;
		}
		
		canvas.setColor(bgColor);

		// The background fills the whole precomputed row height. The cellHeight argument does not
		// affect it.
		canvas.fillRect(xPos, yPos, cellWidth, rowHeights [row]);
		canvas.setColor (Color.BLACK);
		
		while (lineMeasurer.getPosition() < paragraphEnd) {

			TextLayout layout = lineMeasurer.nextLayout(formatWidth);
			// Each wrapped line's baseline is placed one ascent below the bottom of the previous
			// line.
			drawPosY += layout.getAscent();
			float drawPosX = xPos;
	
			Graphics2D g2d = (Graphics2D) canvas;
			layout.draw(g2d, drawPosX, drawPosY);
	
			drawPosY += layout.getDescent() + layout.getLeading() ;
		}
	}
	
private void drawPage(Graphics g, double pageHeight, double pageWidth, int tableRows, int tableColumns) {
		
	// Headings appear only on the very first page. Every other page starts with the column
	// headers.
	if (horizontalPageNo == 1 && verticalPageNo == 1){

			 drawFirstHeading(g, firstHeaderFont, pageHeight, pageWidth, firstHeading);

			if (showQuery) drawSecondAndThirdHeadings(g, secondHeaderFont, thirdHeaderFont, secondHeading, thirdHeading, pageHeight);
		}

	 drawRows(g, tableRows, tableColumns, pageWidth, pageHeight); 

	}
}
