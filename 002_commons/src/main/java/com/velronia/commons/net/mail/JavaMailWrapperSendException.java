package com.velronia.commons.net.mail;

import com.velronia.commons.exception.VelroniaException;

/**
 * Exception capable of storing the SMTP error code on top of a simple text message.
 * 
 */
public class JavaMailWrapperSendException extends VelroniaException{

  /**
   * Holds one of the SL_ constants.
   */
  private int severityLevel; 
  /**
   * Holds 0 when no SMTP code was supplied.
   */
  private int smtpReturnCode;

  /**
   * Also serves as the value 0 stored in smtpReturnCode when no code is given.
   */
  public final static int SL_UNKNOWN = 0;
  /** Indicates that the error is fatal and uncorrectable */
  public final static int SL_FATAL = 1;
  /** Indicates that the error is temporary in nature */
  public final static int SL_TEMPORARY_ERROR = 2;

  /**
	 * Constructs a JavaMailWrapperSendException object. 
	 * 
	 * @param severityLevel
	 * @param smtpReturnCode
	 * @param message
	 */
	public JavaMailWrapperSendException(int severityLevel, int smtpReturnCode, String message) {
		super(message);
		this.severityLevel = severityLevel;
		this.smtpReturnCode=smtpReturnCode;
	}
  
  /**
   * Constructs a JavaMailWrapperSendException object. 
   * 
   * @param severityLevel
   * @param smtpReturnCode
   * @param message
   * @param t
   */
  public JavaMailWrapperSendException(int severityLevel, int smtpReturnCode, String message, Throwable t) {
  	super(message, t);
  	this.severityLevel = severityLevel;
  	this.smtpReturnCode=smtpReturnCode;
  }
    
  /**
   * This form takes no SMTP code, so the return code is stored as 0.
   */
  public JavaMailWrapperSendException(int severityLevel, String message) {
  	super(message);
  	this.severityLevel = severityLevel; 
  	this.smtpReturnCode = SL_UNKNOWN;
  }
  
	/**
	 * Constructs a JavaMailWrapperSendException object. 
	 * 
	 * @param message
	 * @param e
	 */
	public JavaMailWrapperSendException(String message, Throwable e) {
		super(message, e);
    // Without a severity argument, both the severity and the return code default to 0.
    this.severityLevel = SL_UNKNOWN; 
    this.smtpReturnCode = SL_UNKNOWN;
	}

	/**
	 * Constructs a JavaMailWrapperSendException object. 
	 * 
	 * @param message
	 */
	public JavaMailWrapperSendException(String message) {
		super(message);
    this.severityLevel = SL_UNKNOWN; 
    this.smtpReturnCode = SL_UNKNOWN;
	}

	/**
	 * Returns the serverity level
	 * 
	 * @return
	 */
	public int getSeverityLevel() {
		return severityLevel;
	}
	

	/**
	 * Returns the SMTP return code
	 * 
	 * @return
	 */
	public int getSmtpReturnCode() {
		return smtpReturnCode;
	}
}
