package com.velronia.commons.util.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers over java.util.regex.
 */
public class MatchingEngine {

	private MatchingEngine() {
	}

	/**
	 * Returns true when the regular expression matches somewhere in the input.
	 */
	public static boolean search(String input, String regex) {
		return Pattern.compile(regex).matcher(input).find();
	}

	/**
	 * Returns the first part of the input that the regular expression matches, or "" when none does.
	 */
	public static String extract(String input, String regex) {
		Matcher m = Pattern.compile(regex).matcher(input);
		return m.find() ? m.group() : "";
	}
}
