package com.velronia.commons.net.httpclient.methods.multipart;

import org.apache.commons.httpclient.methods.multipart.Part;

/**
 * Holds the part name and an optional content type, charset and transfer encoding.
 */
public abstract class PartBase extends Part {

	private String name;

	private String contentType;

	private String charSet;

	private String transferEncoding;

	public PartBase(String name, String contentType, String charSet, String transferEncoding) {

	  // The name is the only required field. The constructor and setName both reject null, so
	  // getName never returns null.
	  if (name == null) {
		  throw new IllegalArgumentException("Name must not be null");
	  }
	  
	  this.name = name;
	  // Content type, charset and transfer encoding may each be null.
	  this.contentType = contentType;
	  this.charSet = charSet;
	  this.transferEncoding = transferEncoding;
  }

	/**
	 * Return the character set
	 * @return
	 */
  public String getCharSet() {
	  return charSet;
  }

	/**
	 * Return the content type
	 * @return
	 */
	public String getContentType() {
	  return contentType;
  }

	/**
	 * Return the name of the part
	 * @return
	 */
	public String getName() {
	  return name;
  }

	/**
	 * Return the transfer encoding of the part
	 * @return
	 */
	public String getTransferEncoding() {
	  return transferEncoding;
  }

  

	/**
	 * Set <i>charSet</i>
	 * 
	 * @param charSet
	 */
	public void setCharSet(String charSet) {
	  this.charSet = charSet;
  }

	/**
	 * Set <i>contentType</i>
	 * 
	 * @param contentType
	 */
  public void setContentType(String contentType) {
	  this.contentType = contentType;
  }

	/**
	 * Set <i>name</i>, which must not be null
	 * 
	 * @param name
	 */
  public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must not be null");
		}
	  this.name = name;
  }


	/**
	 * Set <i>transferEncoding</i>
	 * 
	 * @param transferEncoding
	 */

  public void setTransferEncoding(String transferEncoding) {
	  this.transferEncoding = transferEncoding;
  }

}
