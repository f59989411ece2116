package com.velronia.mailjunction.test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import junit.framework.TestCase;

import com.velronia.commons.util.TGlob;

/**
 * Base of the tests that need a mail server: a GreenMail with SMTP, POP3 and IMAP on free loopback
 * ports for each test, which JavaMail reaches through mail.smtp.port, mail.pop3.port and
 * mail.imap.port. Before the singletons are first touched (once per JVM), it points the settings of
 * the working folder at it: profile 1 reads support's mailbox by POP3, profile 2 helpdesk's by IMAP,
 * profile 3 support's by POP3 with a wrong password; the SMTP server is localhost. Profile 1 has a
 * subject rule deleting "Unsubscribe" mails and a body rule closing "solved already" mails.
 */
public abstract class MailTestCase extends TestCase {

	protected static final String HOST = "localhost";

	protected GreenMail greenMail;
	/** The mailboxes of profiles 1 and 3 (support) and 2 (helpdesk) */
	protected GreenMailUser support;
	protected GreenMailUser helpdesk;

	private static boolean configWritten = false;

	public MailTestCase() {
	}

	public MailTestCase(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(0, HOST, "smtp").dynamicPort(),
				new ServerSetup(0, HOST, "pop3").dynamicPort(), new ServerSetup(0, HOST, "imap").dynamicPort()});
		greenMail.start();
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		System.setProperty("mail.pop3.port", String.valueOf(greenMail.getPop3().getPort()));
		System.setProperty("mail.imap.port", String.valueOf(greenMail.getImap().getPort()));
		support = greenMail.setUser("support@localhost", "support", "secret");
		helpdesk = greenMail.setUser("helpdesk@localhost", "helpdesk", "secret");
		if (!configWritten) {
			writeConfig();
			configWritten = true;
		}
	}

	protected void tearDown() throws Exception {
		greenMail.stop();
		super.tearDown();
	}

	private void writeConfig() throws Exception {
		StringBuffer profiles = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DomainProfiles>\n");
		profiles.append(profile("1", "Support", "support", "secret", "POP3"));
		profiles.append(profile("2", "Helpdesk", "helpdesk", "secret", "IMAP"));
		profiles.append(profile("3", "Wrong password", "support", "wrong", "POP3"));
		TGlob.saveToFile(new File("config/DomainProfiles.xml"), profiles.append("</DomainProfiles>\n").toString());

		String config = TGlob.getFileContents("config/MailJunctionConfig.xml");
		config = config.replaceAll("<smtpServer>[^<]*</smtpServer>", "<smtpServer>" + HOST + "</smtpServer>");
		config = config.replaceAll("<smtpServerUser>[^<]*</smtpServerUser>", "<smtpServerUser></smtpServerUser>");
		TGlob.saveToFile(new File("config/MailJunctionConfig.xml"), config);

		new File("config/rule").mkdir();
		TGlob.saveToFile(new File("config/rule/profile1.xml"), "<MailJunctionRules>\n"
				+ "<Subject>" + rule("1", "Unsubscribe", "delete") + "</Subject>\n"
				+ "<Body>" + rule("2", "solved already", "2") + "</Body>\n</MailJunctionRules>\n");
		// as the web pages do when a profile is made: a mail folder for each profile; no tickets yet
		for (int id = 1; id <= 3; id++) {
			new File("config/profile" + id + ".txt").delete();
			new File("cachedMessages/" + id).mkdirs();
		}
	}

	private static String profile(String id, String desc, String uid, String pwd, String type) {
		return "<Profile><ProfileId>" + id + "</ProfileId><ProfileDesc>" + desc + "</ProfileDesc><HostName>" + HOST
				+ "</HostName><UserId>" + uid + "</UserId><Password>" + pwd + "</Password><ServerType>" + type
				+ "</ServerType><SenderMail>" + uid + "@localhost</SenderMail><AdminEmail></AdminEmail>"
				+ "<StatusCount>false</StatusCount><EmailFooterFileName></EmailFooterFileName>"
				+ "<EmailHeaderFileName></EmailHeaderFileName></Profile>\n";
	}

	/** One rule, with a blank before each element so that Action is child 9, as RuleAdapter writes it */
	private static String rule(String id, String searchFor, String status) {
		return "\n<Rule>\n<RuleId>" + id + "</RuleId>\n<SearchFor>" + searchFor + "</SearchFor>\n<MatchCase>false</MatchCase>\n"
				+ "<Operator></Operator>\n<Action>\n<ChangeStatus>" + status + "</ChangeStatus>\n<ChangeUser></ChangeUser>\n"
				+ "<ChangeProfile></ChangeProfile>\n</Action>\n<ActionDescription></ActionDescription>\n</Rule>\n";
	}

	/**
	 * Puts a mail from a customer into a mailbox.
	 * @param attachment file name of a text attachment, or null
	 */
	protected void deliver(GreenMailUser to, String subject, String body, String attachment) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new javax.mail.internet.InternetAddress("Carol Customer <carol@customer.example>"));
		msg.setRecipients(Message.RecipientType.TO, to.getEmail());
		msg.setSubject(subject);
		if (attachment == null) {
			msg.setText(body);
		} else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			multipart.addBodyPart(text);
			MimeBodyPart file = new MimeBodyPart();
			file.setText("contents of " + attachment);
			file.setFileName(attachment);
			multipart.addBodyPart(file);
			msg.setContent(multipart);
		}
		msg.saveChanges();
		to.deliver(msg);
	}

	/** Number of mails left in a mailbox on the server */
	protected int mailsOnServer(GreenMailUser user) throws Exception {
		return greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
	}
}
