/*
 * Tests for adding, editing and deleting domain profiles and for the setup wizard, run as a
 * logged-in admin. setUp copies the two profile files before anything changes them, and tearDown
 * writes those copies back, so profiles and users made here do not reach later test classes. Form
 * posts go through call or a fresh request built from name/value pairs, followed by a reflective
 * dispatch of the operation. The wizard test also starts its own POP3 server so the wizard's test
 * connection has something to reach.
 */
package com.velronia.mailjunction.webapp.helper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.velronia.commons.util.TGlob;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.engine.MessagingEngine;

import java.io.File;
import java.io.FileWriter;

/**
 * Domain profiles (mailboxes) and the setup wizard behind the licence gate: the jobs of the forms of
 * NewProfile.jsp (operations 8, 9, 35) and of the wizard pages (81, 82, 84).
 */
public class DomainProfileJobsTest extends WorkerTestCase {

	/**
	 * Paths of the files restored after each test; shipped[i] holds the contents of FILES[i].
	 */
	private static final String[] FILES = {"config/DomainProfiles.xml", "config/Profiles.xml"};
	private String[] shipped = new String[FILES.length];

	protected void setUp() throws Exception {
		for (int i = 0; i < FILES.length; i++) {
			// The files are read before super.setUp and the login, so these copies are the state
			// before this test.
			shipped[i] = TGlob.getFileContents(FILES[i]);
		}
		// Creates the index folder that adding a profile builds its index path under.
		new File(CreateIndex.getIndexFileLocation()).mkdirs();	// as the start does (MailJunctionApp: new CreateIndex())
		super.setUp();
		// forced, as the Yes of the kick-out question: the sessions of earlier tests still hold admin
		call("authenticateUser", new String[] {"uid", "admin", "pwd", "admin", "fl", "1"});
	}

	protected void tearDown() throws Exception {
		for (int i = 0; i < FILES.length; i++) {	// the next test class starts from the shipped files
			// FileWriter truncates, so each file ends up exactly as copied in setUp.
			FileWriter out = new FileWriter(FILES[i]);
			out.write(shipped[i]);
			out.close();
		}
		super.tearDown();
	}

	public void testAddedProfileGetsItsFoldersAndIsSaved() throws Exception {
		// The last profile number is used as the new id, as the page would post it.
		String id = String.valueOf(ProfileManager.getInstance().getLastProfile());	// the id NewProfile.jsp posts
		assertEquals("/DomainProfileManager.jsp", call("addDomainProfile", form(id, "Sales", "pop.sales.test")));
		// Adding a profile creates both its mail folder and its index folder.
		assertTrue(new File(MessagingEngine.getInstance().getCompletePathWithProfile(id, "")).isDirectory());
		assertTrue(new File(CreateIndex.getCompleteIndexPath(id)).isDirectory());
		assertTrue(TGlob.getFileContents(FILES[0]).indexOf("<ProfileDesc>Sales</ProfileDesc>") >= 0);
		// Removes the profile so the next test gets the same id again.
		ProfileManager.getInstance().deleteProfile(id);
	}

	public void testEditAndDeleteTakeEffect() throws Exception {
		String id = String.valueOf(ProfileManager.getInstance().getLastProfile());
		call("addDomainProfile", form(id, "Billing", "pop.billing.test"));
		// Filling the edit form forwards back to NewProfile.jsp and puts the profile's values into
		// request attributes.
		assertEquals("/NewProfile.jsp?operation=6", call("fillProfileInfo", new String[] {"profileId", id}));
		assertEquals("pop.billing.test", attr("hostname"));
		assertEquals("true", attr("emailStatusCount"));

		String[] edited = form(id, "Billing", "imap.billing.test");
		// The last pair of form() is serverType, so its value changes from POP3 to IMAP.
		edited[edited.length - 1] = "IMAP";
		call("getRequest", edited);	// a new request of the session with the form's fields (operation 8)
		Profile billing = ProfileManager.getInstance().fetchProfile(id);
		// updateProfile gets the Profile instance held by ProfileManager. The asserts below read
		// the new values from that same object.
		invoke("updateProfile", new Class[] {Profile.class}, new Object[] {billing});
		assertEquals("/DomainProfileManager.jsp", response.getForwardedUrl());
		assertEquals("imap.billing.test", billing.getHostName());
		assertEquals("IMAP", billing.getServerType());
		assertTrue(TGlob.getFileContents(FILES[0]).indexOf("<HostName>imap.billing.test</HostName>") >= 0);

		ProfileManager.getInstance().deleteProfile(id);	// operation 35, the Yes of the delete question
		assertNull(ProfileManager.getInstance().fetchProfile(id));
		// Deleting a profile also removes its mail folder.
		assertFalse(new File(MessagingEngine.getInstance().getCompletePathWithProfile(id, "")).exists());
		assertTrue(TGlob.getFileContents(FILES[0]).indexOf("Billing") < 0);
	}

