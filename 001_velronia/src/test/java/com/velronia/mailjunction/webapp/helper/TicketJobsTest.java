/*
 * Drives AdminWorker's ticket jobs on mails that a GreenMail server delivers to profile 1, and
 * checks the pages the jobs forward to, the request attributes they set, the MessageStatusManager
 * ticket store and the profile's status file. Each test starts the mail server before the worker
 * base sets up, then logs in as admin, so every job runs in a logged-in session. fetch() delivers
 * mails, runs the manual check and returns only the new ticket numbers, sorted, which the tests
 * then index. The helpers build name/value parameter arrays for call() and invoke() of
 * WorkerTestCase.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.EmailMessage;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.test.MailTestCase;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeMessage;

/**
 * The ticket jobs behind the licence gate, on mails fetched from GreenMail: the list of
 * ViewTracks.jsp (operations 10.1, 17, 18, 43, 44), the actions on ticked tickets (41, 23, 24, 26,
 * 42), one ticket (15), the reply form of SendMail.jsp with an upload (13, 14, 19, 20), templates (27,
 * 49, 51) and the spell check (14, 37, 38).
 */
public class TicketJobsTest extends WorkerTestCase {

	/** GreenMail and the settings pointing at it, as the mail tests have them */
	private static class Mail extends MailTestCase {
		/**
		 * Wraps the inherited protected setUp so the outer test can start the mail fixture itself,
		 * since Mail is held as a field and JUnit does not run it.
		 */
		void start() throws Exception {
			setUp();
		}

		void stop() throws Exception {
			tearDown();
		}

		/**
		 * Delivers to the address in the inherited support field, with no fourth argument.
		 */
		void deliver(String subject, String body) throws Exception {
			deliver(support, subject, body, null);
		}

		/** The first mail received for the domain, waited for */
		MimeMessage received(String domain) {
			// Waits up to 5000 ms for at least one incoming mail, so an expected mail that never
			// comes fails here instead of indexing an empty array.
			assertTrue(greenMail.waitForIncomingEmail(5000, 1));
			return greenMail.getReceivedMessagesForDomain(domain)[0];
		}

		/**
		 * Counts every mail GreenMail received, without waiting; a zero shows that nothing was
		 * sent.
		 */
		int received() {
			return greenMail.getReceivedMessages().length;
		}
	}

	/**
	 * One fixture per test instance; it is started before the worker exists and stopped after the
	 * worker is torn down.
	 */
	private Mail mail = new Mail();
	private MessageStatusManager tickets;

	protected void setUp() throws Exception {
		// The mail server is started before super.setUp builds the servlet and worker, and the
		// admin login follows, so each job runs in an authenticated session.
		mail.start();
		super.setUp();
		call("authenticateUser", new String[] {"uid", "admin", "pwd", "admin", "fl", "1"});
		tickets = MessageStatusManager.getInstance();
	}

	protected void tearDown() throws Exception {
		// The reverse of setUp: the sessions end first and GreenMail stops last.
		super.tearDown();
		mail.stop();
	}

	public void testListShowsAProfilesTicketsInPagesAndFilters() throws Exception {
		String[] t = fetch(new String[] {"Printer", "Scanner", "Monitor"});
		MailJunctionConfig.getInstance().setRecordsPerPage(2);
		assertEquals("/ViewTracks.jsp", call("selectAndDisplayMessagesForAProfile", new String[] {"profile", "1"}));
		List all = (List) attr("AllMessages");
		assertTrue(ticketNos(all).containsAll(Arrays.asList(t)));
		// With two records per page, five listed tickets would give (5 - 1) / 2 = 2, so the pages
		// would be 0, 1 and 2.
		assertEquals("" + (all.size() - 1) / 2, attr("TotalPages"));	// the last page's index
		assertEquals("Support", attr("profileName"));

		call("displayPageNo", new String[] {"page", "1"});
		assertEquals("1", attr("PageNumber"));
		// Page 1 with two records per page begins at zero-based record 1 * 2 = 2.
		assertEquals("2", attr("StartRecord"));
		MailJunctionConfig.getInstance().setRecordsPerPage(all.size());	// one full page, and no empty one after it
		call("displayPageNo", new String[] {"page", "1"});
		// With every record on one page, (n - 1) / n is 0 for any n of at least 1, and the
		// requested page 1 comes back as 0.
		assertEquals("0", attr("TotalPages"));
		assertEquals("0", attr("PageNumber"));
		run("ticketSortBy", "ticket");
		// t is sorted ascending, so t[2] heading the list means this sort puts the highest of the
		// new ticket numbers first.
		assertEquals(t[2], ((StatusHolder) ((List) attr("AllMessages")).get(0)).getTicketNo());

		// Filtering by one ticket number leaves only that ticket in the list.
		op("displayMessagesForAProfile", new String[] {"ticketNo", t[1]});
		assertEquals(Arrays.asList(new String[] {t[1]}), ticketNos((List) attr("AllMessages")));
		// A search by status 2 leaves out the ticket that was just fetched, while status 32767
		// over a 7-day range brings it back; tier 0 is passed both times.
		op("displayMessagesForAProfile", new String[] {"searchStatus", "2", "tier", "0"});
		assertFalse(ticketNos((List) attr("AllMessages")).contains(t[0]));
		op("displayMessagesForAProfile", new String[] {"searchStatus", "32767", "dateRange", "7", "tier", "0"});
		assertTrue(ticketNos((List) attr("AllMessages")).contains(t[0]));
		// Resets the page size of the shared config singleton so the change does not carry over to
		// other tests.
		MailJunctionConfig.getInstance().setRecordsPerPage(20);
	}

