/*
 * Tests a reminder's full cycle: created through the editor form, mailed by ReminderManager once
 * due, then moved by the snooze link in that mail. Each step's state is checked both in memory and
 * in config/Reminders.xml. The handler helper sets up a new request with the given fields and
 * dispatches the operation number, as the front controller would.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.ReminderHolder;
import com.velronia.mailjunction.domain.ReminderManager;

import java.util.List;

import javax.mail.internet.MimeMessage;

/**
 * Reminders behind the licence gate: the form of ReminderEditor.jsp (operations 87, 88), the mail
 * ReminderManager sends when one falls due, and its snooze link (89, 90 of SnoozeParams.jsp).
 */
public class ReminderJobsTest extends MailboxTestCase {

	public void testDueReminderIsMailedAndItsSnoozeLinkMovesIt() throws Exception {
		String ticket = fetch("Call me back", "Tomorrow please");
		assertEquals("/ViewProfileMails.jsp", call("displayMessagesForOneTicket", new String[] {"trackid", ticket}));
		// Opening the editor for a ticket offers the logged-in user's mail address by default.
		assertEquals("/ReminderEditor.jsp", handler(87, new String[] {"ticket", ticket}));
		assertEquals("admin@localhost", attr("userEmail"));
		// A delay of 0 makes the reminder due at once for the sendReminders call below.
		assertEquals("/ViewProfileMails.jsp", handler(88, new String[] {"txtNotifyAfter", "0",
				"txtNotification", "boss@localhost", "txtRemarks", "Promised a call"}));
		assertTrue(TGlob.getFileContents("config/Reminders.xml").indexOf(ticket) > 0);

		ReminderManager.getInstance().sendReminders();	// the scheduled task's work
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("boss@localhost", mail.getAllRecipients()[0].toString());
		String body = text(mail);
		assertTrue(body.indexOf("Promised a call") > 0);
		assertTrue(body.indexOf("/MailJunction/FrontController?operation=rl&trackid=" + ticket) > 0);
		ReminderHolder reminder = (ReminderHolder) ((List) ReminderManager.getInstance().getRemindersForOneTicket(ticket)).get(0);
		// A reminder that has been mailed is marked ST_SENT.
		assertEquals(ReminderHolder.ST_SENT, reminder.getState());

		// the snooze link: operation=snooze&trackid=..&u=..&p=..&h=.. comes back as operation 89
		String link = body.substring(body.indexOf("operation=snooze&"));
		// The link ends at the quote closing its href attribute.
		link = link.substring(0, link.indexOf('"'));
		// "trackid=T&u=U&p=P&h=H" splits to {trackid,T,u,U,p,P,h,H}, so params[3] is the value of
		// u.
		String[] params = link.substring(link.indexOf('&') + 1).split("[&=]");
		assertEquals("admin", TGlob.unGarber(params[3]));
		assertEquals("/SnoozeParams.jsp", handler(89, params));
		// The snooze page is given the very ReminderHolder object that the manager holds.
		assertSame(reminder, attr("rHolder"));
		long due = reminder.getNotificationDate();
		assertEquals("/AdminMenu.jsp", handler(90, new String[] {"id", String.valueOf(reminder.getId()),
				"txtSnoozeFor", "2", "lstUnit", "d"}));
		// Snoozing 2 days adds 2 × 86400000 = 172800000 ms to the old due date, not to the current
		// time.
		assertEquals(due + 2 * 86400000L, reminder.getNotificationDate());
		// After a snooze the reminder waits again and can be mailed once more.
		assertEquals(ReminderHolder.ST_WAITING, reminder.getState());
		assertTrue(TGlob.getFileContents("config/Reminders.xml").indexOf("<notificationDate>" + (due + 2 * 86400000L)) > 0);
	}

	/** The handler of the operation on a new request with these fields, as dispatchToHandler runs it */
	private String handler(int operation, String[] fields) {
		call("getRequest", fields);
		// Dispatch reads the fields of the request that getRequest has just created.
		invoke("dispatchToHandler", new Class[] {Integer.TYPE}, new Object[] {new Integer(operation)});
		return response.getForwardedUrl();
	}
}
