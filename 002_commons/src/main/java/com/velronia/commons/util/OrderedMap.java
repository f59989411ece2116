package com.velronia.commons.util;

import java.util.ArrayList;

/**
 * This class combines HashMap and ArrayList. While this object offers the data access convenience of the HashMap object
 * it also provides the data structure that maintains data in the order they are added to the Map
 */
public class OrderedMap {
	ArrayList data;
		
	public OrderedMap() {
		data = new ArrayList();
	}
	
	public OrderedMap(int initialCapacity) {
		data = new ArrayList(initialCapacity);
	}
	
	/**
	 * Linear scan that returns the value of the earliest element with an equal key, or null. A
	 * null key never matches.
	 */
	public Object get(String key) {
		for(int i = 0; i < data.size(); i++) {
			if ( ((MapElement) data.get(i)).getKey().equals(key) == true) {
				return ((MapElement) data.get(i)).getValue();
			}
		}
		return null;
	}
	
	/**
	 * Returns the key of the element stored at the specified index
	 */
	public String getKeyByIndex(int index) {
		// An out-of-range index yields "" instead of an exception.
		try {
			return ( (MapElement) data.get(index)).getKey();
		} catch (IndexOutOfBoundsException ioobe) {
			return "";
		}
	}

	/**
	 * Returns the value of the element stored at the specified index
	 */	public Object getValueByIndex(int index) {
		try {
			return ( (MapElement) data.get(index)).getValue();
		} catch (IndexOutOfBoundsException ioobe) {
			return null;
		}
	}
		
	/**
	 * Appends without checking for an existing key. Duplicates stay reachable by index, but get
	 * only sees the first one.
	 */
	public void put(String key, Object value) {
		MapElement newElement = new MapElement(key, value);
		data.add(newElement);
	}
	
	/**
	 * Unlike the getters, an out-of-range index throws IndexOutOfBoundsException here.
	 */
	public void replace(int index, Object value) {
		MapElement element = (MapElement) data.get(index);
		if ( element != null) element.setValue(value);			
	}
	
	public int size() {
		return data.size();
	}
}
