package com.velronia.commons.util;

import com.velronia.commons.util.regex.MatchingEngine;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Adapter for the JDK FilenameFilter. It adds the flexibility to reject or
 * accept files.
 * 
 */
public class FilenameFilterAdapter implements FilenameFilter {

  public static final int FILES = 1;

  public static final int DIRECTORIES = 2;

  public static final int FILES_AND_DIRECTORIES = 3;

  /**
   * Any value other than FILES or DIRECTORIES lets both files and directories through.
   */
  private int fileType = FILES;
  
  /** String comparison algorithm can be changed using the regex parameter. See constructor for details */
  private boolean regex;

  private ArrayList acceptedExtensions,  rejectedExtensions;

  /** 
   * Default constructor. The object is initiate with <tt>regex</tt> set to 
   * <b>false</b>
   *
   */
  public FilenameFilterAdapter() {

    acceptedExtensions = new ArrayList (10);
    rejectedExtensions = new ArrayList (10);
    regex = false;
  }

  /**
   * Constructs a filter with the given matching mode
   * 
   * @param regex If <b>regex</b> is <b>true</b>, a regular expression engine will be applied to
   *              the process of matching. If <b>regex</b> is <b>false</b>, String.endsWith(...)
   *              will be used. 
   */
  public FilenameFilterAdapter(boolean regex) {
    
    acceptedExtensions = new ArrayList (10);
    rejectedExtensions = new ArrayList (10);
    this.regex = regex;
  }

  /**
   * Takes a directory and a name and returns a boolean
   */

  public boolean accept(File dir, String name) {

    // The full path is rebuilt so the file-type checks look at the actual entry in dir.
    File candidate = new File(dir.getAbsolutePath()+TGlob.FILE_SEP+name);
    /*
     * Check fileType filter. For example, if original setting is FILES, that means
     * that only files should be accepted. If "candidate" is a directory, there is no
     * point checking the extendions. 
     */
    if (candidate.isDirectory() && fileType==FILES) return false;
    if (candidate.isDirectory()==false && fileType==DIRECTORIES) return false;
    
    String oneExt;
    
    // Determine whether to reject the file or not
    for (int i=0; i<rejectedExtensions.size(); i++){
      // Rejections are checked before acceptances, so a name matching both lists is rejected.
      oneExt = (String)rejectedExtensions.get(i);
      if (regex) {
        // In regex mode each stored string is passed to MatchingEngine.search as a pattern.
        if (MatchingEngine.search(name, oneExt)) return false;
      }else{
        // endsWith is case-sensitive, so ".txt" does not match "A.TXT".
        if (name.endsWith(oneExt)) return false;
      }
    }
    
    /*
     *  Determine if the file should be accepted.
     */
    for (int i=0; i<acceptedExtensions.size(); i++){
      // A name matching no accepted entry is rejected, so an empty accepted list rejects
      // everything.
      oneExt = (String)acceptedExtensions.get(i);
      if (regex){
        if (MatchingEngine.search(name, oneExt)) return true;
      }else{
        if (name.endsWith(oneExt)) return true;
      }
    }

		/*
		 * If we reach this point, the file has to be rejected.
		 */
		return false;
	}

	/**
	 * Accepts a particular extenion which was not previously accepted. Note that the extension
	 * MUST START with a dot; otherwise, you may get unexpected results
	 * 
	 * @param extension
	 */
	public void acceptExtension(String extension) {

		// Null is ignored and duplicates are kept.
		if (extension != null) acceptedExtensions.add(extension);
	}

	/**
	 * Rejects a particular extenion which was not previously rejectd. Note that the extension
	 * MUST START with a dot; otherwise, you may get unexpected results
	 * 
	 * @param extension
	 */

	public void rejectExtension(String extension) {

		// Null is ignored and duplicates are kept.
		if (extension != null) rejectedExtensions.add(extension);
	}

	/**
	 * Sets the file iltering mode: files, directories, or both. This speeds up
	 * filtering. For example, if files are only the focus of this filter, it is
	 * nor necessary to check the extension for every directories in the
	 * directory list.
	 * 
	 * @param newType
	 */

	public void setFileType(int newType) {
		// The value is not checked against the constants.
		fileType = newType;
	}
	
	/**
	 * Enables or disables the regular expression engine from comparing text
	 * 
	 * @param regex
	 */
	public void setRegex(boolean regex){
	  this.regex = regex;
	}
}
