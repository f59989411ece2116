/*
 * Each test puts mails into the GreenMail mailboxes with deliver, lets the engine fetch them for a
 * profile id ("1" and "3" read support's mailbox, "2" helpdesk's), and then checks tickets, stored
 * files and what is left on the server. The engine and the ticket manager are singletons, and
 * ticket files outlive a single test, so no test expects an empty ticket list. Each test instead
 * takes the profile's ticket numbers before the fetch and looks only at the numbers that appear
 * afterwards. Recorder captures logged errors so that a failed connection can be asserted on.
 */
package com.velronia.mailjunction.engine;

import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.test.MailTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The engine's mail jobs against GreenMail: fetching each profile's mailbox into tickets, the
 * rules applied to new mails, and sending a reply.
 */
public class TestMailJobs extends MailTestCase {

	/**
	 * Singletons shared by all tests in the JVM, so tickets made by an earlier test are still
	 * there.
	 */
	private MessagingEngine engine;
	private MessageStatusManager tickets;

	/**
	 * getInstance is called only after super.setUp, so a first creation of either singleton reads
	 * the settings written for this mail server.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		engine = MessagingEngine.getInstance();
		tickets = MessageStatusManager.getInstance();
	}

	/**
	 * Two mails become two open tickets and leave the mailbox. A reply whose subject carries the
	 * ticket number then joins that ticket: still 2 new tickets, with a mail count of 2 and 2
	 * stored files on the first.
	 */
	public void testFetchJobMakesTicketsAndRepliesJoinThem() throws Exception {
		deliver(support, "Printer broken", "The printer is broken.", null);
		deliver(support, "Password reset", "Please reset my password.", null);
		// Snapshot of the existing numbers; newTickets subtracts it.
		Set before = ticketNumbers("1");
		engine.runScheduledTask(false);

		List added = newTickets("1", before);
		assertEquals(2, added.size());
		// The fetch removes what it took from the mailbox.
		assertEquals(0, mailsOnServer(support));
		String ticketNo = ticketWithSubject(added, "Printer broken");
		assertEquals(MessagingEngine.MS_OPEN, tickets.getStatusForATicket(ticketNo, "1"));
		assertEquals(1, engine.getFileNamesForATicket(ticketNo, "1").length);
		// The ticket's line in the profile's ticket file starts with its number followed by "|1|".
		assertTrue(TGlob.getFileContents("config/profile1.txt").indexOf(ticketNo + "|1|") >= 0);

		// appendTicketNoForReply puts the ticket number into the subject; this is what lets the
		// fetch match the mail to the ticket.
		deliver(support, "Re: " + engine.appendTicketNoForReply("Printer broken", ticketNo), "Still broken.", null);
		engine.getMails("1");
		assertEquals(2, newTickets("1", before).size());
		assertEquals(2, tickets.getTicketInfoByNumber(ticketNo, "1").getCountMail());
		assertEquals(2, engine.getFileNamesForATicket(ticketNo, "1").length);
	}

	public void testImapMailKeepsItsAttachment() throws Exception {
		deliver(helpdesk, "Invoice question", "See the attached file.", "invoice.txt");
		Set before = ticketNumbers("2");
		engine.getMails("2");

		List added = newTickets("2", before);
		assertEquals(1, added.size());
		assertEquals(0, mailsOnServer(helpdesk));
		File[] files = engine.getFileNamesForATicket((String) added.get(0), "2");
		// The attachment is looked up by profile, by the name of the ticket's stored mail file,
		// and by the attachment's own file name.
		byte[] attached = engine.getAttachmentBytes("2", files[0].getName(), "invoice.txt");
		assertEquals("contents of invoice.txt", new String(attached));
	}

	/**
	 * Profile 1's rules are expected to act on the fetch. The "Unsubscribe" subject rule leaves no
	 * ticket at all, so only 1 of the 2 mails is added. The "solved already" body rule makes that
	 * one ticket closed.
	 */
	public void testRulesDeleteOrCloseTheNewTicket() throws Exception {
		deliver(support, "Unsubscribe me", "Please take me off the list.", null);
		deliver(support, "Printer", "It is solved already, thanks.", null);
		Set before = ticketNumbers("1");
		engine.getMails("1");

		List added = newTickets("1", before);
		assertEquals(1, added.size());
		assertEquals(MessagingEngine.MS_CLOSED, tickets.getStatusForATicket((String) added.get(0), "1"));
		// -1 shows the deleted mail's subject was never written to the ticket file.
		assertEquals(-1, TGlob.getFileContents("config/profile1.txt").indexOf("Unsubscribe"));
	}

	/**
	 * Profile 3 uses support's mailbox with a wrong password. The expected result is no tickets
	 * for 3, profile 1 untouched, the mail still on the server, and an error logged.
	 */
	public void testWrongPasswordLeavesTicketsAndIsLogged() throws Exception {
		deliver(support, "Hello", "Anyone there?", null);
		Set before = ticketNumbers("1");
		Recorder errors = new Recorder();
		Logger.getLogger(MessagingEngine.class.getName()).addAppender(errors);
		try {
			engine.getMails("3");
		} finally {
			// Removed in finally so later tests' errors are not recorded into this appender.
			Logger.getLogger(MessagingEngine.class.getName()).removeAppender(errors);
		}
		assertEquals(0, ticketNumbers("3").size());
		assertEquals(before, ticketNumbers("1"));
		assertEquals(1, mailsOnServer(support));
		assertTrue(errors.text.toString(), errors.text.indexOf("Unable to connect") >= 0);
	}

