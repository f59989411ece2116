/*
 * Exercises AdminWorker's user and password jobs in an admin session, and checks the forwards, the
 * request attributes, the UserProfileManager singleton and the users file config/Profiles.xml.
 * setUp copies the file before the worker starts, and tearDown writes the copy back, so users or
 * passwords a test adds or changes in the file do not outlast it. saveUser picks between the
 * worker's update and add methods the way the form's operation does, and form() and passwords()
 * build the name/value parameters.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;

import java.io.FileWriter;

/**
 * Users and passwords behind the licence gate: the jobs of the forms of NoJSNewUser.jsp/NewUser.jsp
 * (operations 4.1, 5, 33), AdminPassword.jsp (62) and ChangeUserPassword.jsp (75).
 */
public class UserJobsTest extends WorkerTestCase {

	private static final String USERS = "config/Profiles.xml";
	/**
	 * Text of the users file as it was before the test; tearDown writes it back.
	 */
	private String shipped;

	protected void setUp() throws Exception {
		shipped = TGlob.getFileContents(USERS);
		super.setUp();
		// forced, as the Yes of the kick-out question: the sessions of earlier tests still hold admin
		call("authenticateUser", new String[] {"uid", "admin", "pwd", "admin", "fl", "1"});
	}

	protected void tearDown() throws Exception {
		FileWriter out = new FileWriter(USERS);	// the next test class starts from the shipped users
		out.write(shipped);
		out.close();
		super.tearDown();
	}

	public void testAddedUserLogsInAndIsSaved() throws Exception {
		assertEquals("/ProfileManager.jsp", saveUser(form("bob", "secret", "secret")));
		assertTrue(TGlob.getFileContents(USERS).indexOf("<UserId>bob</UserId>") >= 0);
		// A new worker in a new session, so the login is made from a fresh session and not from
		// admin's.
		newWorker();
		login("bob", "secret");
		assertEquals("/MainMenu.jsp", response.getForwardedUrl());
	}

	public void testEditAndDeleteTakeEffect() throws Exception {
		saveUser(form("carol", "one", "one"));
		assertEquals("/NoJSNewUser.jsp?uid=carol&action=edit",
				call("fillUserProfileInfo", new String[] {"uid", "carol", "action", "edit"}));
		// Edit fills the form with the stored password; the following save leaves the confirmation
		// empty and still takes the new password.
		assertEquals("one", attr("pwd"));
		String[] edited = form("carol", "two", "");
		// Fields alternate name and value, so index 1 is the value of Fname.
		edited[1] = "Caroline";
		assertEquals("/ProfileManager.jsp", saveUser(edited));
		UserProfile carol = UserProfileManager.getInstance().fetchProfile("carol");
		assertEquals("Caroline", carol.getFirstName());
		assertTrue(UserProfileManager.getInstance().checkProfile("carol", "two"));
		assertTrue(TGlob.getFileContents(USERS).indexOf("<FirstName>Caroline</FirstName>") >= 0);

		UserProfileManager.getInstance().deleteProfile("carol");	// operation 33, the Yes of the delete question
		assertFalse(UserProfileManager.getInstance().checkProfile("carol"));
		assertTrue(TGlob.getFileContents(USERS).indexOf("carol") < 0);
	}

	public void testNewUserWithAMistakeComesBackWithTheError() {
		// An empty user id sends the form back with an error and keeps the entered values, such as
		// the email; mismatched passwords are refused the same way, and no user is added.
		assertEquals("/NewUser.jsp", saveUser(form("", "x", "x")));
		assertTrue(((String) attr("Error")).indexOf("Fill User Id") >= 0);
		assertEquals("bob@localhost", attr("email"));
		assertEquals("/NewUser.jsp", saveUser(form("dave", "x", "y")));
		assertTrue(((String) attr("Error")).indexOf("does not match") >= 0);
		assertFalse(UserProfileManager.getInstance().checkProfile("dave"));
	}

	public void testAdminPasswordChangeTakesTheOldOne() {
		assertEquals("/AdminPassword.jsp", call("changeAdminPassword", passwords("wrong", "new", "new")));
		assertEquals("The Admin old password is not correct", attr("Message"));
		call("changeAdminPassword", passwords("admin", "new", "new"));
		assertEquals("Admin password changed successfully", attr("Message"));
		assertTrue(UserProfileManager.getInstance().checkProfile("admin", "new"));
		// Sets the admin password back, the old one now being "new".
		call("changeAdminPassword", passwords("new", "admin", "admin"));
	}

	public void testOwnPasswordChangeTakesTheOldOne() {
		assertEquals("/ChangeUserPassword.jsp", call("changeUserPassword", passwords("wrong", "new", "new")));
		assertEquals("Old password is incorrect", attr("Message"));
		call("changeUserPassword", passwords("admin", "new", "other"));
		assertEquals("New password and confirm password does not match", attr("Message"));
		call("changeUserPassword", passwords("admin", "new", "new"));
		assertTrue(UserProfileManager.getInstance().checkProfile("admin", "new"));
		// Changes the password back through the same job.
		call("changeUserPassword", passwords("new", "admin", "admin"));
	}

	public void testUserNameIsShownAsTextInTheListOfUsers() {
		String[] fields = form("erin", "x", "x");
		// Index 3 is the value of Lname; the angle brackets must come out escaped in the HTML
		// options.
		fields[3] = "Smith <Sales>";
		saveUser(fields);
		// Permissions are set on the fetched profile directly before the list is built for "1".
		UserProfileManager.getInstance().fetchProfile("erin").setPermissions("1");
		assertTrue(UserProfileManager.getInstance().getAllProfileNamesAsHtmlOptions("1").indexOf(">Bob Smith &lt;Sales&gt;</option>") > 0);
	}

	/** Operation 4.1 as processRequest runs it: a known user id is updated, else checked and added. */
	private String saveUser(String[] fields) {
		call("getRequest", fields);	// a new request of the session with the form's fields
		// A known uid means an edit of the stored profile; otherwise the fields are validated and
		// only a valid form is added, so an invalid one leaves just the error forward.
		UserProfile known = UserProfileManager.getInstance().fetchProfile(request.getParameter("uid"));
		if (known != null) {
			invoke("updateProfile", new Class[] {UserProfile.class}, new Object[] {known});
		} else if (((Boolean) invoke("validateUserProfile", new Class[0], new Object[0])).booleanValue()) {
			invoke("addProfile", new Class[0], new Object[0]);
		}
		return response.getForwardedUrl();
	}

	/** The fields of the user form */
	private static String[] form(String uid, String pwd, String conPwd) {
		// Name/value pairs; tests overwrite entries by index, such as 1 for Fname and 3 for Lname.
		return new String[] {"Fname", "Bob", "Lname", "Smith", "Email", "bob@localhost", "uid", uid, "pwd", pwd,
				"Conpwd", conPwd, "emailHost", "localhost", "tier", "1", "ALevel", "1"};
	}

	private static String[] passwords(String oldPwd, String newPwd, String conPwd) {
		return new String[] {"oldPwd", oldPwd, "newPwd", newPwd, "conPwd", conPwd};
	}
}
