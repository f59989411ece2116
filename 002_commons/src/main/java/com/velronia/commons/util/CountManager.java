package com.velronia.commons.util;

import java.util.Hashtable;

/**
 * This class keeps stores counts based on different parameters. This 
 * ijnformation is useful to delimit usage of one or more resources
 *
 */
public class CountManager {

	/**
	 * Maps each code to how often getCount was called with it.
	 */
	private Hashtable counts = new Hashtable(4999);
	
	private static CountManager instance = null;
	
	/**
	 * Consutructor
	 *
	 */
	private CountManager(){
		super();
	}
	
	/**
	 * Returns the number of times this method was invoked with this specific code
	 * 
	 * @param code
	 * @return
	 */
	public static int getCount(String code) {
			
		if (instance == null){
			instance = new CountManager();
		}
		
		// Every call increments before returning, so the first call for a code returns 1.
		// Hashtable rejects a null code with NullPointerException.
		return instance.increment(code);
	}
	
	
	/**
	 * Increments the store number of times <tt>code</tt> was invoked
	 * @param code
	 * @return
	 */
	private int increment (String code){
		
		Integer count = (Integer)counts.get(code);
		
		if (count == null){
			count = new Integer(1);
		}else{
			count = new Integer(count.intValue()+1);
		}
		
		counts.put(code, count);
		
		return count.intValue();		
	}
	
	
	
}
