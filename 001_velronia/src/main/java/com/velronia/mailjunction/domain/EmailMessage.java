/*
 * Holds one stored email's headers, formatted text, raw data and attachment names, and renders
 * parts of it as HTML. Setting the file name runs MessageFileNameParser, and a valid parse fills
 * the ticket and sequence numbers that compareTo uses to order messages. Names collected through
 * the add methods feed getAttachmentLinks, which builds FrontController links carrying the message
 * file name, the encoded attachment name and an operation number. A null mjSender is stored as
 * "Unknown", and getMessageSenderForDisplay shows the sender only when it differs from that value
 * and is not blank.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.regex.MatchingEngine;
import com.velronia.mailjunction.engine.MessageFileNameParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmailMessage implements Comparable {
    /**
     * Stored by setMjSender in place of null; getMessageSenderForDisplay treats it the same as
     * having no sender.
     */
    private static final String UNKNOWN_SENDER = "Unknown";
    
    /**
     * Starts with room for 5 entries and grows as needed; getAttachedFileNames hands out this very
     * list, so callers' changes show up here.
     */
    private ArrayList 	attachedFileNames = new ArrayList(5);
    private String 		formattedText;
    private String 		messageDate;
    private String 		messageFileName;
    private String 		messageFrom;
    private String 		messageSubject;
    /**
     * Full content-type header value; getEmailContentType returns only its charset parameter.
     */
    private String 		emailContentType;				// How this content is formatted
    private int 		status;
    private String		profileName;
    private String 		mjSender;
    private String		rawData;
    /**
     * Set together with ticketNo, and only when setMessageFileName gets a name the parser accepts;
     * otherwise it keeps its earlier value, which starts at 0.
     */
    private int sequenceNo;		// Derived from file name
    private int ticketNo;		// Derived from file name

    /**
     * Add a single attached file to this message.
     *
     * @param aFileName  file name
     */
    public void addAttachedFileName( String aFileName ) {
		// Null and empty names are skipped; duplicates are kept.
		if (aFileName != null && aFileName.length() > 0)  {
	        attachedFileNames.add( aFileName );
		}
    }

    /**
     * Adds every element unfiltered, unlike addAttachedFileName; getAttachmentLinks and
     * getAttachedFileNameToString later cast each element to String.
     */
    public void addAttachments( Collection allAttachments ) {
        attachedFileNames.addAll( allAttachments );
    }

    /**
     * Orders by ticket number, then by sequence number within a ticket: ticket 7 seq 2 against
     * ticket 7 seq 5 gives 2-5 = -3, so it sorts first. Any argument that is not an EmailMessage
     * compares as equal.
     */
    public int compareTo(Object o) {
		if (o instanceof EmailMessage) {
		    EmailMessage comp = (EmailMessage)o;
		    if (this.ticketNo == comp.ticketNo) {
				return (this.sequenceNo - comp.sequenceNo);
		    } else {
			return (this.ticketNo - comp.ticketNo);
		    }
		} else {
		    return 0;
		}
    }
   
    /**
     * Puts a space after every name, so ["a.pdf","b.txt"] gives "a.pdf b.txt " and an empty list
     * gives "".
     */
    public String getAttachedFileNameToString(){
        List name=this.attachedFileNames;
    	StringBuffer bf=new StringBuffer("");

    	for(int i=0;i<name.size();i++){
    		bf.append((String)name.get(i)+" ");
    	}

    	return bf.toString();

    }

    /**
     * Returns a list of file names (String) for any attachments it may
     * happen to have.
     *
     * @return
     */
    public List  getAttachedFileNames(){
        return this.attachedFileNames;
    }

    /**
     * Builds comma-separated anchors, one per attachment, in list order. For file "m1", attachment
     * "a b.txt" and operation 3 it gives <a
     * href="FrontController?fileName=m1&attName=a+b.txt&operation=3">a b.txt</a>. The name is
     * URL-encoded in the href and HTML-escaped in the link text. An encoding exception is logged
     * and the loop moves on. An empty list gives "".
     */
    public String getAttachmentLinks(int operationNumber) {
		StringBuffer buffer = new StringBuffer(512);

		for (int i = 0; i < this.attachedFileNames.size(); i++) {
		    if (i > 0) {
				buffer.append(", ");
		    }

		    try {
				buffer.append("<a href=\"FrontController?fileName=").append( this.messageFileName )
					  .append("&attName=").append( URLEncoder.encode( ( ( String ) this.attachedFileNames.get( i ) ), "UTF-8" ) )
	                  .append("&operation=") .append(operationNumber)
	                  .append("\">").append( TGlob.fixHtmlString( ( String ) this.attachedFileNames.get( i ) ) ).append("</a>");
		    } catch ( UnsupportedEncodingException ex ) {
				LoggingFW.log(40000, this,  ex.getMessage(), ex);
		    }
		} // end for ()

		return(buffer.toString());
    } // end getAttachmentLinks()

    /**
     * Pulls out "charset=", an optional opening quote and the value up to the next ;, quote or
     * space. When the match holds a quote, substring(9) drops the prefix and the quote, so
     * charset="UTF-8" becomes charset=UTF-8. A null or empty header, or any exception, gives "",
     * while a null from extract is returned as is.
     */
    public String  getEmailContentType() {
		if (emailContentType != null && emailContentType.length() != 0) {
	        try	{
	            String answer =  MatchingEngine.extract(emailContentType, "charset=\"?[^;\"\\s]*");
	            if (answer != null && answer.indexOf("\"") > 0) {
	            	answer = "charset=" + answer.substring(9);
	            } 	
	            return(answer);
	        }	catch(Exception e){
	        	return("");
	        }
		} else {
		    return("");
		}
    }

    public String  getFormattedText() {
        return(this.formattedText);
    }

    public String  getMessageDate() {
        return(this.messageDate);
    }

    public String  getMessageFileName() {
        return(this.messageFileName);
    }

    public String  getMessageFrom() {
        return(this.messageFrom);
    }

    /**
     * With a real sender the result is From + "  By: " + the sender in red, for example "a@x  By:
     * <font color=red>agent</font>"; otherwise it is the From value alone. Both values are
     * HTML-escaped.
     */
    public String getMessageSenderForDisplay() {
		String fromAndSender = "";		
		if (mjSender != null && 
			!mjSender.equals(EmailMessage.UNKNOWN_SENDER) &&
			mjSender.trim().length() != 0) {
		    fromAndSender =  TGlob.fixHtmlString(getMessageFrom()) + "  By: <font color=red>" + TGlob.fixHtmlString(mjSender) + "</font>";
		} else {
		    fromAndSender = TGlob.fixHtmlString(this.getMessageFrom());
		}
		return(fromAndSender);	
    }
    
    public String  getMessageSubject() {
        return(this.messageSubject);
    }

    public String  getMjSender() {
        return(this.mjSender);
    }

    public String getProfileName() {
        return profileName;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * Returns the sequence number derived from the file name
     * 
     * @return
     */
    public int getSequenceNo() {
		return sequenceNo;
    }
    
    public int getStatus() {
        return status;
    }
    
    /** 
     * Returns the parent ticket number no. 
     * @return
     */
    public int getTicketNo() {
        return ticketNo;
    }
   
    public void setEmailContentType(String emailContentType) {
        this.emailContentType = emailContentType;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    public void setMessageDate(String messageDate)  {
        this.messageDate = messageDate;
    }

    /**
     * The parse runs before the name is stored. An unparsable name still gets stored, but the
     * ticket and sequence numbers keep their earlier values.
     */
    public void setMessageFileName(String messageFileName) {
    	MessageFileNameParser parser = new MessageFileNameParser();
    	parser.parse(messageFileName);
    	if (parser.isValid()) {
    		this.sequenceNo = parser.getSerialNumber();
    		this.ticketNo = parser.getTicketNo();
    	}
        this.messageFileName = messageFileName;
    }

    public void setMessageFrom(String messageFrom)  {
        this.messageFrom = messageFrom;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }

    public void setMjSender(String mjSender) {
        if (mjSender != null) {
		    this.mjSender = mjSender;	
		} else {
		    this.mjSender = EmailMessage.UNKNOWN_SENDER;
		}
    } 

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
} // end class()
