/*
 * Declares no members and hides its constructor, so it cannot be instantiated.
 */
package com.velronia.lucene;

public class FileIndexManager {
	private FileIndexManager() {
	}	
}
