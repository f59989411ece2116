/*
 * Shows a message set by the caller next to a live readout of JVM heap use: a progress bar filled
 * to the free share of allocated memory, and a label with the allocated size. The constructor
 * builds the layout, which also starts a Swing timer that calls updateMemoryInfo once per
 * refreshInterval. Both memory texts are built in one reused StringBuffer.
 */
package com.velronia.commons.gui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class EnhancedStatusBar extends JPanel {
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout progressLayout;
	private JPanel progressPanel;
	private JLabel memoryLabel;
	private JLabel messageLabel = new JLabel();
	private StringBuffer textBuffer;
	private JProgressBar memoryBar;

	/**
	 * Delay in milliseconds between timer ticks, so the memory readout refreshes about once a
	 * second.
	 */
	private final int refreshInterval = 1000;

	public EnhancedStatusBar() {
		textBuffer = new StringBuffer(512);
		memoryBar = new JProgressBar( );
		progressPanel = new JPanel( );
		progressLayout = new BorderLayout();
		memoryLabel = new JLabel( );

		setPreferredSize(new Dimension(10, 20));
		try {
			// Exceptions from building the layout are only printed, so construction still
			// completes.
			buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildLayout() throws Exception  {
		messageLabel.setText(" ");
		messageLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		this.setLayout(mainLayout);
		memoryBar.setPreferredSize(new Dimension(70, 10));
		progressPanel.setLayout(progressLayout);
		progressPanel.setPreferredSize(new Dimension(180, 14));
		memoryLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		// Placeholder text that updateMemoryInfo replaces on the first timer tick.
		memoryLabel.setText("jLabel1");
		this.add(messageLabel,  BorderLayout.CENTER);
		this.add(progressPanel,  BorderLayout.EAST);
		progressPanel.add(memoryBar, BorderLayout.EAST);
		progressPanel.add(memoryLabel, BorderLayout.CENTER);
		
		// Start a timer to continuously update memory related information
		new Timer(refreshInterval, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// javax.swing.Timer fires on the event dispatch thread, so the bar and labels are
				// updated on that thread.
				updateMemoryInfo();
			}
		}).start();

		memoryBar.setStringPainted(true);
	}

	public void setMessage( String message ) {
		messageLabel.setText( message );
	}

	private void updateMemoryInfo() {
		long totalMemory = Runtime
				.getRuntime( )
				.totalMemory( );
		long freeMemory = Runtime
				.getRuntime( )
				.freeMemory( );
		long maxMemory = Runtime
				.getRuntime( )
				.maxMemory( );
		textBuffer.setLength( 0 );
		// Whole percent of allocated heap that is free. For example, 50 MB free of 200 MB gives
		// "25% free", which becomes the bar's painted string.
		textBuffer
				.append( ( int )( freeMemory * 100 / totalMemory ) )
				.append( "% free" );
		// Maximum and value are both in KB, which keeps them within int range while the fill still
		// equals the free share.
		memoryBar.setMaximum( ( int )( totalMemory / 1024 ) );
		memoryBar.setValue( ( int )( freeMemory / 1024 ) );
		memoryBar.setString( textBuffer.toString( ) );
		textBuffer.setLength( 0 );
		// Divides by 1024000, so 256,000,000 allocated bytes read as "Allocated 250 MB".
		textBuffer
				.append( "Allocated " )
				.append( ( int )( totalMemory / 1024000 ) )
				.append( " MB" );
		memoryLabel.setText( textBuffer.toString( ) );
	}

}