	public void testActionsOnTickedTicketsChangeTheirStatusLines() throws Exception {
		String[] t = fetch(new String[] {"Fax", "Modem", "Router", "Switch"});
		// Closing and deleting first ask for confirmation: the worker forwards to YesNo.jsp and
		// puts the confirming link, an operation plus comma-joined ticket numbers, in YesLink.
		assertEquals("/YesNo.jsp", tick("Close Ticket", new String[] {t[0], t[1]}));
		assertEquals("FrontController?operation=23&tno=" + t[0] + "," + t[1], attr("YesLink"));
		// The job behind the Yes link is then called directly with the same tno list.
		assertEquals("/ViewTracks.jsp", call("markTicketAsClose", new String[] {"tno", t[0] + "," + t[1]}));
		assertEquals(MessagingEngine.MS_CLOSED, tickets.getStatusForATicket(t[1], "1"));
		// After closing, the ticket's '|'-separated line in the status file carries 2 as its
		// status.
		assertTrue(statusLines().indexOf(t[0] + "|2|") >= 0);

		tick("Delete Ticket", new String[] {t[2]});
		assertEquals("FrontController?operation=24&tno=" + t[2], attr("YesLink"));
		call("deleteTicket", new String[] {"tno", t[2]});
		// Deleting removes the ticket from the store and its line from the status file.
		assertNull(tickets.getTicketInfoByNumber(t[2], "1"));
		assertTrue(statusLines().indexOf(t[2]) < 0);

		// an open ticket moves to tier 2, and so does its count of open tickets
		int openInTier2 = tickets.getOpenTicketCount("1", 2);
		assertEquals("/ChangeTier.jsp", tick("Change Tier", new String[] {t[3]}));
		assertEquals(t[3], attr("tno"));
		// The tier and the ticket come from parameters; the tier-2 open count rising by one shows
		// that the ticket stays open after the move.
		call("changeTicketTier", new String[] {"tier", "2", "tno", t[3]});
		assertEquals(2, tickets.getTicketInfoByNumber(t[3], "1").getTier());
		assertEquals(openInTier2 + 1, tickets.getOpenTicketCount("1", 2));

		assertEquals("/ChangeStatus.jsp", tick("Change Status", new String[] {t[3]}));
		Object ticketno = attr("tno");
		call("getCurrentProfileId", new String[0]);	// operation 26 of the form: ticketno, status, nonmutual
		// Status 32 is passed together with the extra list {"16"}, and the status line then reads
		// 48, which is 32 + 16.
		invoke("updateStatusForATicket", new Class[] {String.class, int.class, String[].class},
				new Object[] {ticketno, new Integer(32), new String[] {"16"}});
		assertTrue(statusLines().indexOf(t[3] + "|48|") >= 0);
	}

