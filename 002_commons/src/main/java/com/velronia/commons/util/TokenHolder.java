package com.velronia.commons.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TokenHolder {
	ArrayList tokens = new ArrayList(20);
	
	/**
	 * Each character of delimiters is a delimiter, and empty fields are skipped. "a||b" gives two
	 * tokens, so later positions shift. Null input gives no tokens.
	 */
	public TokenHolder(String input, String delimiters) {
		if ( input == null) return;
		StringTokenizer st = new StringTokenizer(input, delimiters);
		while (st.hasMoreTokens()) {
			tokens.add( st.nextToken());
		}
	}

	/**
	 * Returns the token at <i>index</i>, or <i>defaultValue</i> if it is missing or empty.
	 */
	public String getTokenAt(int index, String defaultValue) {
		// Tokens are never empty, so the default applies only for an index out of range.
		String candidate = getTokenAt(index);
		if ( candidate == null || candidate.length() == 0) return defaultValue;
		return candidate;
	}
	
	public String getTokenAt(int index) {
		// An index past the end, or a negative one caught below, yields "" instead of an
		// exception.
		if ( index >= tokens.size()) return "";
		try {
			if ( tokens.get(index) == null) return "";
			return ( (String) tokens.get(index));
		} catch (IndexOutOfBoundsException ex) {
			return "";
		}
	}
	
	public int getTokenCount() {
		return tokens.size();
	}

	public static void main(String[] args) {
		TokenHolder tk = new TokenHolder("Jane|Quinn|Doe", "|");
		System.out.println("1 = " + tk.getTokenAt(0));
		System.out.println("2 = " + tk.getTokenAt(1));
		System.out.println("3 = " + tk.getTokenAt(2));
		System.out.println("4 = " + tk.getTokenAt(3));
		System.out.println("10 = " + tk.getTokenAt(10));
	}
}
