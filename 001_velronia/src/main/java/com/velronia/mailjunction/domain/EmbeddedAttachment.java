package com.velronia.mailjunction.domain;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.net.mail.MailBodyPart;
import com.velronia.commons.util.logging.LoggingFW;

import java.util.Hashtable;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

/**
 * This class is for inline attachments (a. k. a. embedded attachments).
 * An inline attachment looks like this:
 * 
 * < img alt="Hello sapphire" src="cid:part1.txt" >
 * 
 * This class is subclass of JavaMailWrapper which is used to read the attachments from a MimeMessage object.
 *
 */
public class EmbeddedAttachment extends JavaMailWrapper {
	
	public static void getAttachmentListWithCID(MimeMessage aMimeMessage, Hashtable attachments ) throws VelroniaException {
	    
		if (aMimeMessage != null) {
		    Vector 	parts = new Vector(20,20); // Created Vector of attached parts' info....
		    int totalParts = JavaMailWrapper.getContents( aMimeMessage, parts );
		    LoggingFW.log(10000, "", "Total parts = " + totalParts);
		    
			for (int i = 0; i < parts.size(); i++) {
			    MailBodyPart mbp = (MailBodyPart)parts.elementAt(i);
			    LoggingFW.log(10000, "", "Content type: " + mbp.getContentType() );
			    
			    if (mbp.getContentID() != null) {
			    	attachments.put( mbp.getContentID(), mbp );   // Table is populated here ...
			    }
			    LoggingFW.log(10000, "", "Found attached file: " + mbp.getFileName() );
			}
		}
	    return;
	} // end getAttachmentListWithCID()
}
