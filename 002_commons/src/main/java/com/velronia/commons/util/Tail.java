/*
 * Reads a text file to its end and returns its last lines, oldest first, each followed by
 * TGlob.LINE_SEP. Lines can be limited to those matched by MatchingEngine.search against a regular
 * expression and can be passed through TGlob.fixHtmlString. File errors come back as text starting
 * with ERROR: rather than as exceptions.
 */
package com.velronia.commons.util;

import com.velronia.commons.util.regex.MatchingEngine;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class Tail {
	private String fileName;
	
	public Tail(String fileName) {
		this.fileName = fileName;
	}
	
	public String displayLines(int numberOfLines, String filterRegex, boolean formatHtml) {
		String [] lines = new String[numberOfLines];
		int index = 0;
		String oneLine;
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new BufferedReader(new FileReader(this.fileName)));
			// lines is used as a ring buffer holding the last matching lines
			while ( true) {
				oneLine = reader.readLine();
				if ( oneLine == null ) break;

				if ( filterRegex != null && filterRegex.length() > 0) {
					if ( MatchingEngine.search(oneLine, filterRegex) == false) continue;
				}
				// Once the buffer is full, each new match overwrites the oldest slot, so only the
				// last numberOfLines matches survive.
				if ( index >= numberOfLines) index = 0;
				lines[index] = oneLine;
				index++;
			}
			if ( formatHtml == true) {
				for (int i = 0; i < lines.length; i++) {
					lines[i] = TGlob.fixHtmlString(lines[i]);
				}
			}
			StringBuffer result = new StringBuffer(32000);
			// Once the buffer is full, index points at the oldest line, so output runs from index
			// to the end and then from 0. For example, size 3 with a,b,c,d leaves [d,b,c] and
			// index 1, printing b,c,d. Null slots left when fewer lines matched are skipped.
			for (int i = index; i < numberOfLines; i++) {
				if ( lines[i] != null) result.append(lines[i]).append(TGlob.LINE_SEP);
			}
			for (int i = 0; i < index; i++) {
				if ( lines[i] != null) result.append(lines[i]).append(TGlob.LINE_SEP);
			}
			return result.toString();
				
		} catch (FileNotFoundException ex) {
			return "ERROR: " + fileName + " not found";
		} catch (IOException ioe) {
			return "ERROR: " + ioe.getMessage();
		} finally {
			try { if ( reader != null) reader.close(); } catch (IOException ex) { }
		}
	}
	
	public static void main(String[] args) {
		Tail tail = new Tail("logs/SMTPProxyConversation.log");
		long start = System.currentTimeMillis();
		String answer = tail.displayLines(20, null, false);
		System.out.println("It took " + (System.currentTimeMillis() - start) + " ms to read the file");
		System.out.println(answer);
	}	
}
