package com.velronia.mailjunction.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that reads a stream of a spawned process line by line and echoes it to the standard
 * output with a prefix, so the process never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {

	private InputStream is;

	private String prefix;

	public StreamGobbler(InputStream is, String prefix) {
		this.is = is;
		this.prefix = prefix;
	}

	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				System.out.println(prefix + line);
			}
		} catch (IOException ex) {
			// The process ended; nothing more to echo
		}
	}
}
