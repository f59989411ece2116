/*
 * Hands out the entries of a delimited list in turn. A shared singleton stores, for each key, the
 * index it returned last, so repeated calls with the same key cycle through the list and different
 * keys cycle independently.
 */
package com.velronia.commons.util;

import java.util.Hashtable;

public class RoundRobbinGenerator {
	private Hashtable lastIndexes = new Hashtable(11);	// Key = key, 		Value = Integer
	
	private static RoundRobbinGenerator instance = null;

	private RoundRobbinGenerator() {
	}

	/**
	 * Get a static instance for this class.
	 */
	public static RoundRobbinGenerator getInstance() {
		if ( instance == null) instance = new RoundRobbinGenerator();
		return instance;
	}

	public static void main(String[] args) {
		String values = "192.168.1.120, 192.168.1.77";

		for (int i = 0; i < 6; i++) {
			System.out.println(" i = " + i + " - " + RoundRobbinGenerator.getInstance().roundRobinSelect("TEST", values).trim());
		}
	
		values = "a,b, c, aa, bb, cc,aaa,bbb,ccc";
		for (int i = 0; i < 20; i++) {
			System.out.println(" i = " + i + " - " + RoundRobbinGenerator.getInstance().roundRobinSelect("TEST1", values).trim());
		}

		values = "a";
		for (int i = 0; i < 5; i++) {
			System.out.println(" i = " + i + " - " + RoundRobbinGenerator.getInstance().roundRobinSelect("TEST2", values).trim());
		}
	}

	/**
	 * Splits <i>input</i> by <i>separator</i> and returns the value following the one
	 * returned last time for the same <i>key</i>, wrapping around at the end.
	 */
	public String roundRobinSelect(String key, String input, String separator) {
		if ( input == null || separator == null) return "";

		// The separator is a regular expression and entries are not trimmed, so the second entry
		// of "a, b" is " b"; main trims the result.
		String[] allValues = input.split(separator);		
		if ( allValues == null || allValues.length == 0 ) return "";		
		// A single entry is returned without recording an index.
		if ( allValues.length == 1) return allValues[0];
		
		Integer lastIndex = (Integer)lastIndexes.get(key);
		int curIndex = 0;
		if (lastIndex != null) curIndex = lastIndex.intValue() + 1;
		// Wraps to the start: with two entries, a stored index of 1 gives 2, which resets to 0. A
		// stored index past the end of a shorter list also restarts at 0.
		if ( curIndex >= allValues.length ) curIndex = 0;
		
		String candidate = allValues[curIndex];
		lastIndexes.put(key, new Integer(curIndex));
			
		return candidate;
	}
	
	public String roundRobinSelect(String key, String input) {
		return roundRobinSelect(key, input, ",");
	}
}
