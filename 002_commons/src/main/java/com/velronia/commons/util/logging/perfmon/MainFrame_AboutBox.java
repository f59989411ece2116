/*
 * Builds a fixed dialog of text labels above an OK button that disposes it; the port label reads
 * the same com.velronia.pvport property as LoggingFW, showing 7500 when it is unset.
 */
package com.velronia.commons.util.logging.perfmon;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About box of the performance monitor (Help, About). The caller places, sizes and shows it.
 */
public class MainFrame_AboutBox extends JDialog implements ActionListener {

	JButton btnOK = new JButton("OK");

	public MainFrame_AboutBox(Frame parent) {
		super(parent, "About");
		// Zero rows and one column lets the grid grow by one row per label, so each line of text
		// sits on its own row.
		JPanel text = new JPanel(new GridLayout(0, 1));
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		text.add(new JLabel("Velronia Performance Monitor"));
		text.add(new JLabel("Shows the timed steps of servers"));
		text.add(new JLabel("that run with performance logging on."));
		// The raw property text is shown, so a value that is not a number appears as given,
		// whereas LoggingFW falls back to 7500 for it.
		text.add(new JLabel("Port: " + System.getProperty("com.velronia.pvport", "7500")));
		JPanel buttons = new JPanel();
		buttons.add(btnOK);
		btnOK.addActionListener(this);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
