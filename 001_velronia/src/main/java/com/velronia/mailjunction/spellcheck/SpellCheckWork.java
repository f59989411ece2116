package com.velronia.mailjunction.spellcheck;

import com.swabunga.spell.engine.Configuration;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class SpellCheckWork {
	private Configuration config;
	private static String dictFile = "dict/english.0";
	private Vector dictionaries = new Vector();
	SpellDictionary dictionary;
	private static SpellCheckWork spc;
	/**
	 * Loads the default dictionary and adds the given dictionary.
	 * 
	 * @param dictionary
	 *            The dictionary instance to use
	 */
	private SpellCheckWork(SpellDictionary dictionary) {
		this();
		this.addDictionary(dictionary);
	}

	/**
	 * Loads the default dictionary, adds the given dictionary and sets the
	 * spell threshold.
	 * 
	 * @param dictionary
	 *            The dictionary instance to use
	 */
	private SpellCheckWork(SpellDictionary dictionary, int threshold) {
		this(dictionary);
		config.setInteger("SPELL_THRESHOLD", threshold);
	}

	/**
	 * Loads the default word list from dictFile.
	 */
	private SpellCheckWork() {
		super();
		config = Configuration.getConfiguration();
		try {
		    dictionary = new SpellDictionaryHashMap(new File(dictFile));
		} catch (IOException e) {
			throw new RuntimeException(
					"this exception should never happen because we are using null phonetic file");
		}
	}
	
	public void addDictionary(SpellDictionary dictionary) {
		if (dictionary == null) {
			throw new IllegalArgumentException("dictionary must be non-null");
		}
		dictionaries.addElement(dictionary);
	}
	public Configuration getConfiguration()
	{
	    return config;
	}
	public static SpellCheckWork getInstance(){
	    if(spc == null)
	    {
	        spc = new SpellCheckWork();
	    }
	    return spc;
	}
	public void setUserDictionary(SpellDictionary dictionary)
	{
	    this.dictionary=dictionary;
	}

}
