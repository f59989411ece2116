package com.velronia.lucene;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.mailjunction.domain.EmailMessage;
import com.velronia.mailjunction.engine.MessagingEngine;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Builds one Lucene document per message file. SearchFiles reads ticketNo, profileId, subject,
 * body and modified back from it.
 */
public class FileDocument {
	public static Document Document(File f, String profileId) throws FileNotFoundException {
		
		// make a new, empty document
		Document doc = new Document();

		//get the parts of email
		EmailMessage emailInfo = getEmailParts(f.getName(), profileId);
		// ticketNo is null unless the file name splits into exactly five "_" tokens.
		String[] headerInfo = extractDetailFromFileName(f);
		String ticketNo			= headerInfo[0];
		if (ticketNo == null || emailInfo == null) {
			throw new FileNotFoundException(f.getName() + " is not a readable message file");
		}
		
		// Add the ticket number and profile id as fields
		// do not use tokenized or indexed
		// UnIndexed will allow them to be included in the search results
		doc.add(Field.UnIndexed("ticketNo", ticketNo));
		doc.add(Field.UnIndexed("profileId", profileId));

		// Field.Text stores the value as well as tokenizing it, so the search results can show it.
		// A missing subject becomes a single space.
		doc.add(Field.Text("subject", emailInfo.getMessageSubject() == null ? " " : emailInfo.getMessageSubject()));

		String body = emailInfo.getFormattedText();
		if(body != null){
			// HTML is converted to plain text so that markup is not indexed as words.
			body = TGlob.htmlToText(body);
		} else {
			body = "";
		}
		doc.add(Field.Text("body", body));

		// Stored as a decimal string, which SearchFiles reads back with Long.parseLong.
		doc.add(Field.UnIndexed("modified", "" + f.lastModified()));
		
		// return the document
		return doc;
	}
	
	/**
	 * Example: "a_b_c_d_e" gives {"b", "a"}. Any other token count leaves both entries null.
	 */
	public static String[] extractDetailFromFileName(File f){
		String fileName = f.getName();
		String[] msgDetails = new String[2];
		TokenHolder tokenHolder = new TokenHolder(fileName, "_");
		if(tokenHolder.getTokenCount() == 5){
			// the second token of the file name is the ticket number
			msgDetails[0] 		= tokenHolder.getTokenAt(1);
			// the first token of the file name
			msgDetails[1]		= tokenHolder.getTokenAt(0);
		}
		return msgDetails;
	}
	
	public static EmailMessage getEmailParts(String fileName, String profileId){
		return MessagingEngine.getInstance().extractFromMimeMessage(fileName, profileId);
	}
}
