package com.velronia.mailjunction.webapp.helper;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velronia.commons.util.TGlob;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A WorkerTestCase logged in as admin, looking at profile 1 (operation 10.1), with a GreenMail (SMTP
 * and POP3 on free loopback ports, reached through mail.smtp.port and mail.pop3.port). Once per JVM,
 * before the singletons read them, the settings of the working folder are pointed at it: profile 1
 * "Support" reads support's mailbox by POP3, the SMTP server is localhost, and profile 1 starts with no
 * tickets, rules, stored mail, index or reminders. Then the index is built as the server's start does.
 * The test's config/MailJunctionConfig.xml is read again before each test and the shipped one put
 * back after it.
 */
public abstract class MailboxTestCase extends WorkerTestCase {

	protected GreenMail greenMail;
	protected GreenMailUser support;
	private static String shipped, config;

	protected void setUp() throws Exception {
		greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "localhost", "smtp").dynamicPort(),
				new ServerSetup(0, "localhost", "pop3").dynamicPort()});
		greenMail.start();
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));
		support = greenMail.setUser("support@localhost", "support", "secret");
		boolean first = (shipped == null);
		if (first) {
			writeProfile();
		}
		TGlob.saveToFile(new File("config/MailJunctionConfig.xml"), config);
		MailJunctionConfig.getInstance().refresh();
		if (first) {
			new CreateIndex();	// as MailJunctionApp starts it: the index is built in the background
			Field created = CreateIndex.class.getDeclaredField("indexCreated");
			created.setAccessible(true);
			for (int i = 0; i < 100 && !created.getBoolean(null); i++) {
				Thread.sleep(100);
			}
		}
		super.setUp();
		call("authenticateUser", new String[] {"uid", "admin", "pwd", "admin", "fl", "1"});
		call("selectAndDisplayMessagesForAProfile", new String[] {"profile", "1"});
	}

	/** The shipped settings go back for the next test class; the next setUp reads the test's again. */
	protected void tearDown() throws Exception {
		TGlob.saveToFile(new File("config/MailJunctionConfig.xml"), shipped);
		greenMail.stop();
		super.tearDown();
	}

	private static void writeProfile() throws Exception {
		System.setProperty("IsDev", "1");	// the tests fetch; the scheduler does not
		TGlob.saveToFile(new File("config/DomainProfiles.xml"), "<DomainProfiles><Profile><ProfileId>1</ProfileId>"
				+ "<ProfileDesc>Support</ProfileDesc><HostName>localhost</HostName><UserId>support</UserId>"
				+ "<Password>secret</Password><ServerType>POP3</ServerType><SenderMail>support@localhost</SenderMail>"
				+ "<AdminEmail></AdminEmail><StatusCount>false</StatusCount><EmailFooterFileName></EmailFooterFileName>"
				+ "<EmailHeaderFileName></EmailHeaderFileName></Profile></DomainProfiles>\n");
		shipped = TGlob.getFileContents("config/MailJunctionConfig.xml");
		// an index location of its own: the one CreateIndex writes must be the one SearchFiles reads
		config = shipped.replaceAll("<smtpServer>[^<]*</smtpServer>", "<smtpServer>localhost</smtpServer>")
				.replaceAll("<smtpServerUser>[^<]*</smtpServerUser>", "<smtpServerUser></smtpServerUser>")
				.replaceAll("<indexFileLocation>[^<]*</indexFileLocation>", "<indexFileLocation>mailindex/</indexFileLocation>");
		new File("config/profile1.txt").delete();
		new File("config/rule/profile1.xml").delete();
		new File("config/Reminders.xml").delete();
		delete(new File("cachedMessages/1"));
		delete(new File("mailindex"));
		new File("cachedMessages/1").mkdirs();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** A customer's mail put into support's mailbox and fetched (operation 44); returns its ticket */
	protected String fetch(String subject, String body) throws Exception {
		deliver(support, subject, body);
		call("manualCheck", new String[0]);
		return ticket(subject).getTicketNo();
	}

	/** A customer's mail put into a mailbox */
	protected void deliver(GreenMailUser to, String subject, String body) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("Carol Customer <carol@customer.example>"));
		msg.setRecipients(Message.RecipientType.TO, to.getEmail());
		msg.setSubject(subject);
		msg.setText(body);
		msg.saveChanges();
		to.deliver(msg);
	}

	/** The status line of profile 1's ticket with that subject, or null */
	protected StatusHolder ticket(String subject) {
		return ticket("1", subject);
	}

	protected StatusHolder ticket(String profileId, String subject) {
		String[] tickets = MessageStatusManager.getInstance().getAllKeys(profileId);
		for (int i = 0; i < tickets.length; i++) {
			StatusHolder holder = MessageStatusManager.getInstance().getTicketInfoByNumber(tickets[i], profileId);
			if (holder.getSubject().equals(subject)) {
				return holder;
			}
		}
		return null;
	}

	/** The decoded text of a received mail, all its text parts */
	protected static String text(Part part) throws Exception {
		if (part.getContent() instanceof Multipart) {
			Multipart parts = (Multipart) part.getContent();
			StringBuffer all = new StringBuffer();
			for (int i = 0; i < parts.getCount(); i++) {
				all.append(text(parts.getBodyPart(i)));
			}
			return all.toString();
		}
		return part.isMimeType("text/*") ? part.getContent().toString() : "";
	}
}
