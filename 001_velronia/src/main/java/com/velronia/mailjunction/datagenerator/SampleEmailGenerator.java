/*
 * An AWT frame whose Generate button takes a profile id, a message count and raw email text, and
 * writes that many copies of the text as .eml files under E:/cachedMessages, each tagged with a
 * new ticket number from SequenceGenerator. Each write also appends a pipe-separated status line
 * to an in-memory Vector. getMails flushes that Vector to a numbered text file on E: after every
 * 100000 messages, writes the rest to a file on F: at the end, and saves the sequence state after
 * each flush.
 */
package com.velronia.mailjunction.datagenerator;

import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.engine.MessagingEngine;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SampleEmailGenerator extends Frame {
	private static final String FILE_NAME = "config/statusholder.txt";
	JButton jButton1 = new JButton();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JTextArea jTextArea1 = new JTextArea();
	JTextField jTextField1 = new JTextField();
	JTextField jTextField2 = new JTextField();
	JLabel jLabel4 = new JLabel();
	/**
	 * Holds one status line per message generated since the last flush, sized for one batch of
	 * 100000.
	 */
	private Vector statusHolder = new Vector(100000);; 


	public SampleEmailGenerator() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getMails(String profileId, int total, String rawText){
		// The message count at which the next flush happens; with total 250000, flushes happen at
		// 100000 and 200000, and the last 50000 lines go to the final file.
		int savedCount = 100000;
		for (int i = 1; i <= total; i++) {
			System.out.println(i);	
			saveMailProfile(rawText, profileId, "In",MessagingEngine.MS_OPEN);
			if(i==savedCount) {
				saveToDisk("E:/" + SequenceGenerator.getInstance().nextNumber("FileName") + ".txt");
				// Replaced after each flush so that each file holds only its own batch; if total
				// is an exact multiple of 100000, the final file is written with no lines.
				statusHolder = new Vector(100000);;
				savedCount += 100000;
				SequenceGenerator.getInstance().save();
			}
		}
		saveToDisk("F:/" + SequenceGenerator.getInstance().nextNumber("FileName") + ".txt");
		SequenceGenerator.getInstance().save();
	}

	void jButton1_actionPerformed(ActionEvent e) {
		// A count that is not an integer makes parseInt throw NumberFormatException before
		// anything is generated.
		this.getMails(jTextField1.getText(), Integer.parseInt(jTextField2.getText()), jTextArea1.getText());
	}

	private void jbInit() throws Exception {
		this.setLayout( null );
		jLabel1.setText("Profile Id");
		jLabel1.setBounds(new Rectangle(55, 42, 88, 23));
		jLabel2.setText("Total Mails To generate");
		jLabel2.setBounds(new Rectangle(53, 70, 120, 20));
		jLabel3.setText("Raw Email Data");
		jLabel3.setBounds(new Rectangle(54, 99, 83, 27));
		jTextArea1.setBounds(new Rectangle(175, 95, 396, 302));
		jButton1.setBounds(new Rectangle(176, 405, 82, 22));
		jButton1.setText("Generate");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		}
		);
		jTextField1.setText("");
		jTextField1.setBounds(new Rectangle(175, 40, 103, 23));
		jTextField2.setText("");
		jTextField2.setBounds(new Rectangle(174, 68, 103, 23));
		jLabel4.setText("jLabel4");
		jLabel4.setBounds(new Rectangle(25, 152, 86, 36));
		this.add(jLabel1, null);
		this.add(jLabel2, null);
		this.add(jLabel3, null);
		this.add(jTextArea1, null);
		this.add(jButton1, null);
		this.add(jTextField2, null);
		this.add(jTextField1, null);
		this.add(jLabel4, null);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		new SampleEmailGenerator().show();
	}
	
	public String saveMailProfile(String rawEmail, String profileId, String messageType, int status ) {
		String profileNo = "";
		int serialNo = 0;
		int trackId = 0;
		String senderName = "";
		StringBuffer subject = new StringBuffer(512);
		profileNo = TGlob.padStringR("" + profileId, 5, '0');		
		senderName = "Testing User";
		// Draws the next number under "TestGenerationTicketNumber"; it becomes the ticket in both
		// the file name and the status line.
		trackId = SequenceGenerator.getInstance().nextNumber("TestGenerationTicketNumber");
		serialNo = 1;
		String dt = TGlob.calculateDateString();
		
		return writeMessageToDisk(rawEmail, messageType, status, profileNo, subject.toString(), dt, trackId, serialNo, senderName);
	}
	
	/**
	 * Joins every held status line, each followed by TGlob.LINE_SEP, and writes the whole text in
	 * one call.
	 */
	public void saveToDisk(String fileName) {	
				StringBuffer sBuff = new StringBuffer();
				for(int i=0;i<statusHolder.size();i++){
					sBuff.append(statusHolder.get(i).toString());
					sBuff.append(TGlob.LINE_SEP);
				}
				TGlob.saveToFile(new File(fileName),sBuff.toString());
	}
	
	// Writes the raw message to the cache directory and records its status line
	private String writeMessageToDisk(String rawEmail, String messageType, int status, String profileNo, String messSubject, String dt, int ticketNo, int sequenceNo, String senderName) {
	// Create an instance of the message that was received
		String trackingIdString = TGlob.padStringR("" + ticketNo, 9,'0');	// Is actually the ticket number
		String seqNoString = TGlob.padStringR("" + sequenceNo, 10,'0');
 		// The profile directory name goes through Integer.parseInt, so a profile id that is not
 		// numeric throws NumberFormatException here.
 		String finalName = "E:/cachedMessages" +TGlob.FILE_SEP+ Integer.parseInt(profileNo) +TGlob.FILE_SEP+ TGlob.padStringR(profileNo, 5,'0')+"_"+trackingIdString+ "_" +dt+"_"+seqNoString+"_"+messageType+".eml";
		TGlob.saveToFile(new File(finalName), rawEmail); 
	// Save the FINGER PRINT	
		StringBuffer sBuff = new StringBuffer();		
		// Fields are the ticket, the status, the current time, fixed test values, and the current
		// time again.
		sBuff.append(trackingIdString + "|" + status + "|" + System.currentTimeMillis() + "|Testing|1|" + System.currentTimeMillis() + "|0|None|1|Testing User");
		statusHolder.add(sBuff.toString());
		return trackingIdString;
	}
}