	public void testAssigningAUserMailsTheAssignment() throws Exception {
		String[] t = fetch(new String[] {"Keyboard"});
		// Assignment mail is switched on only around this one call, because MailJunctionConfig is
		// shared by all tests.
		MailJunctionConfig.getInstance().setAssignEmail("true");
		call("performActionOnTickets", new String[] {"submitBtn", "AssignUser", "lstAssigned", "admin", "actType", t[0]});
		MailJunctionConfig.getInstance().setAssignEmail("false");
		assertEquals("admin", tickets.getTicketInfoByNumber(t[0], "1").getAssignedUser());
		// The mail goes to a localhost address, and its body holds a link with the ticket number
		// and an HTML base pointing at a localhost server.
		MimeMessage sent = mail.received("localhost");
		assertEquals("Ticket Assignment Email", sent.getSubject());
		String body = (String) sent.getContent();
		assertTrue(body.indexOf("operation=rl&trackid=" + t[0]) >= 0);
		assertTrue(body.indexOf("<base href=\"http://localhost:") >= 0);
	}

	public void testReplyFromTheFormArrivesWithTheUploadAndTheTicketNumber() throws Exception {
		String t = fetch(new String[] {"Invoice"})[0];
		// Viewing one ticket gives its stored mail files; composeReply needs the first file's
		// name.
		assertEquals("/ViewProfileMails.jsp", call("displayMessagesForOneTicket", new String[] {"trackid", t}));
		String fileName = ((EmailMessage[]) attr("MessageArray"))[0].getMessageFileName();
		assertEquals("/SendMail.jsp", call("composeReply", new String[] {"fileName", fileName, "trackid", t}));
		String subject = (String) attr("Subject");
		// composeReply prefixes the quoted subject with [TicketNo: n].
		assertTrue(subject.startsWith("[TicketNo: " + t + "] Invoice"));
		// Pressing Attach Files forwards to the upload page instead of sending.
		assertEquals("/AttachFiles.jsp", call("sendReply", form(subject, "Attach Files", "See the manual.", "1")));

		// A fresh parameterless request; its content type and body are then set by hand as a
		// two-file multipart upload with boundary XyZ.
		call("getCurrentProfileId", new String[0]);
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"manual.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nmanual page\r\n--XyZ\r\nContent-Disposition: form-data; "
				+ "name=\"file2\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nnotes\r\n--XyZ--\r\n").getBytes());
		// Each part is stored under tmp/, and AttachmentString gets a Remove link for each file.
		invoke("uploadFiles", new Class[0], new Object[0]);
		assertEquals("/SendMail.jsp", response.getForwardedUrl());
		assertTrue(((String) attr("AttachmentString")).indexOf("file=tmp/notes.txt\">(Remove)") > 0);
		assertEquals("/SendMail.jsp", call("removeAttachment", new String[] {"file", "tmp/notes.txt"}));	// operation 20
		// After the removal only manual.txt stays listed, the notes file is deleted, and the
		// subject is still carried in the request.
		assertTrue(((String) attr("AttachmentString")).startsWith("manual.txt "));
		assertTrue(((String) attr("AttachmentString")).indexOf("notes.txt") < 0);
		assertFalse(new File("tmp/notes.txt").exists());
		assertEquals(subject, attr("Subject"));

		// The sent mail holds manual.txt but not the removed notes.txt, the ticket's mail count
		// becomes 2 (the fetched mail and the reply), and the temporary upload is deleted.
		assertEquals("/ViewTracks.jsp", call("sendReply", form(subject, "Send Message", "See the manual.", "1")));
		MimeMessage sent = mail.received("customer.example");
		assertEquals(subject, sent.getSubject());
		assertEquals("manual page", new String(JavaMailWrapper.extractFileFromEmail(sent, "manual.txt")));
		assertNull(JavaMailWrapper.extractFileFromEmail(sent, "notes.txt"));
		assertEquals(2, tickets.getTicketInfoByNumber(t, "1").getCountMail());
		assertFalse(new File("tmp/manual.txt").exists());
	}

	public void testReplyWithNoStatusIsRefused() throws Exception {
		try {
			// With no statusTicket parameter, sendReply throws NumberFormatException, and
			// GreenMail afterwards has received nothing.
			call("sendReply", form("Hello", "Send Message", "Hello", null));
			fail("a reply with no status was sent");
		} catch (NumberFormatException expected) {
		}
		assertEquals(0, mail.received());
	}

	public void testAlwaysOnTemplateIsApplied() throws Exception {
		String t = fetch(new String[] {"Laptop"})[0];
		// With chkAlwaysOn and ALL_PROFILES, the template is written to config/MJTemplates.xml and
		// put on top of both reply and new-message bodies.
		assertEquals("/ManageTemplates.jsp", call("saveTemplates", new String[] {"txtFriendlyName", "Greeting",
				"txtTemplate", "Dear %FIRST_NAME%,", "chkAlwaysOn", "on", "lstProfiles", "ALL_PROFILES"}));
		assertTrue(TGlob.getFileContents("config/MJTemplates.xml").indexOf("Greeting") >= 0);
		try {
			String fileName = MessagingEngine.getInstance().getFileNamesForATicket(t, "1")[0].getName();
			call("composeReply", new String[] {"fileName", fileName, "trackid", t});
			// %FIRST_NAME% is filled from the sender of the quoted mail; a new message has no
			// recipient, so it becomes empty and the line reads "Dear ,".
			assertTrue(((String) attr("OldBody")).startsWith("Dear Carol,\r\n"));
			assertTrue(((String) attr("templateOptions")).indexOf("Greeting") >= 0);
			call("composeNewMessage", new String[0]);
			assertTrue(((String) attr("OldBody")).startsWith("Dear ,\r\n"));
		} finally {
			// The template is deleted even when an assertion fails, so the shared templates file
			// is left without it.
			call("deleteTemplates", new String[] {"fname", "Greeting"});
		}
		assertTrue(TGlob.getFileContents("config/MJTemplates.xml").indexOf("Greeting") < 0);
	}

	public void testTemplateNamesASurnameFirstSender() throws Exception {
		// A display name written "Surname, First" is split at the comma: %FIRST_NAME% gets the
		// part after it and %LAST_NAME% the part before it.
		assertEquals("Dear Carol Customer,", applyTemplate("Dear %FIRST_NAME% %LAST_NAME%,", "\"Customer, Carol\" <carol@customer.example>"));
	}

	public void testTemplateKeepsADollarSignOfTheSender() throws Exception {
		// A '$' in the sender's name shows up unchanged in the filled template.
		assertEquals("Dear ACME $ Support,", applyTemplate("Dear %FULL_NAME%,", "\"ACME $ Support\" <acme@customer.example>"));
	}

	public void testSpellCheckMarksAWordAndAReplacementTakesEffect() throws Exception {
		// The session output marks each unknown word with a getIncorrectList call that carries the
		// word and its character offset; "tikcet" starts at index 4 of "The tikcet is closed.".
		assertEquals("/NoJSSpellCorrections.jsp", call("sendReply", form("Hello", "Spell Check", "The tikcet is closed.", "1")));
		assertTrue(((String) session.getAttribute("output")).indexOf("getIncorrectList('&word=tikcet&index=4',event,abc0)") >= 0);

		// The word is passed straight in, and the dictionary's candidates are put in sugg.
		assertEquals("/SpellCorrections.jsp", run("showSuggestionList", "tikcet"));
		assertEquals("[ticket]", attr("sugg").toString());	// jazzy Words, shown by toString
		call("getCurrentProfileId", new String[0]);
		// replaceWord gets the text, the old word, the new word and its offset 4; afterwards the
		// stored text is corrected and the output marks no words.
		invoke("replaceWord", new Class[] {String.class, String.class, String.class, int.class},
				new Object[] {session.getAttribute("originalText"), "tikcet", "ticket", new Integer(4)});
		assertEquals("The ticket is closed.", session.getAttribute("originalText"));
		assertTrue(((String) session.getAttribute("output")).indexOf("getIncorrectList") < 0);
	}

	public void testSpellCheckShowsMarkupOfTheTextAsText() throws Exception {
		call("sendReply", form("Hello", "Spell Check", "Press <Enter> to close the tikcet.", "1"));
		String output = (String) session.getAttribute("output");
		// Angle brackets in the text come out as entities, while the misspelt word is set in bold
		// markup.
		assertTrue(output.indexOf("Press &lt;Enter&gt; to close") >= 0);
		assertTrue(output.indexOf("<b>tikcet</b>") > 0);
	}

	public void testSpellCheckMarksEachOccurrenceOfAWord() throws Exception {
		call("sendReply", form("Hello", "Spell Check", "The tikcet and the other tikcet.", "1"));
		String output = (String) session.getAttribute("output");
		assertTrue(output.indexOf("getIncorrectList('&word=tikcet&index=4',event,abc0)") >= 0);
		// Each occurrence gets its own offset and element: "The tikcet and the other " is 25
		// characters long, so the second one is at 25, and the handles count up as abc0, abc1.
		assertTrue(output.indexOf("getIncorrectList('&word=tikcet&index=25',event,abc1)") > 0);
	}

	/** Delivers mails with these subjects to profile 1, fetches them (operation 44) and lists the profile */
	private String[] fetch(String[] subjects) throws Exception {
		// The ticket numbers already in profile 1 are noted first, so tickets left by earlier
		// tests are subtracted and only this call's tickets are returned.
		List before = ticketNos(tickets.getAllKeys("1"));
		for (int i = 0; i < subjects.length; i++) {
			mail.deliver(subjects[i], "Dear help desk, my " + subjects[i] + " is broken.");
		}
		call("manualCheck", new String[0]);
		call("selectAndDisplayMessagesForAProfile", new String[] {"profile", "1"});
		List added = ticketNos(tickets.getAllKeys("1"));
		added.removeAll(before);
		// Sorted as strings, so t[0] is the lowest; the size check asks for exactly one new ticket
		// per delivered mail.
		Collections.sort(added);
		assertEquals(subjects.length, added.size());
		return (String[]) added.toArray(new String[0]);
	}

	/** Operation 14 Apply: a saved template put on top of a message to this sender; its first line */
	private String applyTemplate(String template, String to) throws Exception {
		call("saveTemplates", new String[] {"txtFriendlyName", "Named", "txtTemplate", template, "lstProfiles", "ALL_PROFILES"});
		try {
			// Apply with an empty body puts the named template, filled for the 'to' address, in
			// OldBody; the first CRLF-separated line is returned.
			call("sendReply", new String[] {"to", to, "btnSend", "Apply", "lstFriendlyNames", "Named", "Body", "", "statusTicket", "1"});
			return ((String) attr("OldBody")).split("\r\n")[0];
		} finally {
			// The template is deleted whether or not Apply succeeded.
			call("deleteTemplates", new String[] {"fname", "Named"});
		}
	}

	/** Operation 17: the list filtered by the parameters */
	private void op(String method, String[] params) {
		call("getCurrentProfileId", params);	// a new request with these parameters
		// Both filter jobs take an int and a boolean; 0 and true are passed every time.
		invoke(method, new Class[] {int.class, boolean.class}, new Object[] {new Integer(0), Boolean.TRUE});
	}

	/** A job whose one argument processRequest reads from a parameter (operations 37, 43) */
	private String run(String method, String arg) {
		// Starts a fresh parameterless request; because the job is invoked directly, its page is
		// read from the response's forwarded URL.
		call("getCurrentProfileId", new String[0]);
		invoke(method, new Class[] {String.class}, new Object[] {arg});
		return response.getForwardedUrl();
	}

	/** Operation 41 on the ticked tickets */
	private String tick(String button, String[] ticketNos) {
		// The layout is submitBtn and the button, then one actType pair per ticket, so the
		// repeated name makes a multi-valued parameter; two tickets give 2 + 4 = 6 entries.
		String[] params = new String[2 + 2 * ticketNos.length];
		params[0] = "submitBtn";
		params[1] = button;
		for (int i = 0; i < ticketNos.length; i++) {
			params[2 + 2 * i] = "actType";
			params[3 + 2 * i] = ticketNos[i];
		}
		return call("performActionOnTickets", params);
	}

	/** The fields of SendMail.jsp's form, with no statusTicket when status is null */
	private String[] form(String subject, String button, String body, String status) {
		String[] params = new String[] {"to", "Carol Customer <carol@customer.example>", "from", "support@localhost",
				"subject", subject, "cc", "", "bcc", "", "trackId", "", "fileName", "", "btnSend", button,
				"Body", body, "statusTicket", status};
		// A null status cuts off the last pair, so the request has no statusTicket parameter at
		// all: the 20 entries become 18.
		return status != null ? params : (String[]) Arrays.asList(params).subList(0, params.length - 2).toArray(new String[0]);
	}

	private static String statusLines() throws Exception {
		// Profile 1's status file, one '|'-separated line per ticket, read whole for text
		// searches.
		return TGlob.getFileContents("config/profile1.txt");
	}

	private static List ticketNos(List holders) {
		// Maps the StatusHolder rows to their ticket numbers in list order.
		List answer = new ArrayList();
		for (int i = 0; i < holders.size(); i++) {
			answer.add(((StatusHolder) holders.get(i)).getTicketNo());
		}
		return answer;
	}

	private static List ticketNos(String[] keys) {
		// Makes a modifiable copy, since the fixed-size list of Arrays.asList rejects the removal
		// that fetch applies.
		return new ArrayList(Arrays.asList(keys));
	}
}
