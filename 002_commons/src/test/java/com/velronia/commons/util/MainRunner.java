package com.velronia.commons.util;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Runs a class's main in a second JVM with this test run's class path, for the tests that check
 * that a program ends when its main returns.
 */
public class MainRunner {

	/** True when the program ended within 30 seconds; one still running is killed. */
	public static boolean endsAfterMain(Class mainClass, String[] args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[] command = new String[args.length + 4];
		command[0] = java;
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = mainClass.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process program = new ProcessBuilder(command).inheritIO().start();
		boolean ended = program.waitFor(30, TimeUnit.SECONDS);
		program.destroy();
		return ended;
	}
}
