package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.filemgr.FileManager;
import com.velronia.mailjunction.domain.EmailMessage;
import com.velronia.mailjunction.domain.IndexResultBean;
import com.velronia.mailjunction.engine.MessageCounter;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.util.List;

/**
 * Operation 91 behind the licence gate: stored mail moves into FileManager's .idx/.dat store, and with
 * fileManagerEnabled it is read from there.
 */
public class FileManagerJobsTest extends MailboxTestCase {

	public void testStoredMailMovesIntoTheFileManagerAndTicketsStillOpen() throws Exception {
		String ticket = fetch("Broken hinge", "The hinge of the lid is broken");
		call("getRequest", new String[0]);
		invoke("dispatchToHandler", new Class[] {Integer.TYPE}, new Object[] {new Integer(91)});
		assertEquals("/AdminMenu.jsp", response.getForwardedUrl());
		assertTrue(MailJunctionConfig.getInstance().isFileManagerEnabled());

		File[] mails = new File("cachedMessages/1").listFiles();
		for (int i = 0; i < mails.length; i++) {	// read from the store only
			if (mails[i].getName().endsWith(".eml")) {
				assertTrue(mails[i].delete());
			}
		}
		assertEquals("/ViewProfileMails.jsp", call("displayMessagesForOneTicket", new String[] {"trackid", ticket}));
		EmailMessage[] messages = (EmailMessage[]) attr("MessageArray");
		assertEquals(1, messages.length);
		assertEquals("Broken hinge", messages[0].getMessageSubject());

		String next = fetch("Loose screw", "A screw fell out");	// stored and indexed through the store
		assertEquals(0, new File("cachedMessages/1").list(new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".eml");
			}
		}).length);
		call("getRequest", new String[0]);
		invoke("searchEmailByContents", new Class[] {String.class, String.class, String.class},
				new Object[] {"screw", "Body", null});
		assertEquals(next, ((IndexResultBean) ((List) attr("AllMessages")).get(0)).getTicketNo());
	}

	/** A mail joins a ticket whose first mail is in the store of a month not loaded yet: each mail is listed once */
	public void testTicketOfAnEarlierMonthListsEachMailOnce() throws Exception {
		call("getRequest", new String[0]);
		invoke("dispatchToHandler", new Class[] {Integer.TYPE}, new Object[] {new Integer(91)});
		String old = TGlob.padStringR("" + MessagingEngine.getInstance().getNextTicketNumber(), 9, '0');
		new FileManager(new File("cachedMessages/1"), "200001").addFile("00001_" + old + "_20000115_0000000001_In.eml",
				"Subject: Old printer\r\n\r\nIt is old.\r\n".getBytes());
		MessageStatusManager.getInstance().addANewMessage(old, 1, 0, "Old printer", 0, "carol", "1");
		MessageCounter.getInstance().incrementCount("1", 1, 1);	// as the fetch counts it

		deliver(support, "[TicketNo: " + old + "] Old printer", "Still old.");
		call("manualCheck", new String[0]);
		assertEquals(2, MessagingEngine.getInstance().getFileNamesForATicket(old, "1").length);
	}
}
