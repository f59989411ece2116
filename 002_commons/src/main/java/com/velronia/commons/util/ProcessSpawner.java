/*
 * Runs one command line through Runtime.exec and returns what it writes to standard output, each
 * line followed by TGlob.LINE_SEP. An IOException's message is appended to whatever output was
 * already collected.
 */
package com.velronia.commons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessSpawner {
	private String command;
	private int lineLimit = 500;
	public ProcessSpawner(String command) {
		this.command = command;
	}

	public static void main(String[] args) {
		ProcessSpawner ps = new ProcessSpawner("cmd /C dir");
		System.out.println(ps.run());
	}
	
	public String run() {
		BufferedReader in = null;
		StringBuffer result = new StringBuffer(1024);
		try {
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(command);
			if ( p == null) {
				result.append("Unable to execute " + command);
				return result.toString(); 
			}
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String s;
			int lineCount = 0;
			while ((s = in.readLine()) != null) {
				result.append(s).append(TGlob.LINE_SEP);
				lineCount++;
				// The check comes after the append, so one line past the limit is kept: 501 lines
				// with the default of 500.
				if (lineCount > lineLimit) break;
			}
			in.close();
		} catch (IOException io) {
			result.append(io.getMessage());
		}
		return result.toString();
	}
	
	public void setMaxLines(int maxLines) {
		lineLimit = maxLines;
	}
}