	public void testOnePassThroughTheWizardCreatesAProfileAndAUser() throws Exception {
		// A POP3 server of its own on a free port. mail.pop3.port points the wizard's connection
		// test at it.
		GreenMail mail = new GreenMail(ServerSetupTest.POP3.dynamicPort());
		mail.setUser("help@localhost", "help", "secret");
		mail.start();
		System.setProperty("mail.pop3.port", String.valueOf(mail.getPop3().getPort()));
		try {
			assertEquals("/WizardProfilePage1.jsp", wizard(81, new String[] {"admPwd", "admin", "conAdmPwd", "admin"}));
			assertEquals("/WizardProfilePage2.jsp", wizard(82, new String[] {"myName", "ProfilePage1",
					"profileDesc", "Help desk", "senderMail", "help@localhost"}));
			String[] page2 = {"myName", "ProfilePage2", "hostName", "localhost", "uid", "help", "pwd", "wrong",
					"serverType", "POP3"};
			// With the wrong password the connection test fails, so the page stays at 2 and a
			// Message attribute explains why.
			assertEquals("/WizardProfilePage2.jsp", wizard(82, page2));	// the test connection fails
			assertNotNull(attr("Message"));
			// Index 7 holds the pwd value, so the retry uses the password GreenMail knows.
			page2[7] = "secret";
			assertEquals("/WizardProfilePage3.jsp", wizard(82, page2));
			// Since this post starts with submitBtn, wizard() adds no "next" and the back button
			// takes effect.
			assertEquals("/WizardProfilePage2.jsp", wizard(82, new String[] {"submitBtn", "back", "cameFrom", "ProfilePage2"}));
			assertEquals("/WizardShowOptions.jsp", wizard(82, new String[] {"myName", "ProfilePage3",
					"adminEmail", "admin@localhost"}));
			// Finishing page 3 has saved the profile, which can now be found by its description.
			Profile help = ProfileManager.getInstance().fetchProfileByName("Help desk");
			assertEquals("localhost", help.getHostName());
			assertTrue(new File(MessagingEngine.getInstance().getCompletePathWithProfile(help.getProfileId(), "")).isDirectory());

			assertEquals("/WizardUserPage2.jsp", wizard(84, new String[] {"myName", "UserPage1",
					"Fname", "Erin", "Lname", "Lee", "Email", "erin@localhost"}));
			assertEquals("/WizardUserPage3.jsp", wizard(84, new String[] {"myName", "UserPage2",
					"uid", "erin", "pwd", "pw", "conPwd", "pw", "ALevel", "1"}));
			assertEquals("/WizardUserPage4.jsp", wizard(84, new String[] {"myName", "UserPage3",
					"emailHost", "localhost", "tier", "2"}));
			assertEquals("/WizardShowOptions.jsp", wizard(84, new String[] {"myName", "UserPage4",
					"PermissionInfo", "Help desk"}));
			assertTrue(UserProfileManager.getInstance().fetchProfile("erin").isPermitted(help.getProfileId()));
			assertTrue(TGlob.getFileContents(FILES[1]).indexOf("<UserId>erin</UserId>") >= 0);
			// A fresh worker and session for the new user. Being a non-admin, the user lands on
			// MainMenu.jsp.
			newWorker();
			login("erin", "pw");
			assertEquals("/MainMenu.jsp", response.getForwardedUrl());
			// Only the profile is deleted here; the user erin goes away when tearDown restores
			// Profiles.xml.
			ProfileManager.getInstance().deleteProfile(help.getProfileId());
		} finally {
			// The POP3 server is stopped even when an assertion fails.
			mail.stop();
		}
	}

	/** A wizard page posted: the handler of the operation on a new request (submitBtn "next" unless given) */
	private String wizard(int operation, String[] fields) {
		// Expects at least one field, because fields[0] is read. An empty array throws
		// ArrayIndexOutOfBoundsException.
		String[] all = fields;
		if (!fields[0].equals("submitBtn")) {
			all = new String[fields.length + 2];
			all[0] = "submitBtn";
			all[1] = "next";
			// For example, {"admPwd","admin",...} becomes
			// {"submitBtn","next","admPwd","admin",...}.
			System.arraycopy(fields, 0, all, 2, fields.length);
		}
		call("getRequest", all);	// a new request of the session with the page's fields
		invoke("dispatchToHandler", new Class[] {Integer.TYPE}, new Object[] {new Integer(operation)});
		return response.getForwardedUrl();
	}

	/** The fields of NewProfile.jsp */
	private static String[] form(String id, String name, String host) {
		// serverType must stay the last pair, because the edit test replaces the last element.
		return new String[] {"profileId", id, "profileDesc", name, "hostName", host, "uid", "box", "pwd", "pw",
				"senderMail", "help@localhost", "txtEmail", "admin@localhost", "emailStatusCount", "true",
				"serverType", "POP3"};
	}
}
