package com.velronia.commons.gui.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class performs two functions: 1. changes color of each row to alternate between two colors 2. marks rows to indicate that they are no longer valid
 * or have been deleted
 */
public class AltColorTableRenderer extends DefaultTableCellRenderer {
	private Color evenColor, oddColor, selectionColor;
	private HashSet deletedRows;
	/**
	 * The same component renders every cell, so this flag is set on each
	 * getTableCellRendererComponent call and read by the next paintComponent.
	 */
	boolean deleted;

	public AltColorTableRenderer( Color evenColor, Color oddColor, Color selectionColor ) {
		super( );
		this.evenColor = evenColor;
		this.oddColor = oddColor;
		this.selectionColor = selectionColor;
		this.deletedRows = new HashSet();
	}

	public Component getTableCellRendererComponent( JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column ) {
		Component retVal = super.getTableCellRendererComponent( table, value,
				isSelected, hasFocus, row, column );
		
		deleted = isRowDeleted( row );
		
		// Selection colour takes priority over the even/odd alternation. Parity comes from the row
		// index the table passes in.
		if( !isSelected ) {
			if( ( row % 2 ) == 0 )
				retVal.setBackground( evenColor );
			else
				retVal.setBackground( oddColor );
		}else{ 
			retVal.setBackground( selectionColor );
		}

		return retVal;
	}
	
	private boolean isRowDeleted( int row ){
		// Rows are keyed by index. The set ignores repeated marks, and unmarking a row that was
		// never marked has no effect.
		return this.deletedRows.contains( new Integer( row ) );
	}
	
	/**
	 * Adds or removes the row in a list of deleted rows. This list is then used to draw a line through the text of deleted rows
	 * @param row index of the row
	 * @param deleteIt true to mark the row as deleted, false to unmark it
	 */
	public void markRowAsDeleted( int row, boolean deleteIt ){
		if ( deleteIt )
			this.deletedRows.add( new Integer( row ) );
		else 
			this.deletedRows.remove( new Integer( row ) );
	}
	
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if ( ! deleted )
        	return;
        	        
        // Check for an empty string and exit
        String dataText = getText();
        // Empty cell text gets no strike-through line.
        if (dataText.length() == 0) {
            return;
        }

        // Determine the width of the text
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(dataText);
        
        //Determine where to draw the line
        int startX = getInsets().left;
        // The line sits 8 px from the top of the cell whatever the font or row height.
        int startY = 8;
        // The line ends at the end of the text or at the right inset, whichever comes first. 120
        // px of text in a 100 px cell with a 1 px inset ends at 99.
        int endX = Math.min(startX + textWidth, 
                getBounds().width - getInsets().right);
        int endY = startY;
        
        //Draw the line
        g.drawLine(startX,startY,endX,endY);
    }

}
