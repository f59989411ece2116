/*
 * Draws a small heap monitor: allocated and used totals as text, a column of ten blocks showing
 * the free share, and a scrolling grid with a line graph of free memory. A low-priority thread
 * created by start() waits until the panel is shown, then keeps the offscreen buffer matched to
 * the panel size and requests a repaint every sleepAmount milliseconds. paint draws into that
 * buffer, records one sample per call and copies the buffer to the screen. stop() clears the
 * thread field, which ends the loop.
 */
package com.velronia.commons.gui.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class MemoryMonitorPanel extends JPanel implements Runnable {
	private int ascent;
	private Graphics2D offscreen;
	private BufferedImage offscreenImage;
	private int scrollOffset;
	private int descent;
	private Font font = new Font("Times New Roman", Font.PLAIN, 11);
	private float scale;
	private Color seaGreen;
	private Line2D gridLine;
	private Rectangle graphRect;
	private int height;
	private Color darkGreen;
	private Rectangle2D blockRect;
	private Rectangle2D freeBlockRect;
	private int mostRecent;
	private int[] samples;
	private Runtime runtime = Runtime.getRuntime();
	public long sleepAmount = 1000;
	
	public Thread thread;

	private float ratio;
	
	private String usedText;

	private int width;

	public MemoryMonitorPanel() {
		this.graphRect = new Rectangle( );
		this.blockRect = new Rectangle2D.Float( );
		this.freeBlockRect = new Rectangle2D.Float( );
		this.gridLine = new Line2D.Float( );
		this.seaGreen = new Color( 46, 139, 87 );
		this.darkGreen = new Color( 0, 100, 0 );
		this.setBackground( Color.black );
		
	}

	public Dimension getMaximumSize( ) {
		return this.getPreferredSize( );
	}

	public Dimension getMinimumSize( ) {
		return this.getPreferredSize( );
	}

	public Dimension getPreferredSize( ) {
		return new Dimension( 135, 80 );
	}

	public void paint( Graphics g ) {

		// The buffer exists only once run() has seen the panel showing, so earlier paints draw
		// nothing.
		if( this.offscreen == null )
			return;
		offscreen.setBackground( this.getBackground( ) );
		offscreen.clearRect( 0, 0, width, height );

		float freeMemory = runtime.freeMemory( );
		float totalMemory = runtime.totalMemory( );

		offscreen.setColor( Color.green );
		offscreen.drawString( String.valueOf( ( int )( totalMemory / 1024 ) )
				+ "K allocated", 4, ascent + 0.5f );

		usedText = String.valueOf( ( int )( ( totalMemory - freeMemory ) / 1024 ) )
				+ "K used";
		offscreen.drawString( usedText, 4, height - descent );

		float textHeight = ascent + descent;
		// Height left between the top and bottom text lines; it is split into ten bar blocks and
		// also used as the graph height.
		float remainingHeight = height - ( textHeight * 2 ) - 0.5f;
		float blockHeight = remainingHeight / 10;
		float blockWidth = 20;
		float remainingWidth = width - blockWidth - 10;
		// Memory bar
		offscreen.setColor( darkGreen );
		// Tenths of allocated heap that are free, truncated. For example, 30 MB free of 100 MB
		// gives 3 dark green blocks from the top and 7 bright green blocks below them.
		int memUsage = ( int )( ( freeMemory / totalMemory ) * 10 );
		int i=0;
		for( ; i < memUsage; i++ ) {
			blockRect
					.setRect( 5, textHeight + i * blockHeight, blockWidth, blockHeight - 1 );
			offscreen.fill( blockRect );
		}
		offscreen.setColor( Color.green );
		for( ; i < 10; i++ ) {
			freeBlockRect.setRect( 5, textHeight + i * blockHeight, blockWidth,
					blockHeight - 1 );
			offscreen.fill( freeBlockRect );
		}

		// Memory graph
		offscreen.setColor( seaGreen );
		int graphX = 30;
		int graphY = ( int )textHeight + 0;
		int graphW = width - graphX - 5;
		int graphH = ( int )remainingHeight;
		graphRect.setRect( graphX, graphY, graphW, graphH );
		offscreen.draw( graphRect );
		int graphRow = graphH / 10;

		for( i = graphY; i <= graphH + graphY; i += graphRow ) {
			gridLine.setLine( graphX, i, graphX + graphW, i );
			offscreen.draw( gridLine );
		}

		int graphColumn = graphW / 15;

		// scrollOffset drops by one per paint and resets to graphColumn at zero, so the vertical
		// lines drift left one pixel per frame. With graphW 90, columns are 6 wide and the offset
		// runs 6, 5, ... 1.
		if( scrollOffset == 0 ) scrollOffset = graphColumn;

		for( i = graphX + scrollOffset; i < graphW + graphX; i += graphColumn ) {
			gridLine.setLine( i, graphY, i, graphY + graphH );
			offscreen.draw( gridLine );
		}

		scrollOffset--;
		
		// Each sample gets recorded; once the graph is full, older samples are shifted left
		if( samples == null ) {
			// This block gets executed the first time
			samples = new int[graphW];
			// The first paint only sizes the array and records no sample.
			mostRecent = 0;
		} else if ( samples.length == graphW ) {
			offscreen.setColor(Color.yellow);
			// The y value grows with the free share, so a fuller heap plots higher. With graphY
			// 14, graphH 50 and a quarter free, the value is 26.
			samples[mostRecent] = ( int )( graphY + graphH * (freeMemory / totalMemory) );
			// Samples 0 to mostRecent-1 are drawn one pixel apart, ending at x = graphX + graphW -
			// 1. The sample just stored appears from the next paint on.
			i = graphX + graphW - mostRecent;
			for (int j=0; j < mostRecent; i++, j++) {
				if (j != 0) {
					if ( samples[j] != samples[ j - 1 ]) {
						offscreen.drawLine(i - 1, samples[ j - 1 ], i, samples[ j ]);
					} else {
						offscreen.fillRect(i,  samples[ j ], 1, 1);  // unchanged value is drawn as a single point
					}
				}
			}
			// Shifting left, the sample just stored included, keeps mostRecent at length - 2 from
			// here on.
			if ( mostRecent + 2 == samples.length) {
				
				// The graph is about to be full, so shift everything to the left before moving on
				for (int j = 1; j <= mostRecent; j++) {
					samples[ j - 1 ] = samples[ j ];
				}
			} else {
				mostRecent ++;
			}
		} else {
			
			//  This block gets executed after the graph width has changed
			int[] tmp = null;
			// On a resize no sample is recorded. If mostRecent fits the new width, samples 0 to
			// mostRecent-1 are kept; otherwise the last graphW entries are kept and mostRecent
			// becomes graphW - 2.
			if ( mostRecent < graphW ) {
				// All recorded samples fit into the new width
				tmp = new int[mostRecent];
				System.arraycopy(samples, 0, tmp, 0, tmp.length);
			} else {
				tmp = new int[graphW];
				System.arraycopy(samples, samples.length - tmp.length, tmp, 0, tmp.length);
				mostRecent = tmp.length - 2;
			}
			samples = new int[graphW];
			System.arraycopy(tmp, 0, samples, 0, tmp.length);
		}
		
		g.drawImage( offscreenImage, 0, 0, this );
	}

	public void run( ) {
		Thread me = Thread.currentThread( );

		// Because && binds tighter than ||, this waits while this thread is current and the panel
		// is hidden, or while the width is zero. An interrupt here returns without clearing
		// thread.
		while( thread == me && !isShowing( ) || getSize( ).width == 0 ) {
			try {
				Thread.sleep( 500 );
			} catch( InterruptedException e ) {
				return;
			}
		}

		while( thread == me && isShowing( ) ) {
			Dimension d = getSize( );
			// Recreate the offscreen image only when the size has changed
			if ( d.width != width || d.height != height ) {
				width = d.width;
				height = d.height;
				offscreenImage = ( BufferedImage )createImage( width, height );
				offscreen = offscreenImage.createGraphics( );
				offscreen.setFont( font );
				FontMetrics fm = offscreen.getFontMetrics( font );
				ascent = fm.getAscent( );
				descent = fm.getDescent( );
			}
			repaint( );
			try {
				// The sleep length sets both the repaint rate and the graph's sampling rate.
				Thread.sleep( sleepAmount );
			} catch( InterruptedException e ) {
				break;
			}
		}
		// A newer thread started meanwhile keeps running.
		if ( thread == me ) thread = null;
	}

	public void start( ) {
		// Calling start again replaces the thread field, so a thread that is already running
		// leaves its loop at its next check.
		thread = new Thread( this );
		thread.setPriority( Thread.MIN_PRIORITY );
		thread.setName( "MemoryMonitor" );
		thread.start( );
	}

	public synchronized void stop( ) {
		// The run loop sees thread != me after its current sleep and exits.
		thread = null;
		notify( );
	}

}
