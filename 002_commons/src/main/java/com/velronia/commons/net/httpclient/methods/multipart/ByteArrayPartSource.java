package com.velronia.commons.net.httpclient.methods.multipart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * A PartSource that reads from a byte array. Useful for uploading a byte array as
 * a file in a post.
 * 
 */
public class ByteArrayPartSource implements PartSource {

	/**
	 * The array is held by reference, so later changes the caller makes to it show up in the
	 * uploaded content and length.
	 */
	private byte[] bytes;

	private String fileName;

	// ---------------------------------------------------------------- Constructor

	/**
	 * Constructor for ByteArrayPartSource.
	 * 
	 * @param fileName
	 *          the name of the file these bytes represent
	 * @param bytes
	 *          the content of this part
	 */
	public ByteArrayPartSource(String fileName, byte[] bytes) {
		this.fileName = fileName;
		this.bytes = bytes;
	}


	// ------------------------------------------------------- Interface PartSource *
  
	/**
	 * Creates a new input stream reading the byte array
	 * 
	 * @return
	 * @throws IOException
	 */

	public InputStream createInputStream() throws IOException {
	  // Each call returns a fresh stream positioned at the first byte, so the part can be read
	  // more than once.
	  return new ByteArrayInputStream(bytes);
	}

	/**
	 * Returns the file name
	 * 
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the length of the ByteArray
	 * 
	 * @return
	 * @see org.apache.commons.httpclient.methods.multipart.PartSource#getLength()
	 */
	public long getLength() {
	  // A null array passed to the constructor fails here.
	  return bytes.length;
	}
}
