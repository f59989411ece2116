/*
 * Wraps a File so that a list of them sorts by modification time, size or name, ascending or
 * descending, through Comparable.
 */
package com.velronia.commons.util;

import java.io.File;

public class FileProperties implements Comparable{
	
	public static final int SORTBY_DATE = 1;
	public static final int SORTBY_SIZE = 2;
	public static final int SORTBY_NAME = 3;
	
	private File file;
	private boolean descending;
	private int sortType;
	
	public FileProperties (File file, int type, boolean descending){
		this.file = file;
		this.sortType = type;
		this.descending = descending;
	}
	
	/**
	 * Uses this object's sort type and direction, not the other object's; a sort type other than
	 * the three constants leaves result at 0, so every pair compares as equal.
	 */
	public int compareTo(Object o) {
		if (o instanceof FileProperties){
			FileProperties oFile = (FileProperties) o;
			int result = 0;
			
			switch (sortType){
			
			case SORTBY_DATE : result = Long.compare(file.lastModified(), oFile.file.lastModified());
				break;
				
			case SORTBY_NAME : result = file.getName().compareTo(oFile.file.getName());
				break;
				
			case SORTBY_SIZE : result = Long.compare(file.length(), oFile.file.length());
				break;
			}
			
			/* Ascending vs Descending */
			if (descending){
				// Negating reverses the order: sizes 10 and 20 give -1 ascending and 1 descending.
				return result*-1;
			}
			return result;
		}
		
		throw new ClassCastException ("Invalid class used for comparison. You can only compare object of FileProperties with this object");
	}
	
	public File getFile(){
		return file;
	}

}
