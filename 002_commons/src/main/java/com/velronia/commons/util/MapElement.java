/*
 * Mutable key/value pair stored by OrderedMap; toString calls value.toString, so it throws
 * NullPointerException for a null value.
 */
package com.velronia.commons.util;

class MapElement {
	private String key;
	private Object value;
		
	MapElement(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	String getKey() {
		return key;
	}

	Object getValue() {
		return value;
	}

	void setKey(String key) {
		this.key = key;
	}

	void setValue(Object value) {
		this.value = value;
	}
	
	public String toString() {
		return "Key = " + key + ", Value = " + value.toString();
	}
}
