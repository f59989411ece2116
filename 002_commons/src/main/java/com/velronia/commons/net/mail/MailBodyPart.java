package com.velronia.commons.net.mail;

/**
 * Represents one part of the mail body
 * 
 */

public class MailBodyPart {

  /**
   * ALTNERATIVE contains plain text and html text. Thiis is a child of this type.
   */
  public static int MA_CHILD = 1;
  
  /**
   * Unknown alternative type
   */
  public static int MA_UNKNOWN = 0;

  /**
   * The content is included as an attachment.
   */
  public static int ATTACHEDFILE = 2;

  /**
   * Plain text included inline in the body.
   */
  public static int INLINE = 0;
  
  /**
   * HTML content
   */
  public static int INLINEHTML =1;

  /**
   * Body text of this part
   */
  private String body;
  
  /**
   * Content ID of this part of the mail body
   */
  private String contentID;
  
  /**
   * Content type of the part
   */
  private String contentType;
  
  /** Name of the attachment file */
  private String fileName;

  /**
   * Raw bytes, only used when body is being attached.
   */
  private byte[] rawBytes;
  
  /**
   * Whether the body is already base64encoded
   */
  private boolean base64Encoded;

	/**
	 * Mail type ID
	 */
	private int type;
		  
  /**
   * Stores possible values: MA_CHILD, MA_UNKNOWN
   */
  private int multipartAlternativeValue;
  
  
  /**
   * Constructor
   * 
   * @param type
   * @param body
   */
  public MailBodyPart(int type, String body ){
    // The constants are plain non-final ints, and their values overlap: INLINE and MA_UNKNOWN are
    // both 0, and MA_CHILD and INLINEHTML are both 1. type takes ATTACHEDFILE, INLINE or
    // INLINEHTML, while multipartAlternativeValue takes MA_CHILD or MA_UNKNOWN.
    this.type = type;
    this.body=body;
    // A new part starts outside any multipart/alternative body and is marked as not base64
    // encoded.
    multipartAlternativeValue = MA_UNKNOWN;
    base64Encoded = false;
  }

  /**
   * Creates an array to hold the raw bytes
   * 
   * @param size
   * @return
   */
  public byte[] createRawByteHolder (int size){
    // Replaces any raw bytes set before. The caller fills the returned array, which is the same
    // array getRawBytes later returns.
    rawBytes = new byte [size];
    return rawBytes;
  }
  
  /**
   * Returns the body of this part
   * 
   * @return
   */
  public String getBody(){
    return body;
  }
  
  /**
   * Returns the content ID of this part of the mail body
   * 
   * @return
   */
  public String getContentID(){
    return contentID;
  }
  
  /**
   * String containing the content type of this part of the mail body
   * 
   * @return
   */
  public String getContentType(){
    return contentType;
  }
  
  /**
   * String name of attached file. This is the name of the file and not the path and it applies when {@link #type} is set to {@link #ATTACHEDFILE}
   * 
   * @return
   */
  public String getFileName(){
    return fileName;
  }
  
  /**
   * If this body part is part of a mutlipart/alternative body, this method returns the position of the part.
   * 
   * @return
   */
  public int getMultipartAlternativeValue(){
    return multipartAlternativeValue;
  }
  
  /**
   * Array containing the raw bytes of the part of the mail body
   * 
   * @return
   */
  public byte[] getRawBytes(){
    
    /*
     * If there is a file name set but no raw bytes, the contents of the body are used for raw bytes
     */
    if (fileName != null && fileName.length()>0 && rawBytes ==null){
      // Used only when a non-empty file name is set and no raw bytes exist. It uses the platform
      // default charset, builds a new array on every call, and throws if the body is null. In
      // every other case the stored raw bytes are returned, which may be null.
      return body.getBytes();
    }
    
    /*
     * If we have raw bytes set, send them back to caller
     */
    return rawBytes;
  }
  
  /**
   * Indicates the type of mail, 
   *  such as 
   *   <li> ATTACHEDFILE,
   *   <li> INLINE,
   * 
   * @return
   */
  public int getType(){
    return type;
  }
  
  /**
   * Indicates whether the raw bytes in account is base64encoded
   * 
   * @return
   */
  public boolean isBase64Encoded(){
    return  base64Encoded;
  }
  
  /**
   * Sets the base 64 endocding ind
   * 
   * @param base64Encoded
   */
  public void setBase64Encoded (boolean  base64Encoded){
    // Only records the flag; no bytes are encoded or decoded here.
    this.base64Encoded=base64Encoded;
  }

  /**
   * Changes the body to the value provided
   * 
   * @param newBody
   */
  public void setBody(String newBody){
    body=newBody;
  }

  /**
   * Sets String containing the content ID of this part of the mail body
   * 
   * @param contentID
   */
  public void setContentID(String contentID){
    this.contentID=contentID;
  }

  /**
   * String containing the content type of this part of the mail body
   * 
   */
  public void setContentType(String contentType){
    this.contentType=contentType;
  }

  /** 
   * Sets the file name for the provided attachment
   * 
   * @param fileName
   */
  public void setFileName (String fileName){
    // A non-empty name also makes getRawBytes fall back on the body when no raw bytes are set.
    this.fileName = fileName;
  }

  /**
   * Sets the multipart value for thie part of mail body. possible values are MA_UNKNOWN, MA_CHILD
   * 
   * @param value
   */
  public void setMultipartAlternativeValue (int value){
    multipartAlternativeValue=value;
  }
}