	public void testSendMailDeliversReplyWithAttachment() throws Exception {
		deliver(support, "Broken screen", "My screen is broken.", null);
		Set before = ticketNumbers("1");
		engine.getMails("1");
		String ticketNo = (String) newTickets("1", before).get(0);
		File manual = new File("manual.txt");
		TGlob.saveToFile(manual, "manual page");
		ArrayList attachments = new ArrayList();
		attachments.add(manual.getPath());

		// The reply goes out from profile 1 with status MS_CLOSED and a file path as attachment.
		// Afterwards the ticket holds 2 files (the customer's mail and the reply) and is closed.
		engine.sendMail("carol@customer.example", engine.appendTicketNoForReply("Re: Broken screen", ticketNo),
				"support@localhost", "Try the manual.", "1", MessagingEngine.MS_CLOSED, "", "", "Admin User", attachments);

		// Waits up to 5000 ms for 1 mail to arrive at GreenMail's SMTP.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage sent = greenMail.getReceivedMessagesForDomain("customer.example")[0];
		assertEquals("manual page", new String(JavaMailWrapper.extractFileFromEmail(sent, "manual.txt")));
		assertEquals(2, engine.getFileNamesForATicket(ticketNo, "1").length);
		assertEquals(MessagingEngine.MS_CLOSED, tickets.getStatusForATicket(ticketNo, "1"));
	}

	public void testMailThatCannotBeStoredStaysOnTheServer() throws Exception {
		deliver(support, "Fax broken", "The fax is broken.", null);
		Set before = ticketNumbers("1");
		// Profile 1's mail folder is swapped for a plain file of the same name, so storing a
		// fetched mail must fail.
		File folder = new File(engine.getCompletePathWithProfile("1", ""));
		File moved = new File(folder.getPath() + ".away");
		assertTrue(folder.renameTo(moved));
		try {
			TGlob.saveToFile(folder, "not a folder");
			engine.getMails("1");
		} finally {
			// The file is deleted before the folder is renamed back; if the restore were skipped,
			// every later profile 1 test would fail.
			folder.delete();
			moved.renameTo(folder);
		}
		assertEquals(0, newTickets("1", before).size());
		// A mail that could not be stored is not taken off the server.
		assertEquals(1, mailsOnServer(support));
	}

	public void testAnotherMailOfAnOpenTicketKeepsItsOneOpenCount() throws Exception {
		int open = tickets.getOpenTicketCount("1", 1);
		deliver(support, "Mouse broken", "The mouse is broken.", null);
		Set before = ticketNumbers("1");
		engine.getMails("1");
		String ticketNo = (String) newTickets("1", before).get(0);
		deliver(support, "Re: " + engine.appendTicketNoForReply("Mouse broken", ticketNo), "Still broken.", null);
		engine.getMails("1");
		// A new ticket and then a reply to it raise the open count by exactly 1, not 2.
		assertEquals(open + 1, tickets.getOpenTicketCount("1", 1));
	}

	/** Operation 78 drops profile 1's line of a ticket whose files are gone, not profile 2's of the same number */
	public void testFixingStatusKeepsTheSameTicketInAProfileWithItsFiles() throws Exception {
		deliver(support, "Keyboard", "Keys stick.", null);
		Set before = ticketNumbers("1");
		engine.getMails("1");
		String ticketNo = (String) newTickets("1", before).get(0);
		// No "Re:" prefix is needed. The helpdesk mail carries profile 1's ticket number, so
		// profile 2 ends up with a ticket of the same number, as the final assert shows.
		deliver(helpdesk, engine.appendTicketNoForReply("Keyboard", ticketNo), "Sent here too.", null);
		engine.getMails("2");
		File[] files = engine.getFileNamesForATicket(ticketNo, "1");
		for (int i = 0; i < files.length; i++) {
			assertTrue(files[i].delete());
		}

		// With profile 1's files deleted, only that profile's entry for the number is expected to
		// go.
		tickets.fixBrokenStatus();
		assertNull(tickets.getTicketInfoByNumber(ticketNo, "1"));
		assertNotNull(tickets.getTicketInfoByNumber(ticketNo, "2"));
	}

	/**
	 * Order and duplicates are dropped, so two sets compare equal whatever order getAllKeys
	 * returns.
	 */
	private Set ticketNumbers(String profileId) {
		return new HashSet(Arrays.asList(tickets.getAllKeys(profileId)));
	}

	/**
	 * Empty when the fetch made no ticket.
	 */
	private List newTickets(String profileId, Set before) {
		List added = new ArrayList(ticketNumbers(profileId));
		added.removeAll(before);
		return added;
	}

	/**
	 * Looks subjects up in profile "1" only. fail throws, so the return null after it is never
	 * reached.
	 */
	private String ticketWithSubject(List ticketNos, String subject) {
		for (Iterator it = ticketNos.iterator(); it.hasNext();) {
			String ticketNo = (String) it.next();
			if (subject.equals(tickets.getTicketInfoByNumber(ticketNo, "1").getSubject())) return ticketNo;
		}
		fail("no ticket with subject " + subject);
		return null;
	}

	/** Keeps the text of the errors logged */
	private static class Recorder extends AppenderSkeleton {
		/**
		 * One message per line, for ERROR and above only.
		 */
		StringBuffer text = new StringBuffer();

		protected void append(LoggingEvent event) {
			if (event.getLevel().isGreaterOrEqual(Level.ERROR)) text.append(event.getRenderedMessage()).append('\n');
		}

		public void close() {
		}

		/**
		 * No layout is used, since append takes the rendered message directly.
		 */
		public boolean requiresLayout() {
			return false;
		}
	}
}
