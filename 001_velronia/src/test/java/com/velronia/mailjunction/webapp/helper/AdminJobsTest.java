/*
 * Tests for the admin's jobs, run against the live singletons with admin logged in and looking at
 * profile 1. The jobs covered are archiving old tickets, the report figures after closes, the
 * report settings with the summary mail, and saving the server settings. Each ticket comes from a
 * mail delivered into the GreenMail mailbox and then fetched. The ticket and report singletons
 * keep their counts across tests in the same JVM, so the counting tests read a baseline first and
 * compare against it.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.report.ReportDataManager;
import com.velronia.mailjunction.util.AdminSummaryEmail;
import com.velronia.mailjunction.util.DomainProfileReportData;
import com.velronia.mailjunction.util.EmailArchive;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

/**
 * The admin's jobs behind the licence gate: archive (operation 58), the figures of
 * DomainProfileReport.jsp (28) with a reply that closes a ticket (14), the report settings and summary mail (76, 77) and the server
 * settings (46).
 */
public class AdminJobsTest extends MailboxTestCase {

	public void testArchivingMovesTicketsOlderThanTheArchiveDays() throws Exception {
		String ticket = fetch("Old question", "Anyone there?");
		// With the default archive days the new ticket is younger than the limit, so it stays
		// listed.
		new EmailArchive().archiveProfile("1");	// 30 days: the ticket is too young
		assertNotNull(ticket("Old question"));

		// The short pause puts the ticket's time strictly before now, so with zero archive days it
		// counts as older.
		Thread.sleep(5);
		MailJunctionConfig.getInstance().setArchiveDays("0");	// every ticket is older
		new EmailArchive().archiveProfile("1");
		assertEquals(0, MessageStatusManager.getInstance().getAllKeys("1").length);
		assertEquals(0, MessageStatusManager.getInstance().getOpenTicketCount("1", 1));
		File archive = new File("cachedMessages/1/archive");
		// The list's toString starts with "[", so a match is found at index 1 or later, never at
		// 0. Stored mail names carry the ticket between underscores, as in
		// "00001_<ticket>_<date>_..._In.eml".
		assertTrue(Arrays.asList(archive.list()).toString().indexOf("_" + ticket + "_") > 0);	// its mail
		assertTrue(TGlob.getFileContents(new File(archive, "profile1.txt")).indexOf(ticket + "|") >= 0);
		assertEquals(0, MessagingEngine.getInstance().getFileNamesForATicket(ticket, "1").length);
	}

	/** With the FileManager store (operation 91) a new ticket's mail is no file of its own: it can't be copied, the ticket stays */
	public void testArchivingKeepsATicketWhoseMailCannotBeCopied() throws Exception {
		// An empty request comes first because dispatchToHandler runs on the current request. The
		// int parameter is why the reflective call names Integer.TYPE.
		call("getRequest", new String[0]);
		invoke("dispatchToHandler", new Class[] {Integer.TYPE}, new Object[] {new Integer(91)});
		String ticket = fetch("Stored mail", "Kept in the store");
		Thread.sleep(5);
		MailJunctionConfig.getInstance().setArchiveDays("0");
		new EmailArchive().archiveProfile("1");
		// The ticket outlives the zero-day archive run.
		assertNotNull(MessageStatusManager.getInstance().getTicketInfoByNumber(ticket, "1"));
	}

	public void testReportFiguresFollowTheTickets() throws Exception {
		// Gives admin permission on profile 1, which getPermissableUsers("1") reports on below.
		UserProfileManager.getInstance().fetchProfile("admin").setPermissions("1");
		MessageStatusManager tickets = MessageStatusManager.getInstance();
		// Baselines for the same two queries used after the fetches and the close. Only the
		// difference is asserted.
		int open = tickets.getOpenTicketCount("1", 1), closed = tickets.getTotalCloseTrackForAProfile("1", 7);
		String first = fetch("First", "one");
		fetch("Second", "two");
		assertEquals(open + 2, tickets.getOpenTicketCount("1", 1));

		call("markTicketAsClose", new String[] {"tno", first});	// operation 23
		assertEquals(open + 1, tickets.getOpenTicketCount("1", 1));
		assertEquals(closed + 1, tickets.getTotalCloseTrackForAProfile("1", 7));
		// The report HTML must hold a cell with the new close total. For example, with closed = 3
		// it looks for "<td>4<//td>".
		assertTrue(DomainProfileReportData.getPermissableUsers("1").indexOf("<td>" + (closed + 1) + "<//td>") > 0);
	}

	/** A reply that closes its ticket (operation 14) is recorded as a close, with a flag too */
	public void testReplyThatClosesWithAFlagIsCountedAsClosed() throws Exception {
		MessageStatusManager tickets = MessageStatusManager.getInstance();
		int closed = tickets.getTotalCloseTrackForAProfile("1", 7);
		long today = ReportDataManager.getInstance().getDailyCloseCount("1");
		String ticket = fetch("Dark mode", "Please add one.");
		// The subject carries "[TicketNo: <ticket>]" and trackId names the same ticket, so the
		// reply is tied to the fetched one.
		call("sendReply", new String[] {"to", "carol@customer.example", "from", "support@localhost", "subject",
				"[TicketNo: " + ticket + "] Dark mode", "cc", "", "bcc", "", "trackId", ticket, "fileName", "",
				"btnSend", "Send Message", "Body", "Noted.", "statusTicket", "2", "nonmutual", "8"});
		StatusHolder holder = tickets.getTicketInfoByNumber(ticket, "1");
		// The ticket's status read back after the reply is 10.
		assertEquals(10, holder.getStatus());
		assertTrue(holder.getCloseDate() > 0);
		// The closing user is the logged-in worker, admin.
		assertEquals("admin", holder.getUser());
		assertEquals(closed + 1, tickets.getTotalCloseTrackForAProfile("1", 7));
		// Both the per-profile close total and the daily close count of ReportDataManager rise by
		// one.
		assertEquals(today + 1, ReportDataManager.getInstance().getDailyCloseCount("1"));
	}

	public void testSummaryMailGoesToTheAdminOfTheReportSettings() throws Exception {
		assertEquals("/ServerStatus.jsp", call("saveAdminReportSettings", new String[] {"txtEmail", "boss@localhost",
				"emailStatusCount", "on"}));
		// The checkbox value "on" is saved to the config file as the boolean true.
		assertTrue(TGlob.getFileContents("config/MailJunctionConfig.xml").indexOf("<StatusCount>true</StatusCount>") > 0);

		new AdminSummaryEmail().sendAdminSummaryEmail();	// operation 77
		// Waits up to 5000 ms for exactly one mail to arrive at GreenMail's SMTP side.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("boss@localhost", mail.getAllRecipients()[0].toString());
		String body = text(mail);
		assertTrue(body.indexOf("All Profiles") > 0);
		// The body holds no "##" text.
		assertTrue(body.indexOf("##") < 0);
	}

	public void testSavingServerSettingsWritesTheConfigFile() throws Exception {
		// Alternating field names and values. Index 9 holds txtRecPerPage's value "5".
		String[] form = {"txtWebServer", "9600", "txtSmtpServer", "smtp.example.test", "txtSmtpUser", "",
				"txtSmtpPwd", "", "txtRecPerPage", "5", "txtUserAssignEmail", "true", "txtArchiveDays", "10",
				"txtAdminEmail", "boss@localhost", "chkSendStatus", "on"};
		assertEquals("/AdminMenu.jsp", call("saveServerConfig", form));
		String saved = TGlob.getFileContents("config/MailJunctionConfig.xml");
		assertTrue(saved.indexOf("<webServerPort>9600</webServerPort>") > 0);
		assertTrue(saved.indexOf("<smtpServer>smtp.example.test</smtpServer>") > 0);
		// autoUpdate is written as false although the form posts no field for it.
		assertTrue(saved.indexOf("<autoUpdate>false</autoUpdate>") > 0);

		MailJunctionConfig.getInstance().setEmailStatusNotification(false);
		// Clearing the in-memory flag and then refreshing shows that the true value comes from the
		// saved file.
		MailJunctionConfig.getInstance().refresh();	// as read at the next start
		assertTrue(MailJunctionConfig.getInstance().getEmailStatusNotification());
		assertEquals(5, MailJunctionConfig.getInstance().getRecordsPerPage());
		// The index location is not on the form, so it keeps the test config's "mailindex/".
		assertEquals("mailindex/", MailJunctionConfig.getInstance().getIndexFileLocation());

		// form[9] is the records-per-page value. A non-number sends the save to the error page and
		// leaves the earlier 5 in place.
		form[9] = "five";
		assertEquals("/ErrorMsg.jsp", call("saveServerConfig", form));
		assertEquals(5, MailJunctionConfig.getInstance().getRecordsPerPage());
	}
}
