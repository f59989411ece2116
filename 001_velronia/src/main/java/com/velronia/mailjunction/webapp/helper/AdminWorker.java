/*
 * Serves one web front end for a mail-ticketing system: processRequest takes the operation string
 * prepared by the base Worker and runs it through a fixed series of checks: license,
 * administrator-only server control, login links from emails, single-sign-on kick-out, login and
 * administrator rights. It then picks a private method or a WorkerHandler. Each method reads
 * request parameters, changes shared singletons such as UserProfileManager, ProfileManager,
 * MessageStatusManager, RuleManager, TemplateManager and MailJunctionConfig, and ends by
 * forwarding to a JSP or writing the response itself. Instance fields carry state from one request
 * to the next: the logged-in user and type, selected mailbox, filtered ticket list and search
 * results with their page numbers, reply-form fields, uploaded attachment paths and inline images.
 * Paging and sorting only work on a list that an earlier call built.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.exception.VelroniaException;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.net.mail.MailBodyPart;
import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.lucene.CreateIndex;
import com.velronia.lucene.SearchFiles;
import com.velronia.mailjunction.domain.EmailMessage;
import com.velronia.mailjunction.domain.IndexDateComparator;
import com.velronia.mailjunction.domain.IndexRankComparator;
import com.velronia.mailjunction.domain.IndexSubjectComparator;
import com.velronia.mailjunction.domain.IndexTicketComparator;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.domain.TrackLastMailComparator;
import com.velronia.mailjunction.domain.TrackSenderNameComparator;
import com.velronia.mailjunction.domain.TrackStatusComparator;
import com.velronia.mailjunction.domain.TrackSubjectComparator;
import com.velronia.mailjunction.domain.TrackTicketComparator;
import com.velronia.mailjunction.domain.TrackTierComparator;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.engine.MessageCounter;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.msgtemplates.MessageTemplate;
import com.velronia.mailjunction.msgtemplates.TemplateManager;
import com.velronia.mailjunction.report.ReportDataManager;
import com.velronia.mailjunction.ruleengine.RuleData;
import com.velronia.mailjunction.ruleengine.RuleManager;
import com.velronia.mailjunction.spellcheck.SpellCheckData;
import com.velronia.mailjunction.util.AdminSummaryEmail;
import com.velronia.mailjunction.util.AutoUpdateStatus;
import com.velronia.mailjunction.util.Chaprasi;
import com.velronia.mailjunction.util.EmailArchive;
import com.velronia.mailjunction.util.EngineStarter;
import com.velronia.mailjunction.util.IjazatNama;
import com.velronia.mailjunction.util.MailJunctionConfig;
import com.velronia.mailjunction.util.ProfileAdapter;
import com.velronia.mailjunction.util.VersionManager;
import com.velronia.mailjunction.webapp.SSOHolder;
import com.velronia.mailjunction.webapp.SingleSignOnEnforcer;
import com.velronia.mailjunction.webapp.helper.handler.AddNewProfileHandler;
import com.velronia.mailjunction.webapp.helper.handler.AddNewUserHandler;
import com.velronia.mailjunction.webapp.helper.handler.AdminPasswordHandler;
import com.velronia.mailjunction.webapp.helper.handler.DisplayNewReminderForm;
import com.velronia.mailjunction.webapp.helper.handler.SaveNewReminderHandler;
import com.velronia.mailjunction.webapp.helper.handler.SnoozeConfirmation;
import com.velronia.mailjunction.webapp.helper.handler.SnoozeSaver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServlet;

/**
 * Processes the incoming operation and modifies the request object accordingly.
 * Some of the operations are delegated to separate handler classes.
 */
public class AdminWorker extends Worker {

	/**
	 * User type codes held in currentUserType; NOUSER is the start value, and
	 * automaticallyLogAUser sets ADMIN or PUBLIC after a login or an emailed link, which the
	 * checks in processRequest then read.
	 */
	public static final int USERTYPE_NOUSER = 0;
	public static final int USERTYPE_ADMIN  = 1;
	public static final int USERTYPE_PUBLIC = 2;
	/**
	 * Relative directory for uploaded attachments; every stored path is this prefix plus the file
	 * name, and the Remove links built in showUploadedFiles carry the same prefix so the file
	 * parameter matches an entry in uploadedFiles exactly.
	 */
	public static final String UPLOAD_PATH  = "tmp/";

	/**
	 * All the messages for the currently loaded profile
	 */
	private List allMessages;

	/**
	 * All the search results for a profile. The search results correspond to a search keyword
	 */
	private List allSearchMessages;

	/**
	 * Inline images of the currently displayed ticket, keyed by file name
	 */
	private Hashtable attachedImages;

	/**
	 * User id of the logged in user
	 */
	private String currentUser;
	
	/**
	 * Possible values can be USERTYPE_NOUSER, USERTYPE_PUBLIC and USERTYPE_ADMIN
	 */
	private int currentUserType;
	
	/**
	 * The number of the page number that is currently displayed
	 */
	private int currentPageNumber, currentPageNumberForSearch;
	
	/**
	 * List of files uploaded by user as email attachments
	 */
	private ArrayList uploadedFiles = null;
	
	/**
	 * Id of the currently selected profile
	 */
	private String profile;
	
	/**
	 * Ticket status and date filter currently applied to the ticket list
	 */
	private String selectedTicketStatus, selectedDateFilter;
	
	/**
	 * List of words that the user wishes to ignore during spell check
	 */
	private ArrayList ignoredWords;

	/**
	 * Fields of the send-mail form, kept between the compose, attach, spell-check and
	 * apply-template steps; compose methods reset it and each step writes it back to the request
	 * with writeToHttpRequest.
	 */
	private ReplyParameters replyParams;
	/**
	 * Set from the trackid parameter or ticketNo attribute each time a single ticket is displayed,
	 * and read through getLastDisplayedTicketNumber.
	 */
	private String		lastDisplayedTicketNumber;
	/**
	 * Set to true in processRequest when the license check fails.
	 */
	private boolean		licenseMissing;

	/**
	 * Starts with no user, page 0 for both lists and an empty image table; ignoredWords and
	 * uploadedFiles stay null until a spell check or an upload creates them, so operations that
	 * use them need those steps first.
	 */
	public AdminWorker(HttpServlet aServlet) {
		super(aServlet);
		replyParams = new ReplyParameters();
		licenseMissing = false;
		currentPageNumber			= 0;
		currentPageNumberForSearch	= 0;
		currentUserType				= USERTYPE_NOUSER;
		attachedImages				= new Hashtable(5);
	}

	/**
	 * Adds the chosen word to the spell-check dictionary and runs the check again over the text
	 * kept in the session as originalText, which showIncorrectSpellings or
	 * showIncorrectSpellingsJS must have stored first.
	 */
	private void addCustomWordToDictionart() {
		String nonHtml = (String) request.getSession().getAttribute("originalText");

		SpellCheckData sw = new SpellCheckData();
		sw.addWord(request.getParameter("currWord"));

		// The session text goes in both as the text to check and as the original; the new output
		// replaces the session's previous output for SpellCorrections.jsp.
		String output = sw.startSpellCheck(nonHtml, ignoredWords, (String) request.getSession().getAttribute("originalText"), request);
		request.getSession().setAttribute("output", output);
		dispatchToJSP("/SpellCorrections.jsp");
	}

	/**
	 * Builds a mailbox Profile from the form, registers and saves it, then makes its mail and
	 * index folders; the index is built only when its folder was created, and a failed folder is
	 * only logged, so the profile stays saved either way.
	 */
	private void addDomainProfile() {
		Profile profile = new Profile();
		profile.setProfileId(request.getParameter("profileId"));
		profile.setProfileDesc(request.getParameter("profileDesc"));
		profile.setHostName(request.getParameter("hostName"));
		profile.setUid(request.getParameter("uid"));
		profile.setPwd(request.getParameter("pwd"));
		profile.setServerType(request.getParameter("serverType"));
		profile.setSenderMail(request.getParameter("senderMail"));

		String adminEmail 	= request.getParameter("txtEmail");
		String statusCount = request.getParameter("emailStatusCount");
		profile.setAdminEmail(adminEmail);
		// A checkbox that is not ticked is not sent by the browser, so null means notifications
		// off and any value means on.
		if (statusCount == null) {
			profile.setEmailStatusNotification(false);
		} else {
			profile.setEmailStatusNotification(true);
		}

		// The profile is added and saved before the folders exist, so a failing mkdir does not
		// undo the registration.
		ProfileManager.getInstance().addAProfile(profile);
		ProfileAdapter anAdapter =new ProfileAdapter();
		anAdapter.saveUserProfiles(ProfileManager.getInstance());

		// File.mkdir returns false if the folder already exists or its parent is missing, and both
		// cases take the logging branch here.
		if (createProfileEMailFolder(request.getParameter("profileId"))) {
			LoggingFW.log(20000, this,"Email Folder Created For new Profile" +request.getParameter("profileId"));
		} else {	
			LoggingFW.log(40000, this,"Unable to created email folder for new Profile " +request.getParameter("profileId"));
		}

		// buildIndex runs only on a freshly created index folder, so an existing folder keeps its
		// current index.
		if (createProfileIndexFolder(request.getParameter("profileId"))) {
			CreateIndex indexCreator = new CreateIndex();
			indexCreator.buildIndex(request.getParameter("profileId"));
			LoggingFW.log(20000, this,"Index Folder Created For new Profile" +request.getParameter("profileId"));
		} else {	
			LoggingFW.log(40000, this,"Unable to created index folder for new Profile " +request.getParameter("profileId"));
		}
		dispatchToJSP("/DomainProfileManager.jsp");
	}

	private void addNewTemplates() {
		dispatchToJSP("/NewTemplate.jsp");
	}

	/**
	 * Creates a user from the form; the UserProfile is sized to the number of selected mailboxes,
	 * and each selected mailbox name is turned into its profile id, so PermissionInfo
	 * ["Sales","Support"] gives a size of 2 and two setPermissions calls with those ids.
	 */
	private void addProfile() {
		String[]	perm;
		// A multi-select with nothing chosen sends no values, so an empty array makes the
		// permission loop a no-op.
		if(request.getParameterValues("PermissionInfo") == null) {
			perm		= new String[0];
		} else {
			perm		= request.getParameterValues("PermissionInfo");
		}
		UserProfile uProfile = new UserProfile(perm.length);
		uProfile.setFirstName(request.getParameter("Fname"));
		uProfile.setLastName(request.getParameter("Lname"));
		uProfile.setEmail(request.getParameter("Email"));
		uProfile.setUid(request.getParameter("uid"));
		uProfile.setPwd(request.getParameter("pwd"));
		uProfile.setEmailHost(request.getParameter("emailHost"));
		// tier and ALevel are parsed without a catch, so a missing or non-numeric value ends this
		// request with a NumberFormatException.
		uProfile.setTier(Integer.parseInt(request.getParameter("tier")));
		uProfile.setAccessLevel(Integer.parseInt((request.getParameter("ALevel"))));
		for(int i=0;i<perm.length;i++) {
			String onePerm		= perm[i];
			Profile oneProfile	= ProfileManager.getInstance().fetchProfileByName(onePerm);
			// An unknown mailbox name stops the method before the user is added, so nothing is
			// saved for this request.
			if (oneProfile == null) {
				LoggingFW.log(40000, this, "Unable to locate profile where name equals "+onePerm);
				displayError("Internal error occurred. Could not add a new profile");
				return;
			} 
			uProfile.setPermissions(oneProfile.getProfileId());

		}
		// The user is added and then the whole user store is saved in one step.
		UserProfileManager.getInstance().addAProfile(uProfile);
		UserProfileManager.getInstance().saveProfiles();

		dispatchToJSP("/ProfileManager.jsp");		
	}

	/**
	 * Creates a filter rule for a mailbox; its id is drawn from the "RuleId" sequence, and the
	 * sequence is saved straight away, before the rule itself is added.
	 */
	private void addProfileRule() {
		RuleData ruleData = new RuleData();
		ruleData.setRuleId(SequenceGenerator.getInstance().nextNumber("RuleId"));
		SequenceGenerator.getInstance().save();
		ruleData.setSearchFor(request.getParameter("searchFor"));
		ruleData.setRuleType(request.getParameter("ruleType"));
		ruleData.setMatchCase(request.getParameter("matchCase"));

		// In the operation-70 path validateRuleData runs first and rejects a request without
		// doOption; each ticked option fills its field, and the ones not ticked stay "" so
		// constructActionDescription skips them.
		String[] options = request.getParameterValues("doOption");
		String status 	= "";
		String user 	= "";
		String profile 	= "";
		for(int a=0;a<options.length;a++){
			if(options[a].equals("status")){
				status = request.getParameter("statusDrop");
				ruleData.setChangeStatus(status);
			} else if(options[a].equals("assignUser")) {
				ruleData.setAssignUser(request.getParameter("userDrop"));
				user = request.getParameter("userDrop");
			} else if(options[a].equals("profile")){
				profile = request.getParameter("profileDrop");
				ruleData.setChangeProfile(request.getParameter("profileDrop"));
			}

		}
		ruleData.setActionDescription(constructActionDescription(user,status,profile));
		// ruleType is parsed again as an int to pick the rule list for this mailbox; a non-numeric
		// value throws here.
		RuleManager.getInstance().addRule(request.getParameter("profileId"),ruleData, Integer.parseInt(request.getParameter("ruleType")));
		// These attributes let ModifyFilter.jsp show the list that the new rule was added to.
		request.setAttribute("ruleType", request.getParameter("ruleType"));
		request.setAttribute("profileId", request.getParameter("profileId"));
		dispatchToJSP("/ModifyFilter.jsp");
	}

	/**
	 * Asks user the question with Yes/No response, where does he want to go
	 * @param title
	 * @param message
	 * @param yesLink
	 * @param noLink
	 */
	public void ask(String title, String message, String yesLink, String noLink) {
		// The yes and no links are complete FrontController URLs, so callers put the next
		// operation and its parameters (for example tno) into them and the choice comes back as a
		// new request.
		request.setAttribute("Title", title);
		request.setAttribute("Message", message);
		request.setAttribute("YesLink", yesLink);
		request.setAttribute("NoLink", noLink);
		dispatchToJSP("/YesNo.jsp");
	}

	/**
	 * Assigns each selected ticket of the current mailbox to the user picked in lstAssigned,
	 * emails the assignee only when the assignEmail setting is the string "true", saves ticket
	 * status to disk once after the loop, and rebuilds the ticket list at the current page.
	 */
	private void assignUsersToTicket(String[] tickets) {
		String userId = request.getParameter("lstAssigned");
		for(int c=0;c < tickets.length;c++ ) {
			MessageStatusManager.getInstance().assignUserToMessage(tickets[c], profile, userId);
		}
		// getAssignEmail is compared as text, so any value other than exactly "true" (such as
		// "TRUE") skips the email.
		if (MailJunctionConfig.getInstance().getAssignEmail().equals("true")) {		
			sendTicketAssignmentEmail(tickets, userId);
		}
		MessageStatusManager.getInstance().saveToDisk();
		displayMessagesForAProfilePage(currentPageNumber);
	}

	/**
	 * Authenticates the user credentials and displays the appropriate main menu
	 * if the user name/password is not correct, throws the user back to the
	 * login.jsp
	 */
	private void authenticateUser() {
		// fl marks the second pass that follows the kick-out question; on that pass the password
		// is not in the URL and comes from the session.
		String uid			= request.getParameter("uid");
		String pwd			= request.getParameter("pwd");
		String forcedLogin  = request.getParameter("fl");
		if (pwd == null && forcedLogin != null) {	// the Yes of the kick-out question: the password was kept in the session
			pwd = (String) request.getSession().getAttribute("kickOutPwd");
		}

		// When the credentials match, the login goes ahead if no other session holds this user or
		// the user chose to take over; otherwise promptForKickout asks first. Example: "amy" is
		// active elsewhere, so previousUser is non-null and fl is absent, and the question is
		// shown; its Yes link comes back here with fl=1.
		if (UserProfileManager.getInstance().checkProfile(uid, pwd)) {
			SSOHolder previousUser = SingleSignOnEnforcer.getInstance().searchHolderByUsername(uid); 
			if ((previousUser == null) || (forcedLogin != null)) {
				// Records this session id, user and remote address with the single-sign-on
				// enforcer before the user fields are set and the menu is shown.
				SingleSignOnEnforcer.getInstance().setUserName(request.getSession().getId(),uid, request.getRemoteAddr());
				automaticallyLogAUser(uid);
				displayMainMenu();
			} else {
				promptForKickout(previousUser,uid,pwd);
			}
		} else {
			// A wrong user id or password sends the user back to Login.jsp with an error message
			// and no change to the current user.
			request.setAttribute("ErrorMsg", "<h3>Invalid user id/password. Try again</h3>");
			dispatchToJSP("/Login.jsp");
		}
	}

	/**
	 * Automatically sets the user type and current user. Called from
	 * authenticateUser() and for links that carry an encoded user id
	 * @param uid
	 */
	private void automaticallyLogAUser(String uid) {
		// The uid must name an existing user, since fetchProfile's result is used at once; callers
		// check this before calling. The tier is stored in the session as text and becomes the
		// default tier filter in displayMessagesForAProfilePage.
		currentUser 	= uid;
		request.getSession().setAttribute("defaultTier", String.valueOf(UserProfileManager.getInstance().fetchProfile(uid).getTier()));
		// Only the super-user access level gets the admin type; every other level gets the public
		// type and the "Public" session label.
		if (UserProfileManager.getInstance().fetchProfile(uid).getAccessLevel() == UserProfile.ACL_SUPER_USER) {
			currentUserType = USERTYPE_ADMIN;
			request.getSession().setAttribute("UserType", "Admin");
		} else {
			currentUserType = USERTYPE_PUBLIC;
			request.getSession().setAttribute("UserType", "Public");
		}
	}

	/**
	 * Set the password for the admin
	 */
	private void changeAdminPassword() {
		// Checks the old password against the fixed user id "admin"; the profile changes and is
		// saved only when that check passes and the new and confirm fields match, and every
		// outcome returns to the same page with its own message.
		String oldPwd = request.getParameter("oldPwd");
		String newPwd = request.getParameter("newPwd");
		String conPwd = request.getParameter("conPwd");
		if( UserProfileManager.getInstance().checkProfile("admin",oldPwd)) {
			if(newPwd.equals(conPwd)) {
				UserProfileManager.getInstance().fetchProfile("admin").setPwd(newPwd);
				UserProfileManager.getInstance().saveProfiles();
				request.setAttribute("Message", "Admin password changed successfully");
			} else {
				request.setAttribute("Message", "The Admin new and confirm password does not match");
			}
		} else {
			request.setAttribute("Message", "The Admin old password is not correct");
		}
		dispatchToJSP("/AdminPassword.jsp");
	}

	/**
	 * Moves every ticket in the comma-separated tno list to the chosen tier, defaulting to "1";
	 * "101,102" gives two tokens.
	 */
	private void changeTicketTier() {
		String tier			= request.getParameter("tier");
		String ticketColl	= request.getParameter("tno");
		StatusHolder aHolder;
		if (tier == null) {
			tier = "1";
		}
		TokenHolder tokens = new TokenHolder(ticketColl,",");
		if (tokens.getTokenCount() != 0) {
			for(int i=0;i < tokens.getTokenCount();i++) {
				aHolder = MessageStatusManager.getInstance().getTicketInfoByNumber(tokens.getTokenAt(i), profile);
				// The old tier is read before it is changed so MessageCounter can move one count
				// from the old tier to the new one; the same status is passed twice, so only the
				// tier bucket changes, for example tier 2 to 3 gives moveCount(profile, 2, 3, s,
				// s).
				int oldTier = aHolder.getTier();
				aHolder.setTier(Integer.parseInt(tier));
				MessageCounter.getInstance().moveCount(profile, oldTier, Integer.parseInt(tier), aHolder.getStatus(), aHolder.getStatus());
				// updateMessageTier runs once for each ticket inside the loop, after that ticket's
				// tier has been set.
				MessageStatusManager.getInstance().updateMessageTier();	
			}
		}
		displayMessagesForAProfilePage(currentPageNumber);
	}

	/**
	 * Change a user password
	 */
	private void changeUserPassword() {
		// Works on the logged-in user; each outcome returns to ChangeUserPassword.jsp with a
		// message, and the profile is saved only when the old password matches and both new
		// entries agree.
		String oldPassword = request.getParameter("oldPwd");
		if ( UserProfileManager.getInstance().checkProfile(currentUser,oldPassword)) {
			String newPassword = request.getParameter("newPwd");
			String conPassword = request.getParameter("conPwd");
			if (!newPassword.equals(conPassword)) {
				request.setAttribute("Message", "New password and confirm password does not match");	
				dispatchToJSP("/ChangeUserPassword.jsp");
			} else {
				UserProfileManager.getInstance().fetchProfile(currentUser).setPwd(newPassword);
				UserProfileManager.getInstance().saveProfiles();
				request.setAttribute("Message", "Password changed successfully");
				dispatchToJSP("/ChangeUserPassword.jsp");
			}
		} else {
			request.setAttribute("Message", "Old password is incorrect");
			dispatchToJSP("/ChangeUserPassword.jsp");
		}
	}

	/**
	 * Checks for updates to application resources
	 */	
	private void checkForUpdates() {
		// Asks VersionManager with a null argument whether newer files exist; the message's Next
		// link goes to operation 54, which starts downloadUpdates, or to 16, the main menu.
		VersionManager verMgr = new VersionManager();
		if (verMgr.isUpdateRequired(null)) {
			displayMessage("New Update Available", 
			"A new version of Mail Junction is available. Click the proceed button to update your copy." +
			"<p>Once all necessary files are downloaded the Server will automatically restart. This process can take up to 10 minutes depending on the speed of your Internet connection.", 
			"FrontController?operation=54"); 
		} else {
			displayMessage("No Update Required", 
			"No update is required at this time. All files on your machine are up to date.", 
			"FrontController?operation=16");
		}
	}

	/**
	 * Checks the validity of the license. 
	 * @return true if the license is valid and not expired
	 */
	private boolean checkLicense() {
		// Runs on every request from processRequest, except operation "al": a blank company name
		// or a failed check of the serial against the company name gives false, and otherwise the
		// license holds only while its expiry time in milliseconds is still after the current
		// time.
		IjazatNama ij = new IjazatNama();
		Chaprasi chap = new Chaprasi();
		String companyName, serialNumber;
		companyName 	= chap.getCompanyName();
		serialNumber 	= chap.getNumber();
		if(companyName == null || companyName.trim().length()  ==  0) {
			return false;
		}
		if(ij.check(serialNumber, companyName) == false) {
			return false;
		}
		return(ij.getExpLng(serialNumber)  >  System.currentTimeMillis());
	}

	/**
	 * Prepares SendMail.jsp for a new message with no ticket, recipient or subject, the mailbox's
	 * sender address, and outgoing status.
	 */
	private void composeNewMessage() {
		replyParams.reset();
		replyParams.setFileName("");
		replyParams.setTicketNo("");
		replyParams.setSubject("");
		replyParams.setTo("");
		replyParams.setBody("");
		replyParams.setFrom(ProfileManager.getInstance().fetchProfile(profile).getSenderMail());
		
		StringBuffer composedBody = new StringBuffer(1024);
		String body = "";
		List templates = TemplateManager.getInstance().getTemplatesThatAreAlwaysOn(profile);
		// Each always-on template is put in front of what came before, so with templates A then B
		// the body becomes B, CRLF, A, CRLF; the builder is emptied after each pass so only one
		// template is in it at a time.
		for(int i=0;i<templates.size();i++){
			MessageTemplate oneT = (MessageTemplate) templates.get(i);
			// The To and ticket values are empty for a new message, so the formatted text is built
			// from empty fields.
			body = composedBody.append(oneT.getFormattedText(replyParams.getTo(),replyParams.getTicketNo())).append("\r\n").append(body).toString();
			composedBody.setLength(0);
		}
		replyParams.setBody(body);

		replyParams.setFrom(ProfileManager.getInstance().fetchProfile(profile).getSenderMail());
		replyParams.setTicketStatus(String.valueOf(MessagingEngine.MS_OUTGOING));
		// The outgoing status code is passed as the status to show in the form.
		replyParams.writeToHttpRequest(request, profile, String.valueOf(MessagingEngine.MS_OUTGOING));
		
		dispatchToJSP("/SendMail.jsp");
	}

	/**
	 * Builds a reply to one stored message: reads the raw file named by fileName, parses it, adds
	 * the ticket number to the subject, replies to the decoded From address, quotes the old body
	 * and adds always-on templates on top.
	 */
	private void composeReply() {
		replyParams.reset();
		replyParams.setFileName(request.getParameter("fileName"));
		replyParams.setTicketNo(request.getParameter("trackid"));		
		MimeMessage aMimeMessage;
		byte[] messageContents;
		try {
			messageContents = MessagingEngine.getInstance().readMessageFromDisk(profile, replyParams.getFileName());
			// A missing stored file comes back as null and is turned into FileNotFoundException so
			// it reaches the same error page as a failed read.
			if (messageContents == null) {
				throw new FileNotFoundException("");
			}		
		    JavaMailWrapper jmWrapper = new JavaMailWrapper();
		    aMimeMessage = jmWrapper.createMimeMessage(messageContents);
			try {
				// If the subject cannot be read, the subject stays as reset left it and the reply
				// is still built.
				replyParams.setSubject(MessagingEngine.getInstance().appendTicketNoForReply(aMimeMessage.getSubject(),replyParams.getTicketNo()));
			} catch (MessagingException ex1) {}
			String sender = "";
			try {
				sender = MimeUtility.decodeWord(aMimeMessage.getHeader("From", null));
				sender = TGlob.removeExtraWhiteSpaces(sender);
			} catch (Exception ex1) {try {
					sender = aMimeMessage.getHeader("From", null);
					sender = TGlob.removeExtraWhiteSpaces(sender);
				} catch (MessagingException ex2) {}
			}
			replyParams.setTo(sender);
			
			/*
			 * Use the text body if possible, otherwise convert the HTML body to text
			 */
			StringBuffer replyBody = new StringBuffer(4096);
			String body;
			// The helper fills replyBody and returns true when it found a text body; otherwise the
			// buffer holds HTML that is turned into text. Text bodies are wrapped at 100
			// characters with CRLF.
			if (JavaMailWrapper.getBodyAsTextOnlyIfPossible(aMimeMessage, replyBody)) {
				body = TGlob.wrapLongLines(replyBody.toString(), 100, "\r\n");
			} else {
				try {
					body = TGlob.htmlToText(replyBody.toString());
				} catch(Exception ex) {
					LoggingFW.log(40000, this, "Unable to convert HTML to text. File name = "+replyParams.getFileName(), ex);
					// If the HTML conversion fails, the body becomes one space so the quoting
					// below still runs and the failure is logged.
					body = " ";
				}
			}
			// Each line is quoted with "> " in the reused buffer, and two blank lines go on top
			// for the answer; "Hi\nThanks" becomes "\r\n\r\n> Hi\r\n> Thanks\r\n".
			if (body != null && body.length() > 0) {
				LineNumberReader reader = new LineNumberReader(new StringReader(body));
				replyBody.setLength(0);
				while(true) {
					String oneLine = reader.readLine();
			           if (oneLine == null) {
			        	   break;
			           }
			           replyBody.append("> ").append(oneLine).append("\r\n");
				}
				body = "\r\n\r\n" + replyBody.toString();
			}
			// Always-on templates are put in front of the quoted text one by one, so the last
			// template in the list ends up at the very top.
			List templates = TemplateManager.getInstance().getTemplatesThatAreAlwaysOn(profile);
			for(int i=0;i<templates.size();i++){
				MessageTemplate oneT = (MessageTemplate) templates.get(i);
				body = oneT.getFormattedText(replyParams.getTo(),replyParams.getTicketNo()) + "\r\n" + body;
			}

			replyParams.setBody(body);
			replyParams.setFrom(ProfileManager.getInstance().fetchProfile(profile).getSenderMail());
			// The ticket status filter in use for the list goes to the form as the reply's current
			// status.
			replyParams.writeToHttpRequest(request, profile, selectedTicketStatus);
			dispatchToJSP("/SendMail.jsp");
		} catch(FileNotFoundException ex) {
			displayError("Invalid file name specified. Cannot send a reply message. " + ex.getMessage());
			LoggingFW.log(40000, this, ex.getMessage(), ex);
		} catch(IOException ex){
			LoggingFW.log(40000, this, ex.getMessage(), ex);
		}
		
	}

	/**
	 * Rebuilds the reply form for the message file stored in the session
	 */
	private void composeReplyForSpellCheck() {
		// Rebuilds the reply form after a spell-check restart, using the message file name kept in
		// the session by sendReply; the To field is the HTML-escaped From header of that file,
		// with an empty string if the header cannot be read.
		String fileName =(String) request.getSession().getAttribute("fileName");
		TokenHolder tk =new TokenHolder(fileName,"|");
		tk.getTokenAt(1);
		String rfc822data;
		try {
			// The file is read as text from the mailbox folder and parsed again, because the reply
			// form is rebuilt from the stored message.
			rfc822data = TGlob.getFileContents(MessagingEngine.getInstance().getCompletePathWithProfile(profile, fileName));		
		    JavaMailWrapper jmWrapper = new JavaMailWrapper();
		    MimeMessage aMimeMessage = jmWrapper.createMimeMessage(rfc822data);
			try {
				request.setAttribute("To", TGlob.fixHtmlString(aMimeMessage.getHeader("From", null)));
			} catch (MessagingException ex1) {
				request.setAttribute("To", "");
			}
			request.setAttribute("From", ProfileManager.getInstance().fetchProfile(profile).getSenderMail());
			request.setAttribute("OldBody", "");
			request.setAttribute("fileName", fileName);
			dispatchToJSP("/SendMail.jsp");
		} catch(FileNotFoundException ex) {
			displayError("Invalid file name specified. Cannot send a reply message. " + ex.getMessage());
			LoggingFW.log(40000, this, ex.getMessage(), ex);
		} catch(IOException ex){
			LoggingFW.log(40000, this, ex.getMessage(), ex);
		}
	}

	/**
	 * Displays a confirmation before actually restarting
	 */
	private void confirmRestart() {
		// The Yes link uses the "restart" operation, which processRequest allows only for the
		// administrator; No goes back to the main menu.
		request.setAttribute("Message", "Are you sure you want to restart?");
		request.setAttribute("Title", "Restart Confirmation");
		request.setAttribute("YesLink", "FrontController?operation=restart");
		request.setAttribute("NoLink", "FrontController?operation=16");
		dispatchToJSP("/YesNo.jsp");
	}

	/**
	 * Builds the HTML summary of a rule's actions, one line per action ending in <br>. Example:
	 * status "delete", user "amy", profile "" gives "Delete Message<br>Assign To Amy Lee<br>"; a
	 * status of "2" gives "Change status to 2<br>", and other status values add nothing.
	 */
	private String constructActionDescription(String user, String status,String profile) {
		StringBuffer actionDescription = new StringBuffer(10);
		if (status.equals("delete")) {
			actionDescription.append("Delete Message<br>");
		} else if (status.equals("2")) {
			actionDescription.append("Change status to "+status+"<br>");
		}
		if (!user.equals("")) {
			// The name is looked up from the userDrop request parameter, the same value callers
			// pass as user.
			UserProfile uProf	=	UserProfileManager.getInstance().fetchProfile(request.getParameter("userDrop"));
			String name			=	uProf.getFirstName() + " " + uProf.getLastName();
			actionDescription.append("Assign To "+name+"<br>");
		}

		if (!profile.equals("")) {
			// The mailbox is shown by its name, which getProfilename looks up from the id.
			String profileName = ProfileManager.getInstance().getProfilename(profile);
			actionDescription.append("Change Profile To "+profileName+"<br>");
		}
		return actionDescription.toString();
	}

	/**
	 * The mailbox folder path comes from MessagingEngine with an empty file name; mkdir creates
	 * only the last directory level and returns false if it already exists.
	 */
	private boolean createProfileEMailFolder(String profileId) {
		File f = new File(MessagingEngine.getInstance().getCompletePathWithProfile(profileId, ""));
		return f.mkdir();
	}

	/**
	 * Same as the mail folder, for the mailbox's search-index directory.
	 */
	private boolean createProfileIndexFolder(String profileId) {
		File f =new File(CreateIndex.getCompleteIndexPath(profileId));
		return f.mkdir();
	}

	/**
	 * Removes a template by its friendly name and saves all templates; a missing fname gives an
	 * error page and no change.
	 */
	private void deleteTemplates() {
		String friendlyName = request.getParameter("fname");
		if (friendlyName == null) {
			displayError("Insufficient input.");
			return;
		}
		TemplateManager.getInstance().removeTemplate(friendlyName);
		TemplateManager.getInstance().saveAll();
		dispatchToJSP("/ManageTemplates.jsp");
	}

	/**
	 * Deletes every ticket in the comma-separated tno list from the current mailbox, then rebuilds
	 * the list at the current page; the perf markers time both steps together.
	 */
	private void deleteTicket() {
		LoggingFW.perf(1, "Deleting Ticket", "Started");
		TokenHolder tokens = new TokenHolder(request.getParameter("tno"),",");
		if (tokens.getTokenCount() != 0) {
			for(int i=0;i<tokens.getTokenCount();i++) {
				MessagingEngine.getInstance().deleteTicket(tokens.getTokenAt(i), profile);
			}
		}
		displayMessagesForAProfilePage(currentPageNumber);
		LoggingFW.perf(0, "Deleting Ticket", "End");
	}

	/**
	 * Handles the numeric operations that processRequest's chain does not match: some cases
	 * forward to a JSP and return at once, the others create a WorkerHandler bound to this worker.
	 * Example: "87" creates DisplayNewReminderForm.
	 */
	private void dispatchToHandler(int oppNum) {
		WorkerHandler handler = null;
		switch (oppNum) {
			case 79:
				dispatchToJSP("/MainWizardHome.jsp");
				return;
			case 80:
				dispatchToJSP("/WizardAdminPassword.jsp");
				return;
			case 81:
				handler = new AdminPasswordHandler(this);
				break;
			case 82:
				handler = new AddNewProfileHandler(this);
				break;
			case 83:
				dispatchToJSP("/WizardProfilePage1.jsp");
				return;
			case 84:
				handler = new AddNewUserHandler(this);
				break;
			case 85:
				dispatchToJSP("/WizardUserPage1.jsp");
				return;
			case 86:
				dispatchToJSP("/Login.jsp");
				return;
			case 87:
				handler = new DisplayNewReminderForm(this);
				break;
			case 88:
				handler = new SaveNewReminderHandler(this);
				break;
			case 89:
				handler = new SnoozeConfirmation(this);
				break;
			case 90:
				handler = new SnoozeSaver(this);
				break;
			case 91:
				// Switches the message engine from the file system to the file manager and then
				// shows the menu without creating a handler.
				MessagingEngine.getInstance().switchFromFileSystemToFileManager();
				displayMainMenu();
				return;
			default:
				handler = null;
				break;
		}
		// A number with no case here is logged and shown as an invalid operation.
		if (handler == null) {
			LoggingFW.log(30000, this, "No operation defined for "+oppNum);
			displayError("Invalid operation");
		} else {
			// Only a false result from handle() leads to the main menu; on true no page is
			// forwarded here.
			if (handler.handle()== false) {
				displayMainMenu();
			}
		}
	}

	/**
	 * Displays about MJ Page
	 */
	private void displayAbout() {
		// Copies the license details from Chaprasi into the short attribute names cn, sn, nu, pe
		// and se that AboutMJ.jsp reads.
		Chaprasi chap = new Chaprasi();
		request.setAttribute("cn",chap.getCompanyName());
		request.setAttribute("sn",chap.getNumber());
		request.setAttribute("nu",chap.getNumUsers());
		request.setAttribute("pe",(chap.getExpirationDate()));
		request.setAttribute("se",(chap.getSupportExpiration()));
		dispatchToJSP("/AboutMJ.jsp");
	}

	/**
	 * Display license entry form page
	 */
	private void displayLicForm() {
		dispatchToJSP("/LicInput.jsp");
	}

	/**
	 * Displays the main menu
	 */
	public void displayMainMenu() {
		// Only the admin type gets AdminMenu.jsp; every other type, including no user, gets
		// MainMenu.jsp with the user id.
		if (currentUserType == USERTYPE_ADMIN) {
			dispatchToJSP("/AdminMenu.jsp");
		} else {
			request.setAttribute("uid", currentUser);
			dispatchToJSP("/MainMenu.jsp");
		}
	}

	/**
	 * Displays a message on the screen with "Next" button. This is used to indicate some
	 * operation just completed with a success/failure and to notify the user
	 * @param title
	 * @param message
	 * @param nextLink
	 */
	private void displayMessage(String title, String message, String nextLink) {
		// Callers pass null as nextLink when the message needs no further step.
		request.setAttribute("Title", title);
		request.setAttribute("Message", message);
		request.setAttribute("NextLink", nextLink);
		dispatchToJSP("/MessageBox.jsp");
	}

	/**
	 * When modifyTicketStatus is true, the status and date filters are taken from searchStatus and
	 * dateRange; a missing value and the text "null" both count as unset and give status 32767
	 * (any status) and date "0". sendReply passes false to keep the filters already in use.
	 */
	private void displayMessagesForAProfile(int pageNo, boolean modifyTicketStatus) {
		if (modifyTicketStatus) {
			if (request.getParameter("searchStatus") == null || request.getParameter("searchStatus").equals("null")) {
				selectedTicketStatus = "32767";
			} else {
				selectedTicketStatus = request.getParameter("searchStatus");
			}
			if(request.getParameter("dateRange") == null || request.getParameter("dateRange").equals("null")){
				selectedDateFilter = "0";
			} else {
				selectedDateFilter = request.getParameter("dateRange"); 
			}
		}
		displayMessagesForAProfilePage(pageNo);
	}
	
	/**
	 * Rebuilds allMessages for the current mailbox from the status, tier, age and ticket-number
	 * filters, sorts it and shows the requested page; every change to tickets ends here so the
	 * list matches the new state.
	 */
	private void displayMessagesForAProfilePage(int pageNo) {
		// With nothing chosen yet the list starts at status 1 and no date limit.
		if (selectedTicketStatus == null) {
			selectedTicketStatus = "1";
		}
		if (selectedDateFilter == null) {
			selectedDateFilter = "0";
		}
		// selectedTicketStatus must hold a number, because it is parsed here on every call.
		int status = Integer.parseInt(selectedTicketStatus);
		String ticketNo = request.getParameter("ticketNo");
		String tier		= request.getParameter("tier");
		int daysOld;
		// Without a tier parameter the tier saved in the session at login is used; "0" means every
		// tier.
		if (tier == null) {
			tier = (String) request.getSession().getAttribute("defaultTier");
		}
		// The age limit in days comes from the dateRange parameter of this request, not from
		// selectedDateFilter, so a paging request without dateRange uses 0 and shows tickets of
		// any age.
		if (request.getParameter("dateRange")== null) {
			daysOld =0;
		} else {
			daysOld = Integer.parseInt(request.getParameter("dateRange"));
		}
		// With no mailbox chosen yet, the user's first permitted mailbox is used.
		if (profile ==  null) {
			profile =  UserProfileManager.getInstance().fetchProfile(currentUser).getPermissions(0);   
		}
		
		// A new list replaces the old one on each call, so sorting and paging work on the latest
		// result.
		allMessages =  new ArrayList(500);
		if (ticketNo == null || ticketNo.trim().length()  <=  0) {
			// A ticketNo parameter skips all filters and shows just that ticket.
			String[] allTickets = MessageStatusManager.getInstance().getAllKeys(profile);
			// 32767 selects tickets of any status
			if (status != 32767) {
				// Ticket numbers whose status record cannot be found are skipped.
				for (int i =  0;i < allTickets.length;i++ ) {
					StatusHolder holder = MessageStatusManager.getInstance().getTicketInfoByNumber(allTickets[i], profile);
					if (holder == null) {
						continue;
					}
					// A ticket matches when it has every bit of the selected status; with status
					// 1, a ticket with status 5 (1 and 4) passes because 1 & 5 = 1, and a ticket
					// with status 4 fails because 1 & 4 = 0.
					if ((status & holder.getStatus()) ==  status) {
						if (satisfyDayFilter(holder,daysOld) == true) {
							if (tier.equals("0")) {
								allMessages.add(holder);
							}else if (holder.getTier() ==  Integer.parseInt(tier)) {
								allMessages.add(holder);
							}
						}
					}
				}
			} else {
				// For the any-status value only the age and tier filters are applied.
				for (int i =  0;i < allTickets.length;i++ ) {
					StatusHolder holder = MessageStatusManager.getInstance().getTicketInfoByNumber(allTickets[i], profile);
					if (holder == null) {
						continue;
					}
					if (satisfyDayFilter(holder,daysOld) == true) {
						if (tier.equals("0")) {
							allMessages.add(holder);
						}else if (holder.getTier() ==  Integer.parseInt(tier)) {
							allMessages.add(holder);
						}
					}
				}
			}
		} else {
			allMessages.add(MessageStatusManager.getInstance().getTicketInfoByNumber(ticketNo, profile));
		}
		if (status == MessagingEngine.MS_OPEN) {
			allMessages.size();
		}
		// Sorted by StatusHolder's natural order; operation 43 can sort again with another
		// comparator.
		Collections.sort(allMessages);
		// prevStatus and datefilter let the JSP keep the filter controls as they were.
		request.setAttribute("prevStatus", String.valueOf(status));
		request.setAttribute("datefilter", selectedDateFilter);
		displayTicketPage(pageNo);
	}

	/**
	 * Display all the messages For a one ticket
	 */
	public void displayMessagesForOneTicket(String ticketNumber) {
		// The engine puts each inline image of the ticket into attachedImages by file name;
		// writeRawImageBytes (operation 32) serves them later, so the table is cleared first to
		// drop the images of the previous ticket.
		attachedImages.clear();
		EmailMessage[] eMessages;
		eMessages = MessagingEngine.getInstance().showMailDetailForATicket(profile,ticketNumber,attachedImages);
		// The page needs at least a first message; a null array or null first entry leads to the
		// error text about files removed from disk.
		if (eMessages !=  null && eMessages[0] !=  null) {
			eMessages[0].getFormattedText();
			request.setAttribute("TrackId",ticketNumber);
			request.setAttribute("MessageArray",eMessages);
			request.setAttribute("ProfileName",ProfileManager.getInstance().fetchProfile(profile).getProfileDesc());
			request.setAttribute("ProfileId",profile);
			dispatchToJSP("/ViewProfileMails.jsp");
		} else {
			displayError("<h3>Error</h3><p>No messages were found for this ticket number. " +
					"This happens when the emails for this ticket are manually deleted from the disk." +
					"<br><br>");
		}
	}

	private void displayMessagesForOneTicket() {
		// The ticket number comes from the trackid parameter, or else from a ticketNo request
		// attribute set earlier in the same request, and is remembered as the last ticket shown.
		String ticketNo = request.getParameter("trackid");
		if (ticketNo ==  null) {
			ticketNo =(String) request.getAttribute("ticketNo");
		}
		lastDisplayedTicketNumber = ticketNo;
		displayMessagesForOneTicket(ticketNo);
	}

	/**
	 * A valid page parameter becomes the new current page; a missing or non-numeric one leaves the
	 * previous page, and displayTicketPage brings it back into range.
	 */
	private void displayPageNo() {
		int pageNo =1;
		try {
			if (request.getParameter("page") !=null) {
				pageNo = Integer.parseInt(request.getParameter("page"));
				currentPageNumber = pageNo;
			}
		} catch(NumberFormatException ex) {}
		displayTicketPage(currentPageNumber);
	}

	/**
	 * Same as displayPageNo, for the search results and their own page number.
	 */
	private void displayPageNoSearching() {
		int pageNo =1;
		try {
			if (request.getParameter("page") !=null) {
				pageNo = Integer.parseInt(request.getParameter("page"));
				currentPageNumberForSearch = pageNo;
			}
		} catch(NumberFormatException ex) {}
		displaySearchPage(currentPageNumberForSearch);
	}

	/**
	 * Shows one page of the search results; allSearchMessages must have been filled by a search
	 * first.
	 */
	private void displaySearchPage(int pageNo) {
		int recordsPerPage = MailJunctionConfig.getInstance().getRecordsPerPage();
		// totalPages is the last page index, counting from zero: 25 results at 10 per page give
		// (25-1)/10 = 2, so pages 0 to 2; an empty list gives 0.
		int totalPages =Math.max(allSearchMessages.size() - 1, 0)/recordsPerPage;
		if (pageNo > totalPages) {
			pageNo = totalPages;
		}
		if (pageNo < 0) {
			pageNo = 0;
		}
		request.setAttribute("AllMessages", allSearchMessages);
		request.setAttribute("PageNumber", "" + pageNo);
		request.setAttribute("TotalPages", "" + totalPages);
		request.setAttribute("RecordsPerPage", "" + recordsPerPage);
		request.setAttribute("StartRecord", "" + (pageNo * recordsPerPage));
		// The last page ends at the list size; with 25 results, page 2 starts at 20 and (2+1)*10 =
		// 30 is past the end, so EndRecord is 25.
		if ((pageNo + 1) * recordsPerPage > allSearchMessages.size()) {
			request.setAttribute("EndRecord", "" + allSearchMessages.size());
		} else {
			request.setAttribute("EndRecord", "" + ((pageNo + 1) * recordsPerPage));
		}
		// forwardParams comes from the base Worker and runs before the mailbox attributes are
		// added.
		forwardParams();
		request.setAttribute("profile",profile);
		request.setAttribute("profileName",ProfileManager.getInstance().fetchProfile(profile).getProfileDesc());
		dispatchToJSP("/IndexSearchResults.jsp");
	}

	/**
	 * Displays the Server configuration jsp
	 */
	private void displayServerConfig() {
		// Numbers are turned into strings, and the two boolean settings into "checked" or "" to
		// preset the form's checkboxes.
		request.setAttribute("webPort",		"" + MailJunctionConfig.getInstance().getWebServerPort());
		request.setAttribute("smtpServer",		MailJunctionConfig.getInstance().getSmtpServer());
		request.setAttribute("smtpUser",		MailJunctionConfig.getInstance().getSmtpServerUser());
		request.setAttribute("smtpPassword",	MailJunctionConfig.getInstance().getSmtpServerPassword());
		request.setAttribute("recPerPage",		"" + MailJunctionConfig.getInstance().getRecordsPerPage());
		request.setAttribute("assignEmail",		"" + MailJunctionConfig.getInstance().getAssignEmail());
		request.setAttribute("archiveDays",    	"" + MailJunctionConfig.getInstance().getArchiveDays());
		request.setAttribute("autoUpdate",		MailJunctionConfig.getInstance().getAutoUpdate()? "checked": "");
		request.setAttribute("adminEmail", 		MailJunctionConfig.getInstance().getAdminEmail());
		request.setAttribute("sendStatusReport", MailJunctionConfig.getInstance().getEmailStatusNotification()? "checked": "");
		dispatchToJSP("/ServerConfig.jsp");
	}

	private void displayTemplates() {
		dispatchToJSP("/ManageTemplates.jsp");

	}

	/**
	 * Shows one page of allMessages with the same index rules as displaySearchPage, and also sends
	 * the current filters so the list page keeps them.
	 */
	private void displayTicketPage(int pageNo) {
		int recordsPerPage =MailJunctionConfig.getInstance().getRecordsPerPage();
		// Before any list has been built on this worker there is nothing to page, so the main menu
		// is shown.
		if (allMessages ==null) {
			displayMainMenu();
			return;
		}
		int totalPages = Math.max(allMessages.size() - 1, 0)/recordsPerPage;
		if (pageNo > totalPages) {
			pageNo = totalPages;
		}
		if (pageNo < 0) {
			pageNo = 0;
		}
		request.setAttribute("AllMessages", allMessages);
		request.setAttribute("PageNumber", ""+pageNo);
		request.setAttribute("TotalPages", ""+totalPages);
		request.setAttribute("RecordsPerPage", ""+recordsPerPage);
		request.setAttribute("StartRecord", ""+(pageNo * recordsPerPage));
		if ((pageNo + 1) * recordsPerPage > allMessages.size())
			request.setAttribute("EndRecord", ""+allMessages.size());
		else
			request.setAttribute("EndRecord", ""+((pageNo + 1)*recordsPerPage));
		// With no mailbox chosen, the id "1" is used for the name lookup.
		if(profile == null){
			profile = "1";
		}
		forwardParams();		
		request.setAttribute("profile",profile);
		request.setAttribute("profileName",ProfileManager.getInstance().fetchProfile(profile).getProfileDesc());
		request.setAttribute("searchStatus",selectedTicketStatus);
		request.setAttribute("datefilter",selectedDateFilter);
		dispatchToJSP("/ViewTracks.jsp");
	}

	/**
	 * Takes the named attachment out of a stored message of the current mailbox and writes it
	 * straight to the response as a download instead of forwarding to a JSP.
	 */
	private void downloadAttachment() {	
		String fileName		= request.getParameter("attName");
		String emailFile	= request.getParameter("fileName");
		byte[] fileContents;
		try {
			fileContents = MessagingEngine.getInstance().getAttachmentBytes(profile,emailFile,fileName);
			// Errors are handled before any header is set, so the error page can still be sent.
			if (fileContents == null) {
				displayError("Unable to fetch the downloaded file due to an internal error");
				return;
			}
		} catch (VelroniaException ex) {
			displayError("Unable to extract file from email message. Details: " + ex.getMessage());
			return;
		}
	    // The headers must come before the bytes are written, since writing starts the response;
	    // the Content-Length equals the array length.
	    response.setHeader("Content-Disposition" ,"attachment; filename=" + fileName);
	    response.setHeader("Content-Length", "" + fileContents.length);
	    response.setHeader("Content-Type", "application/octet-stream; name=" + fileName);
	    try {
			response.getOutputStream().write(fileContents);	    	
	    } catch(IOException ioe) {
	    	displayError("Internal server error: " + ioe.getMessage());
	    }
	}

	/**
	 * Starts the update in a background thread and returns the status page at once; while a
	 * download is already running, a new request only gets the status page, so no second download
	 * starts.
	 */
	private void downloadUpdates() {
		if (AutoUpdateStatus.getInstance().getStatus() == AutoUpdateStatus.DOWNLOADING) {
			dispatchToJSP("/DisplayUpdateStatus.jsp");
			return;
		}
		Runnable task = new Runnable() {
			public void run() {
				try{
					VersionManager vMan = new VersionManager();
					LoggingFW.log(20000, this, "Downloading new files");
					vMan.isUpdateRequired(null);
					// Progress goes to the shared AutoUpdateStatus, which DisplayUpdateStatus.jsp
					// can report.
					vMan.downloadRequiredResourcesST(AutoUpdateStatus.getInstance(),false);
					LoggingFW.log(20000, this, "Restarting rules engine after update");
					// After the files arrive, the same restart path as the "restart" operation is
					// used, and it ends the JVM; any failure is only logged.
					restartServer(false);
				}catch(Exception e){
					LoggingFW.log(40000, this, e.getMessage(), e);
				}
			}
		};
		new Thread(task).start();
		dispatchToJSP("/DisplayUpdateStatus.jsp");
	}

	/**
	 * Sets up the template edit page
	 */
	private void editTemplates() {
		// Loads the named template into NewTemplate.jsp so saveTemplates can later update it in
		// place.
		String friendlyName = request.getParameter("fname");
		if (friendlyName == null) {
			displayError("Insufficient input.");
			return;
		}
		request.setAttribute("TheTemplate", TemplateManager.getInstance().fetchTemplate(friendlyName));
		dispatchToJSP("/NewTemplate.jsp");
	}

	/**
	 * Copies a mailbox's settings into lowercase attributes for NewProfile.jsp; the notification
	 * flag is sent as the text "true" or "false".
	 */
	private void fillProfileInfo() {
		Profile eProf = ProfileManager.getInstance().fetchProfile(request.getParameter("profileId"));
		request.setAttribute("profileid",			eProf.getProfileId());
		request.setAttribute("profiledesc",			eProf.getProfileDesc());
		request.setAttribute("hostname",			eProf.getHostName());
		request.setAttribute("uid",					eProf.getUid());
		request.setAttribute("pwd",					eProf.getPwd());
		request.setAttribute("servertype",			eProf.getServerType());
		request.setAttribute("sendermail",			eProf.getSenderMail());
		request.setAttribute("adminEmail", 			eProf.getAdminEmail());
		request.setAttribute("emailStatusCount", 	String.valueOf(eProf.getEmailStatusNotification()));
		dispatchToJSP("/NewProfile.jsp?operation=6");
	}

	/**
	 * Loads one rule and sends its values and its profile, type and id to NewFilter.jsp, so saving
	 * the form (operation 70) finds the existing rule and takes the update path.
	 */
	private void fillRuleInfo() {
		String profileId 	= request.getParameter("profileId");
		int ruleType 		= Integer.parseInt(request.getParameter("ruleType"));
		int ruleId 			= Integer.parseInt(request.getParameter("ruleId"));
		RuleData oneRec    	= RuleManager.getInstance().getOneRule(profileId, ruleType, ruleId);
		request.setAttribute("searchFor",oneRec.getSearchFor());
		request.setAttribute("matchCase",oneRec.getFormattedMatchCase());
		request.setAttribute("userVal",oneRec.getAssignUser());
		request.setAttribute("profileVal",oneRec.getChangeProfile());
		request.setAttribute("statusVal",oneRec.getChangeStatus());
		request.setAttribute("ruleId", String.valueOf(ruleId));
		request.setAttribute("profileId", profileId);
		request.setAttribute("ruleType", String.valueOf(ruleType));		
		dispatchToJSP("/NewFilter.jsp");
	}

	/**
	 * Fills NoJSNewUser.jsp with a user's fields; the user's permissions are stored as mailbox ids
	 * and are shown as mailbox names.
	 */
	private void fillUserProfileInfo() {
		UserProfile eProf =UserProfileManager.getInstance().fetchProfile(request.getParameter("uid"));
		request.setAttribute("firstname",eProf.getFirstName());
		request.setAttribute("lastname",eProf.getLastName());
		request.setAttribute("email",eProf.getEmail());
		request.setAttribute("uid",eProf.getUid());
		request.setAttribute("pwd",eProf.getPwd());
		request.setAttribute("alevel",String.valueOf(eProf.getAccessLevel()));
		request.setAttribute("tier",String.valueOf(eProf.getTier()));
		request.setAttribute("emailHost",eProf.getEmailHost());
		Vector v = eProf.getPermissions();
		String[] perm =new String[v.size()];
		Enumeration enumeration = v.elements();
		int i =0;
		// Ids with no matching mailbox are skipped without moving the index, so the array keeps
		// empty slots at the end; ids A, missing, C give [A's name, C's name, null].
		while(enumeration.hasMoreElements()) {
			Profile oneProfile = ProfileManager.getInstance().fetchProfile((String) enumeration.nextElement());
			if (oneProfile == null) {
				continue;
			}
			perm[i] = oneProfile.getProfileDesc();
			i++;
		}
		request.setAttribute("permission",perm);
		dispatchToJSP("/NoJSNewUser.jsp?uid=" +request.getParameter("uid") +"&action="+request.getParameter("action"));
	}

	/**
	 * An empty uid means a new user and shows the blank form; otherwise it does the same as
	 * fillUserProfileInfo but forwards to NewUser.jsp.
	 */
	private void fillUserProfileInfoJS() {
		if (! request.getParameter("uid").equals("")) {
			UserProfile eProf = UserProfileManager.getInstance().fetchProfile(request.getParameter("uid"));
			request.setAttribute("firstname",eProf.getFirstName());
			request.setAttribute("lastname",eProf.getLastName());
			request.setAttribute("email",eProf.getEmail());
			request.setAttribute("uid",eProf.getUid());
			request.setAttribute("pwd",eProf.getPwd());
			request.setAttribute("alevel",String.valueOf(eProf.getAccessLevel()));
			request.setAttribute("tier",String.valueOf(eProf.getTier()));
			request.setAttribute("emailHost",eProf.getEmailHost());
			Vector v = eProf.getPermissions();
			String[] perm =new String[v.size()];
			Enumeration enumeration = v.elements();
			int i =0;
			while(enumeration.hasMoreElements()) {
				Profile oneProfile = ProfileManager.getInstance().fetchProfile((String) enumeration.nextElement());
				if (oneProfile == null) {
					continue;
				}
				perm[i] = oneProfile.getProfileDesc();
				i++;
			}
			request.setAttribute("permission",perm);
			dispatchToJSP("/NewUser.jsp?uid=" +request.getParameter("uid") +"&action="+request.getParameter("action"));
		} else {
			dispatchToJSP("/NewUser.jsp");
		}
	}
	
	/**
	 * Public accessors for the handler classes, which get this worker when they are created.
	 */
	public String getCurrentProfileId() {
		return profile;
	}
	
	/**
	 * Looks the user up again on each call, so recent changes to the profile are seen.
	 */
	public UserProfile getCurrentUser() {
		return UserProfileManager.getInstance().fetchProfile(currentUser);
	}
	
	public String getLastDisplayedTicketNumber() {
		return lastDisplayedTicketNumber;
	}

	private void makeSpecialLogin() {
		currentUser		= request.getParameter("emailUser");
		profile			= request.getParameter("profileId");
		String emailHost	= request.getParameter("emailHost");
		String tier		= request.getParameter("tier");
		String trackid		= request.getParameter("trackId");
		String countMail	= request.getParameter("countMail");
		String operation	= request.getParameter("operation");
		currentUserType = USERTYPE_PUBLIC;
		request.getSession().setAttribute("UserType", "Public");
		request.getSession().setAttribute("defaultTier", String.valueOf(UserProfileManager.getInstance().fetchProfile(currentUser).getTier()));
		String url ="http://" + emailHost + "/MailJunction/FrontController?operation=" + operation + "&countmail=" + countMail + "&tier=" + tier + "&trackid=" + trackid;
		url ="FrontController?operation=" + operation + "&countmail=" + countMail + "&tier=" + tier + "&trackid=" + trackid;
		try {
			response.sendRedirect(url);
		} catch (IOException ex) {
			LoggingFW.log(40000, this, "Unable to redirect to url" + url + ex.getMessage());
		}
	}

	/**
	 * Runs the scheduled mail task at once, inside this request, before showing the menu.
	 */
	private void manualCheck() {
		MessagingEngine.getInstance().runScheduledTask(false);
		displayMainMenu();
	}

	/**
	 * Closes every ticket in tno: it records the time and the closing user and then sets the
	 * status to exactly MS_CLOSED, so other status bits are not kept.
	 */
	private void markTicketAsClose() {
		TokenHolder tokens				= new TokenHolder(request.getParameter("tno"),",");
		if(tokens.getTokenCount() !=  0){
			for(int i=0;i<tokens.getTokenCount();i++){
				MessageStatusManager.getInstance().getTicketInfoByNumber(tokens.getTokenAt(i), profile).getStatus();
				MessageStatusManager.getInstance().getTicketInfoByNumber(tokens.getTokenAt(i), profile);
				MessageStatusManager.getInstance().addClosingDate(tokens.getTokenAt(i), System.currentTimeMillis(), profile);
				MessageStatusManager.getInstance().addClosingUserName(tokens.getTokenAt(i),currentUser, profile);
				MessageStatusManager.getInstance().updateMessageStatus(tokens.getTokenAt(i), MessagingEngine.MS_CLOSED, profile);
			}
		}
		displayMessagesForAProfilePage(currentPageNumber);
	}

	/**
	 * Joins the ticked ticket numbers into one comma list and acts on the label of the submit
	 * button; ["7","9"] becomes "7,9", and "Delete Ticket" then asks with a Yes link to operation
	 * 24 with tno=7,9.
	 */
	private void performActionOnTickets() {
		String action = request.getParameter("submitBtn");
		if (request.getParameterValues("actType") !=  null) {
			String[] tickets 			= request.getParameterValues("actType");
			StringBuffer ticketColl 	= new StringBuffer(100);
			for( int i=0;i<tickets.length;i++){
				ticketColl.append(tickets[i]);
				// A comma goes between items but not after the last one, so TokenHolder sees no
				// empty token.
				if(i   != tickets.length-1){
					ticketColl.append(",");
				} 
			}
			if (action.equals("Change Status")) {
				request.setAttribute("tno", ticketColl.toString());
				dispatchToJSP("/ChangeStatus.jsp");
				return;
			}
			if (action.equals("Delete Ticket")) {
				ask("Confirmation!","Are you sure you want to delete this ticket? This will permanently remove ALL messages for this ticket.",
						"FrontController?operation=24&tno="+ticketColl.toString(),"FrontController?operation=18&searchStatus="+selectedTicketStatus);
				return;
			}
			if (action.equals("Close Ticket")) {
				ask("Confirmation!","Are you sure you want to close this ticket?",
						"FrontController?operation=23&tno="+ticketColl.toString(),"FrontController?operation=18");
				return;
			}
			if (action.equals("Change Tier")) {
				request.setAttribute("tno", ticketColl.toString());
				dispatchToJSP("/ChangeTier.jsp");
				return;
			}
			// Assignment needs no confirmation page and takes the ticket array as it is.
			if(action.equals("AssignUser")) {	
				assignUsersToTicket(tickets);
				return;
			}
		} else {
			// With no ticket ticked, the list page is shown again with the current status filter.
			request.setAttribute("searchStatus", selectedTicketStatus);
			dispatchToJSP("/ViewTracks.jsp");
		}
	}

	/**
	 * Dispatches the request according to the value of the operation parameter
	 */
	public void processRequest() {
		// The base class reads the request and sets the operation field that every check below
		// reads.
		super.processRequest();

		// License entry is handled before the license check, so a missing or expired license can
		// still be entered.
		if (operation.equals("al")) {
			saveLicInfo();
			return;
		} 
		
		// With no valid license, every other operation goes to the license form.
		if (checkLicense() == false) {
			licenseMissing = true;
			dispatchToJSP("/LicInput.jsp");
			return;
		}
		
		// Stopping and restarting need the admin type; both are checked before the login and
		// kick-out checks below.
		if ((operation.equals("terminate") || operation.equals("restart")) && currentUserType != USERTYPE_ADMIN) {
			displayError("You must be logged in as administrator to stop or restart the server");
			return;
		}

		if(operation.equals("terminate")){
			terminateServer();
			return;
		}

		if(operation.equals("restart")){
			restartEngine();
			return;
		}
		
		// Asks the JVM for garbage collection; no page is forwarded.
		if (operation.equals("gc")) {
			System.gc();
			return;
		}
		
		// rl and snooze come from links in emails; when nobody is logged in, the encoded u
		// parameter is decoded to a user id and that user is logged in without a password.
		if (operation.equals("rl") || operation.equals("snooze")) {
			if (currentUserType == USERTYPE_NOUSER) {
				String uid = TGlob.unGarber(request.getParameter("u"));
				if (UserProfileManager.getInstance().fetchProfile(uid) == null) {
					displayError("Your account has either been disabled or does not exist on the server." +
							" Contact your administrator.");
					return;
				}
				automaticallyLogAUser(uid);
			}
			// Both are renamed to ordinary operations, 15 to show the ticket and 89 for the snooze
			// handler, and the mailbox comes from p, so the chain below handles them.
			if (operation.equals("rl")) {
				operation = "15";
			} else if (operation.equals("snooze")) {
				operation = "89";
			}
			profile = request.getParameter("p");
		}
		
		// A session that the enforcer marks as taken over by another login is ended here, after
		// any link login above.
		if (SingleSignOnEnforcer.getInstance().isKickedOut(request.getSession().getId())) {
			//Kickout!
			request.getSession().invalidate();
			dispatchToJSP("/Login.jsp");
			return;
		}

		// Operation 0 is the entry page and 1 the login form submit; both must run before the
		// login check below.
		if(operation.equals("0")){
			if (currentUserType == USERTYPE_NOUSER) {
				dispatchToJSP("/Login.jsp");
			} else {
				displayMainMenu();
			}
			return;
		} else if(operation.equals("1")){
			authenticateUser();
			return;
		}

		// Everything past this point needs a logged-in user.
		if(currentUserType == USERTYPE_NOUSER){
			dispatchToJSP("/Login.jsp");
			return;
		}

		// These operations change users or mailboxes or belong to the setup wizard, and need the
		// admin type.
		if (currentUserType != USERTYPE_ADMIN && (operation.equals("4.1") || operation.equals("8") || operation.equals("33")
				|| operation.equals("35") || operation.equals("81") || operation.equals("82") || operation.equals("84"))) {
			displayError("You must be logged in as administrator to change users and mailboxes");
			return;
		}

		if(operation.equals("3")){
			dispatchToJSP("/ProfileManager.jsp");
		} else if(operation.equals("4")){
			dispatchToJSP("/NoJSNewUser.jsp");
		} else if(operation.equals("4.1")){
			// A known uid means edit and an unknown one means create, which first checks the form.
			if (UserProfileManager.getInstance().checkProfile(request.getParameter("uid"))) {
				UserProfile uProf =UserProfileManager.getInstance().fetchProfile(request.getParameter("uid"));
				updateProfile(uProf);
			} else {
				if(validateUserProfile()){
						addProfile();
				}
			}
		} else if(operation.equals("4.2")){
			UserProfileManager.getInstance().saveProfiles();
			displayMessage("Record Saved","Operation Successful",null);
		} else if(operation.equals("4.3")){
			fillUserProfileInfoJS();
		}else if(operation.equals("5")){
			if(request.getParameter("action").equals("delete")){
				ask("Confirmation!","Are you sure you want to delete this user?",
						"FrontController?operation=33&uid=" + request.getParameter("uid"),"FrontController?operation=34");
			} else if(request.getParameter("action").equals("edit")){
				fillUserProfileInfo();
			}
		}
		else if(operation.equals("6")){
			dispatchToJSP("/DomainProfileManager.jsp");
		}else if(operation.equals("7")){
			dispatchToJSP("/NewProfile.jsp");
		}else if(operation.equals("8")){
			// A known mailbox id updates that profile; otherwise the sequence is saved and a new
			// mailbox is created.
			if (ProfileManager.getInstance().checkProfile(request.getParameter("profileId"))) {
				Profile prof = ProfileManager.getInstance().fetchProfile(request.getParameter("profileId"));
				updateProfile(prof);
			} else {
				SequenceGenerator.getInstance().save();
				addDomainProfile();
			}
		} else if(operation.equals("9")){
			if (request.getParameter("action").equals("edit")) {
				fillProfileInfo();
			} else {
				ask("Confirmation!", "<font color=red>Warning</font><br>Are you sure you want to delete this profile?<br> By deleting this profile you will lose all the email which are available in this profile",
						"FrontController?operation=35&profileId="+request.getParameter("profileId"),
						"FrontController?operation=36");
			}
		}else if(operation.equals("10")){
			dispatchToJSP("/NoJSViewTracks.jsp?profile=" +request.getParameter("profile"));
		}else if(operation.equals("10.1")){
			selectAndDisplayMessagesForAProfile();
		}else if(operation.equals("11")){
			// Fetches new mail for the current mailbox, then shows the first page of the rebuilt
			// list.
			MessagingEngine.getInstance().getMails(profile);
			displayMessagesForAProfilePage(0);
		}else if(operation.equals("12")){
			downloadAttachment();
		}else if(operation.equals("13")){
			composeReply();
		}else if(operation.equals("14")){
			sendReply();
		}else if(operation.equals("14.1")){
			showIncorrectSpellingsJS((String)request.getSession().getAttribute("originalText"));
		}else if(operation.equals("15")){
			displayMessagesForOneTicket();
		} else if(operation.equals("16")){
			displayMainMenu();
		}else if(operation.equals("17")){
			displayMessagesForAProfile(0, true);
		}else if(operation.equals("18")){
			displayPageNo();
		}else if(operation.equals("19")){
			uploadFiles();
		}else if(operation.equals("20")){
			removeAttachment();
		}else if(operation.equals("21")){
			ask("Confirmation!","Are you sure you want to close this ticket?",
					"FrontController?operation=23&tno=" + request.getParameter("tno"),
					"FrontController?operation=18");
		}else if(operation.equals("22")){
			ask("Confirmation!","Are you sure you want to delete this ticket? This will permanently remove ALL messages for this ticket.",
					"FrontController?operation=24&tno=" + request.getParameter("tno"),
					"FrontController?operation=18");
		}else if(operation.equals("23")){
			markTicketAsClose();
		}else if(operation.equals("24")){
			deleteTicket();
		}else if(operation.equals("25")){
			dispatchToJSP("/ChangeStatus.jsp");
		}else if(operation.equals("26")){
			// status must be numeric; the optional nonmutual values are extra flags ORed into it.
			updateStatusForATicket(request.getParameter("ticketno"), Integer.parseInt(request.getParameter("status")), request.getParameterValues("nonmutual"));
		}else if(operation.equals("27")){
			composeNewMessage();
		}else if(operation.equals("28")){
			dispatchToJSP("/DomainProfileReport.jsp");
		}else if(operation.equals("29")){
			searchEmailByContents(request.getParameter("searchWord"),request.getParameter("searchIn"),request.getParameter("sortby"));
		}else if(operation.equals("30")){
			displayPageNoSearching();
		}else if(operation.equals("31")){
			searchSortBy(request.getParameter("sortby"));
		}else if(operation.equals("32")){
			writeRawImageBytes();
		} else if(operation.equals("33")){
			UserProfileManager.getInstance().deleteProfile(request.getParameter("uid"));
			dispatchToJSP("/ProfileManager.jsp");
		} else if(operation.equals("34")){
			dispatchToJSP("/ProfileManager.jsp");
		} else if(operation.equals("35")){
			ProfileManager.getInstance().deleteProfile(request.getParameter("profileId"));
			dispatchToJSP("/DomainProfileManager.jsp");
		} else if(operation.equals("36")){
			dispatchToJSP("/DomainProfileManager.jsp");
		}else if(operation.equals("37")) {
			showSuggestionList(request.getParameter("word"));
		} else if(operation.equals("38")) {
			// Replaces a word at the given position of the text under check; index must be
			// numeric.
			String nonHtml = (String) request.getSession().getAttribute("originalText");
			String word = request.getParameter("currWord");
			String wordToReplace = request.getParameter("customWord");
			int index = Integer.parseInt(request.getParameter("index"));
			replaceWord(nonHtml, word, wordToReplace, index);
		} else if(operation.equals("39")) {
			// Leaves the spell checker: the session text is kept, the ignore list is emptied and
			// the spell output is cleared, so ignoredWords must have been created by an earlier
			// spell-check send.
			String data = (String) request.getSession().getAttribute("originalText");
			data.trim();
			request.getSession().setAttribute("originalText", data);
			ignoredWords.clear();
			request.getSession().setAttribute("output", null);
			replyParams.writeToHttpRequest(request, profile, selectedTicketStatus);
			// A stored file name other than empty or the text "null" means a reply is being
			// written, so the reply form is rebuilt; otherwise a new message form is shown.
			if(request.getSession().getAttribute("fileName") != null 
					&& !request.getSession().getAttribute("fileName").equals("null")
					&& !request.getSession().getAttribute("fileName").equals("")) {					
				composeReplyForSpellCheck();
			} else {
				composeNewMessage();
			}
		} else if(operation.equals("40")) {
			addCustomWordToDictionart();
		} else if(operation.equals("41")){
			performActionOnTickets();
		} else if(operation.equals("42")){
			changeTicketTier();
		} else if(operation.equals("43")){
			ticketSortBy(request.getParameter("sortBy"));
		} else if(operation.equals("44")){
			manualCheck();
		} else if (operation.equals("45")) {
			displayServerConfig();
		} else if (operation.equals("46")) {
			saveServerConfig();
		} else if (operation.equals("47")) {
			displayTemplates();
		} else if (operation.equals("48")) {
			addNewTemplates();
		} else if (operation.equals("49")) {
			saveTemplates();
		} else if (operation.equals("50")) {
			editTemplates();
		} else if (operation.equals("51")) {
			deleteTemplates();
		} else if (operation.equals("52")) {
			resendMessage();
		} else if (operation.equals("53")){
			checkForUpdates();
		} else if (operation.equals("54")) {
			downloadUpdates();
		} else if (operation.equals("55")) {
			dispatchToJSP("/ViewProfileIndex.jsp");
		} else if (operation.equals("56")) {
			recreateIndexForAProfile(request.getParameter("profileId"));
		} else if (operation.equals("57")) {
			dispatchToJSP("/ViewProfileArchive.jsp");
		} else if (operation.equals("58")) {
			EmailArchive archiver = new EmailArchive();
			String profileId = request.getParameter("profileId");
			archiver.archiveProfile(profileId);
			dispatchToJSP("/ViewProfileArchive.jsp");
		} else if (operation.equals("59")) {
			EmailArchive archiver = new EmailArchive();
			archiver.archiveAllProfile();
			dispatchToJSP("/ViewProfileArchive.jsp");
		} else if (operation.equals("60")) {
			recreateIndexForAllProfile();
		} else if (operation.equals("61")) {
			dispatchToJSP("/AdminPassword.jsp");	
		} else if (operation.equals("62")) {
			changeAdminPassword();
		} else if (operation.equals("63")) {
			confirmRestart();
		} else if(operation.equals("64")) {
			displayAbout();			
		} else if(operation.equals("65")){
			displayLicForm();
		} else if(operation.equals("66")) {
			saveLicInfo();
		} else if(operation.equals("67")) {
			request.setAttribute("profileId", request.getParameter("profileId"));
			dispatchToJSP("/ShowFilters.jsp");
		} else if(operation.equals("68")) {
			dispatchToJSP("/ModifyFilter.jsp");
		} else if(operation.equals("69")) {
			dispatchToJSP("/NewFilter.jsp");
		} else if(operation.equals("70")) {
			// Saving a rule: an existing profile, type and id triple means edit; otherwise the
			// form is checked and a new rule is added.
			String profileId = request.getParameter("profileId");
			int ruleType 	= Integer.parseInt(request.getParameter("ruleType"));
			int ruleId		= Integer.parseInt(request.getParameter("ruleId"));
			if (RuleManager.getInstance().checkRule(profileId, ruleType, ruleId)) {
				RuleData oneRec = RuleManager.getInstance().getOneRule(profileId, ruleType, ruleId);
				updateRule(oneRec);
			} else {
				if (validateRuleData()) {
					addProfileRule();
				} 
			}			
		} else if(operation.equals("71")) {
			// do selects delete, which asks first with links to 72 (remove) or 73 (back to the
			// list), or edit.
			if (request.getParameter("do").equals("delete")) {
				ask("Confirmation!","Are you sure you want to delete this Rule?",
						"FrontController?operation=72&profileId="+request.getParameter("profileId")+"&ruleType="+request.getParameter("ruleType")+
							"&ruleId="+request.getParameter("ruleId"), "FrontController?operation=73&profileId="+request.getParameter("profileId")+
							"&ruleType="+request.getParameter("ruleType"));
			} else if (request.getParameter("do").equals("edit")) {
				fillRuleInfo();
			}
		} else if(operation.equals("72")) {
			// Removes the rule and returns to the same profile and type list.
			RuleManager.getInstance().removeRule(request.getParameter("profileId"), Integer.parseInt(request.getParameter("ruleType")), 
					Integer.parseInt(request.getParameter("ruleId")));
			request.setAttribute("profileId", request.getParameter("profileId"));
			request.setAttribute("ruleType", request.getParameter("ruleType"));			
			dispatchToJSP("/ModifyFilter.jsp");
		} else if(operation.equals("73")) {
			request.setAttribute("profileId", request.getParameter("profileId"));
			request.setAttribute("ruleType", request.getParameter("ruleType"));
			dispatchToJSP("/ModifyFilter.jsp");
		} else if(operation.equals("74")) {
			dispatchToJSP("/ChangeUserPassword.jsp");
		} else if(operation.equals("75")) {
			changeUserPassword();
		} else if(operation.equals("76")){
			saveAdminReportSettings();
		} else if(operation.equals("77")) {
			// Sends the summary email at once and shows the status page with a success message.
			new AdminSummaryEmail().sendAdminSummaryEmail();
			request.setAttribute("Message", "Report sent Successfully");
			dispatchToJSP("/ServerStatus.jsp");
		} else if (operation.equals("78")) {
			MessageStatusManager.getInstance().fixBrokenStatus();
			displayMainMenu();
		} else if(operation.equals("92")) {
			displayMessagesForAProfile(0, true);
		} else if(operation.equals("93")) {
			dispatchToJSP("/MainMenu.jsp");
		} else if(operation.equals("94")) {
			dispatchToJSP("/ProfileManager.jsp");
		} else if(operation.equals("95")) {
			dispatchToJSP("/DomainProfileManager.jsp");
		} else if(operation.equals("96")) {
			dispatchToJSP("/AdminMenu.jsp");
		} else if(operation.equals("97")) {
			dispatchToJSP("/ViewProfileMails.jsp");
		} else if(operation.equals("98")) {
			displayMessagesForAProfile(0, true);
		} else if(operation.equals("99")) {
			dispatchToJSP("/MainMenu.jsp");
		} else if(operation.equals("100")) {
			dispatchToJSP("/Login.jsp");
		} else {
			//try to get an int value from this operation
			try {
				// Any other numeric string is passed to dispatchToHandler; a non-numeric one such
				// as "abc" gives the Invalid Operation message.
				int intOpp = Integer.parseInt(operation);
				dispatchToHandler(intOpp);
			} catch(NumberFormatException ex) {
				displayMessage("Failure", "Invalid Operation", null);
			}
		}
	}

	/**
	 * Asks the user Yes/No. If yes (force kick out) is selected, control is passed to this method with the fl param
	 * @param previousUser
	 * @param uid
	 * @param pwd
	 */
	private void promptForKickout(SSOHolder previousUser, String uid, String pwd) {
		// The password is kept in the session as kickOutPwd so the Yes link carries only the user
		// id and fl=1; authenticateUser reads it back on that request, and No just goes back to
		// the login page.
		String message = "Another session is active under your user name from " + previousUser.getIpAddress() + ". If you proceed it will close your previous session. Do you want to proceed?";
		request.getSession().setAttribute("kickOutPwd", pwd);
		String yesLink = "FrontController?operation=1&uid=" + uid + "&fl=1";
		String noLink = "Login.jsp";
		ask("Confirmation", message, yesLink, noLink);
	}

	/**
	 * The outcome of buildIndex picks the message shown for this mailbox.
	 */
	private void recreateIndexForAProfile(String profileId) {
		CreateIndex indexer = new CreateIndex();
		String profileName = ProfileManager.getInstance().fetchProfile(profileId).getProfileDesc();
		if(indexer.buildIndex(profileId) == true) {
			request.setAttribute("message","Index created successfully for profile " + profileName);
		} else {
			request.setAttribute("message","Index was not created successfully for profile " + profileName);
		}
		dispatchToJSP("/ConfirmationIndexPage.jsp");	
	}

	/**
	 * Rebuilds the index of every mailbox one after another; the message attribute is replaced on
	 * each pass, so the page shows the result for the last mailbox only.
	 */
	private void recreateIndexForAllProfile() {
		CreateIndex indexer = new CreateIndex();
		Profile[] allProf = ProfileManager.getInstance().fetchAllProfiles();
		for (int i =0 ;i < allProf.length;i++)	{
			if(indexer.buildIndex(allProf[i].getProfileId()) == true) {
				request.setAttribute("message","Index created successfully for profile " + allProf[i].getProfileDesc());
			} else {
				request.setAttribute("message","Index was not created successfully for profile " + allProf[i].getProfileDesc());			
			}
		}
		dispatchToJSP("/ConfirmationIndexPage.jsp");	
	}

	/**
	 * Deletes the file from disk only when the path given is in the upload list, then shows the
	 * form with the remaining files.
	 */
	private void removeAttachment() {
		String file = request.getParameter("file");
		if (uploadedFiles != null && uploadedFiles.remove(file)) {
			new File(file).delete();
		}
		showUploadedFiles();
	}

	/**
	 * SendMail.jsp with the message's fields and each uploaded file with its "(Remove)" link.
	 */
	private void showUploadedFiles() {
		// Lists each uploaded file with a Remove link to operation 20; the name is URL-encoded, so
		// "a b.pdf" is sent as "tmp/a+b.pdf" and decoded back to "tmp/a b.pdf", matching the
		// stored path.
		StringBuffer attachmentString = new StringBuffer(512);
		for (int i = 0; uploadedFiles != null && i < uploadedFiles.size(); i++) {
			File uploadedFile = new File((String) uploadedFiles.get(i));
			try {
				attachmentString.append(uploadedFile.getName()).append(" <a href=\"FrontController?operation=20&file=").append(UPLOAD_PATH).append(URLEncoder.encode(uploadedFile.getName(), "UTF-8"));
				attachmentString.append("\">(Remove)</a>").append("<br>\r\n");
			} catch(Exception ex1) {
				LoggingFW.log(40000, this, "Unable to list uploaded file. " + ex1.getMessage());
			}
		}
		// The list goes into replyParams so later form steps show it as well.
		replyParams.setAttachmentString(attachmentString.toString());
		replyParams.writeToHttpRequest(request, profile, selectedTicketStatus);
		dispatchToJSP("/SendMail.jsp");
	}

	/**
	 * Called after a message is sent: deletes each uploaded file that still exists, logs the
	 * missing ones, then clears and nulls the list so the next message starts with no attachments.
	 */
	private void removeUploadedFiles() {
		if (uploadedFiles == null || uploadedFiles.size() == 0) {
			return;
		}
		for (int i =0;i < uploadedFiles.size();i++) {
			File uploadedFile = new File((String) uploadedFiles.get(i));
			if (uploadedFile.exists()) {
				uploadedFile.delete();
			} else {
				LoggingFW.log(40000, this, "Wanted to remove temporary uploaded file but could not find it. " + uploadedFiles.get(i));
			}
		}
		uploadedFiles.clear();
		uploadedFiles = null;
	}

	/**
	 * Replaces a word user specifies in the text being checked
	 * @param original
	 * @param word
	 * @param wordToReplace
	 * @param index
	 */
	private void replaceWord(String original, String word, String wordToReplace, int index) {
		// Replaces the word's characters starting at index with the new text; "teh cat" with word
		// "teh", index 0 and replacement "the" gives "the cat". An empty replacement leaves the
		// text unchanged and only runs the check again.
		StringBuffer originalText = new StringBuffer(original);
		originalText.indexOf(" " + word + " ");
		if (!wordToReplace.equals(""))	{
			originalText.replace(index, (index + word.length()), wordToReplace);
		}
		// The changed text is saved in the session before the check, so the next replacement works
		// on it.
		request.getSession().setAttribute("originalText", originalText.toString());
		SpellCheckData spellChecker = new SpellCheckData();
		String output = spellChecker.startSpellCheck(originalText.toString(), ignoredWords, (String) request.getSession().getAttribute("originalText"), request);
		request.getSession().setAttribute("output", output);
		dispatchToJSP("/SpellCorrections.jsp");
	}

	/**
	 * Sends a stored raw message again, unchanged, through the configured SMTP server; a missing
	 * name, a missing file and a read error each get their own error page.
	 */
	private void resendMessage() {
		byte [] rfc822data;
		String fileName = request.getParameter("fileName");
		if (fileName == null || fileName.length() == 0) {
			displayError("Invalid file name. Cannot resend the message");
			return;
		}
		try {
			rfc822data = MessagingEngine.getInstance().readMessageFromDisk(profile, fileName);
		} catch(FileNotFoundException ex) {
			displayError("File " + fileName + " not found. Cannot resend the message");
			return;
		} catch(IOException ex){
			displayError("Internal error occurred. Cannot resend the file");
			LoggingFW.log(40000, this, ex.getMessage(), ex);
			return;
		}
	    // SMTP authentication is turned on when an SMTP user name is set, that is when its length
	    // is above 0.
	    JavaMailWrapper jmWrapper = new JavaMailWrapper(
				MailJunctionConfig.getInstance().getSmtpServer(),
				MailJunctionConfig.getInstance().getSmtpServerUser(),
				MailJunctionConfig.getInstance().getSmtpServerPassword(),
				(MailJunctionConfig.getInstance().getSmtpServerUser().length() > 0));
	    MimeMessage aMimeMessage = jmWrapper.createMimeMessage(rfc822data);
	    try {
			jmWrapper.sendMessage(aMimeMessage);			
			// The success page leads back to the ticket given in the ticketNo parameter.
			displayMessage("Success", "Your message successfully resent to all recipients", "FrontController?operation=15&trackid=" + request.getParameter("ticketNo"));
		} catch (VelroniaException ex) {
			LoggingFW.log(40000, this, ex.getMessage(), ex);
			displayError("Unable to send message. " + ex.getMessage());
		}
	}

	/**
	 * Restarts the server without displaying the restart page
	 */
	private void restartEngine() {
		// Restart without the restart page: the session is ended and the JVM exits shortly after.
		restartServer(false);
	}

	/**
	 * Ends the session, sets the EngineStarter restart flags and the caller's address, optionally
	 * forwards the restart page, and only then starts a thread that calls System.exit(0), so these
	 * steps finish before the exit begins.
	 */
	private void restartServer(boolean displayPage) {
		try {
			// Invalidating a session that is already invalid throws IllegalStateException, which
			// is ignored here.
			request.getSession().invalidate();
		} catch(Exception e){}
		Runnable task = new Runnable() {
			public void run() {
				System.exit(0);
			}
		};
		EngineStarter.restarting = true;
		EngineStarter.shutdownInProgress = true;
		try{
			// The address is read from the request; when this runs from the update thread, any
			// failure to read it is ignored.
			EngineStarter.requestIP = request.getRemoteAddr();
		}catch(Exception e){}
		if(displayPage){
			dispatchToJSP("/ServerRestarting.jsp");
		}
		new Thread(task).start();
	}

	/**
	 * Checks whether the ticket is newer than the given number of days. A value of 0 disables the filter
	 */
	private boolean satisfyDayFilter(StatusHolder holder, int days) {
		// 0 days turns the filter off, and a ticket with no date (0) always passes.
		if (days ==  0 || holder.getDate() ==  0L) {
			return true;
		}
		// The long literal keeps the multiplication from overflowing int: 30 days is 2,592,000,000
		// ms, above the int maximum of 2,147,483,647; with 7 days the cutoff is now minus
		// 604,800,000 ms.
		return (holder.getDate() > System.currentTimeMillis() - (86400000L * days));
	}
	 
	/**
	 * Saves the admin report address and whether status report emails are sent; an unticked box is
	 * absent, so null means off.
	 */
	private void saveAdminReportSettings()  {
		String adminEmail 	= request.getParameter("txtEmail");
		String statusCount 	= request.getParameter("emailStatusCount");
		MailJunctionConfig.getInstance().setAdminEmail(adminEmail);
		if (statusCount == null) {
			MailJunctionConfig.getInstance().setEmailStatusNotification(false);
		} else {
			MailJunctionConfig.getInstance().setEmailStatusNotification(true);
		}
		request.setAttribute("Message", "Settings Saved Successfully");
		MailJunctionConfig.getInstance().saveConfig();
		dispatchToJSP("/ServerStatus.jsp");
	}

	/**
	 * Both the company name and the serial must be sent; when apply accepts them, someone not
	 * logged in goes to the login page and a logged-in user sees the new license details.
	 */
	private void saveLicInfo() {
		String cn = request.getParameter("cn");
		String sn = request.getParameter("sn");
		String error = "Invalid serial number/company name. Please try again";
		if(cn  ==  null  || sn  ==  null){
			request.setAttribute("error",error);		
			dispatchToJSP("/LicInput.jsp");
			return;
		}
		IjazatNama ij= new IjazatNama(); 
		if(ij.apply(cn, sn)){
			if (currentUserType == USERTYPE_NOUSER) {
				dispatchToJSP("/Login.jsp");
			} else {
				displayAbout();
			}
		} else {
			request.setAttribute("error",error);
			dispatchToJSP("/LicInput.jsp");
		}
	}
	
	/**
	 * Checks the admin type itself, because operation 46 is not in processRequest's admin-only
	 * list.
	 */
	private void saveServerConfig() {
		if (currentUserType != USERTYPE_ADMIN) {
			displayError("You must be logged in as administrator to change server configuration");
			return;
		}
		String webServer 	= request.getParameter("txtWebServer");
		String smtpServer 	= request.getParameter("txtSmtpServer");
		String smtpUser 	= request.getParameter("txtSmtpUser");
		String smtpPwd 		= request.getParameter("txtSmtpPwd");
		String recPerPage 	= request.getParameter("txtRecPerPage");
		String assignEmail 	= request.getParameter("txtUserAssignEmail");		
		String archiveDays 	= request.getParameter("txtArchiveDays");
		String adminEmail 	= request.getParameter("txtAdminEmail");
		boolean sendStatusEmail;
		boolean autoUpdate;
		if (request.getParameter("chkSendStatus") != null) {
			sendStatusEmail = true;
		} else {
			sendStatusEmail = false;
		}
		if (request.getParameter("chkAutoUpdate") != null) {
			autoUpdate = true;
		} else {
			autoUpdate = false;
		}
		// The two numbers are parsed before the other setters run; if only the records value is
		// invalid, the port is already set in memory but nothing is saved, because the method
		// returns before saveConfig.
		try {
			MailJunctionConfig.getInstance().setWebServerPort(Integer.parseInt(webServer));
			MailJunctionConfig.getInstance().setRecordsPerPage(Integer.parseInt(recPerPage));
		} catch(NumberFormatException ex) {
			displayError("Invalid value specified. Web Server port and Records per page must be a valid integer");
			return;
		}
		MailJunctionConfig.getInstance().setSmtpServer(smtpServer);
		MailJunctionConfig.getInstance().setSmtpServerUser(smtpUser);
		MailJunctionConfig.getInstance().setSmtpServerPassword(smtpPwd);
		MailJunctionConfig.getInstance().setAssignEmail(assignEmail);
		MailJunctionConfig.getInstance().setArchiveDays(archiveDays);
		MailJunctionConfig.getInstance().setAdminEmail(adminEmail);
		MailJunctionConfig.getInstance().setEmailStatusNotification(sendStatusEmail);
		MailJunctionConfig.getInstance().setAutoUpdate(autoUpdate);
		MailJunctionConfig.getInstance().saveConfig();
		// The session label is set back to "Admin" before the admin menu is shown.
		request.getSession().setAttribute("UserType", "Admin");
		displayMainMenu();
	}

	/**
	 * Saves the template that was edited
	 */
	private void saveTemplates() {
		// Finds the template by the friendly name in the form and changes it in place, or creates
		// it if there is none; changing the name in the form therefore creates a new template and
		// leaves the old one.
		String friendlyName 	= request.getParameter("txtFriendlyName");
		String text 			= request.getParameter("txtTemplate");
		boolean alwaysOn 		= (request.getParameter("chkAlwaysOn") != null);
		String associatedProfile = request.getParameter("lstProfiles");
		boolean isNew 			= false;
		MessageTemplate template = TemplateManager.getInstance().fetchTemplate(friendlyName);
		if (template == null) {
			template = new MessageTemplate();
			isNew = true;
		}
		template.setAlwaysApply(alwaysOn);
		template.setAssociatedProfile(associatedProfile);
		template.setFriendlyName(friendlyName);
		template.setText(text);
		// Only a new template is added; an existing one is already held by the manager and is
		// saved by saveAll.
		if (isNew) {
			TemplateManager.getInstance().addTemplate(template);
		}
		TemplateManager.getInstance().saveAll();
		displayTemplates();
	}

	/**
	 * Makes sure the search index exists, runs the search in the current mailbox, and sorts by
	 * ticket and then by rank; Collections.sort is stable, so results with the same rank stay in
	 * ticket order.
	 */
	private void searchEmailByContents(String searchWord, String searchIn,String sortBy) {
		CreateIndex index = new CreateIndex();
		index.checkAndBuiltIndex();
		SearchFiles result = new SearchFiles();
		allSearchMessages =  new ArrayList();
		Comparator comp = new IndexTicketComparator();
		allSearchMessages =result.getSearchResults(searchWord,searchIn, profile);
		Collections.sort(allSearchMessages,comp);
		comp = new IndexRankComparator();
		Collections.sort(allSearchMessages,comp);
		displaySearchPage(0);
	}

	/**
	 * Sorts the stored search results; a missing value, "date" or an unknown value uses date
	 * order, and the view goes back to the first page.
	 */
	private void searchSortBy(String sortBy) {
		Comparator comp = new IndexDateComparator();
		if (sortBy !=  null && ! sortBy.equals("date")) {
			if (sortBy.equals("ticket")) {
				comp = new IndexTicketComparator();
			} else if (sortBy.equals("subject")) {
				comp = new IndexSubjectComparator();
			} else if (sortBy.equals("rank")) {
				comp = new IndexRankComparator();
			}
		}else{
			comp = new IndexDateComparator();
		}
		Collections.sort(allSearchMessages,comp);
		displaySearchPage(0);	
	}

	/**
	 * Picking a mailbox resets the status filter to 1 and shows the first page; the date filter
	 * stays as it was.
	 */
	private void selectAndDisplayMessagesForAProfile() {
		selectedTicketStatus 	= "1";
		profile 				= request.getParameter("profile");
		displayMessagesForAProfilePage(0);
	}

	/**
	 * Handles the send-mail form; the value of btnSend picks between sending, spell check,
	 * applying a template and attaching files.
	 */
	private void sendReply() {
		// The form fields are copied back into replyParams first, so every branch keeps what the
		// user typed.
		replyParams.readFromHttpRequest(request);
		String[] nonmutual = request.getParameterValues("nonmutual");
		// The final status is statusTicket ORed with each nonmutual flag; statusTicket 2 with
		// nonmutual ["8"] gives 10.
		int mutual = Integer.parseInt(request.getParameter("statusTicket"));
		if(nonmutual != null){
			for(int i=0;i<nonmutual.length;i++){
				mutual |= Integer.parseInt(nonmutual[i]);
			}
		}
		String sendValue = request.getParameter("btnSend");
		if (sendValue.equals("Send Message")) {
			String postedBy = UserProfileManager.getInstance().fetchProfile(currentUser).getFullName();
			MessagingEngine.getInstance().sendMail(
					request.getParameter("to"), request.getParameter("subject"), request.getParameter("from"), 
					request.getParameter("Body"), profile, mutual, request.getParameter("cc"), request.getParameter("bcc"), postedBy, uploadedFiles);
			// Uploaded files are deleted once they have been handed to sendMail, so they are not
			// sent again with the next message.
			removeUploadedFiles();
			// When the closed bit is set, the closing time and user are recorded and the daily
			// closed count goes up for the ticket in trackId.
			if ((mutual & MessagingEngine.MS_CLOSED) == MessagingEngine.MS_CLOSED) {
				String ticketNo = request.getParameter("trackId");
				MessageStatusManager.getInstance().addClosingDate(ticketNo, System.currentTimeMillis(), profile);
				MessageStatusManager.getInstance().addClosingUserName(ticketNo,currentUser, profile);
				StatusHolder sHolder =MessageStatusManager.getInstance().getTicketInfoByNumber(ticketNo, profile);
				ReportDataManager.getInstance().increamentDailyClosedEmails(profile, sHolder);
			}
			// Every sent message adds one to the mailbox's daily outgoing count; the list is then
			// rebuilt without changing the filters.
			ReportDataManager.getInstance().increamentDailyOutGoingEmails(profile);
			displayMessagesForAProfile(currentPageNumber, false);
		} else if (sendValue.equals("Spell Check")) {
			// Each spell check starts a new ignore list, and the message file name is kept in the
			// session ("" for a new message) so operation 39 knows whether to rebuild a reply.
			ignoredWords = new ArrayList(5);
			if (request.getParameter("fileName") != null) {
				request.getSession().setAttribute("fileName",  request.getParameter("fileName"));
			} else {
				request.getSession().setAttribute("fileName", "");
			}
			showIncorrectSpellings(request.getParameter("Body"));
		} else if (sendValue.equals("Apply")) {
			// The chosen template is placed in front of the current body; an unknown name leaves
			// the body unchanged.
			String friendlyName = request.getParameter("lstFriendlyNames");
			MessageTemplate template = TemplateManager.getInstance().fetchTemplate(friendlyName);
			String modifiedBody;
			if (template != null) {
				modifiedBody = template.getFormattedText(replyParams.getTo(), replyParams.getTicketNo()) + "\r\n" + request.getParameter("Body");
			} else {
				modifiedBody = request.getParameter("Body");
			}
			replyParams.setBody(modifiedBody.toString());
			replyParams.writeToHttpRequest(request, profile, selectedTicketStatus);
			dispatchToJSP("/SendMail.jsp");
		} else {
    		dispatchToJSP("/AttachFiles.jsp");
		}
	}

	/**
	 * Sends a ticket assignment email
	 * @param tickets
	 * @param userId
	 */
	private void sendTicketAssignmentEmail(String[] tickets, String userId) {
		// Emails the assignee an HTML table of the assigned tickets, built from a template file;
		// if the template cannot be read or the mail fails, this is only logged and the assignment
		// stays in effect.
		String mailBody = null;
		try {
			mailBody = TGlob.getFileContents(MailJunctionConfig.getInstance().getHtmlAssignEmailReportPath());
		} catch (IOException ex) {
			LoggingFW.log(40000, this, ex.getMessage(), ex);
			return;
		}
		UserProfile prof = UserProfileManager.getInstance().fetchProfile(userId);
		StringBuffer ticketsTable = new StringBuffer(4096);
		ticketsTable.append("<table cellspacing=\"1\" bgcolor=\"#CCCCCC\" width=\"80%\" ><tr bgcolor=\"#CCCCCC\"><th>Ticket No</th><th>Sender Name</th><th>Subject</th></tr>");
		String rowcolor = "";
		String ticketUrl = "";
		for (int i = 0; i < tickets.length; i++) {
			StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(tickets[i], profile);
			// Rows alternate colour by index: even rows are white, odd rows #EEEEEE.
			rowcolor = (i %2 == 0)? "white": "#EEEEEE";
			// Each ticket links to operation rl with the assignee's encoded id and the mailbox, so
			// processRequest can log the assignee in and open the ticket from the email.
			ticketUrl = "<a href=FrontController?operation=rl&trackid=" + tickets[i] + "&u=" + TGlob.garber(prof.getUid()) + "&p=" + profile + ">" + tickets[i] + "</a>";				
			ticketsTable.append("\r\n<tr bgcolor=" + rowcolor + ">");
			ticketsTable.append("\r\n\t<td>" + ticketUrl + "</td>");
			ticketsTable.append("\r\n\t<td>" + stat.getSenderName() + "</td>");
			ticketsTable.append("\r\n\t<td>" + stat.getSubject() + "</td>");
			ticketsTable.append("</tr>\r\n");			
		}
		ticketsTable.append("</table>");
		Hashtable keywords = new Hashtable(11);
		keywords.put("SentDate",	TGlob.formatDate(System.currentTimeMillis()));
		keywords.put("UserName",	UserProfileManager.getInstance().fetchProfile(currentUser).getFullName());
		keywords.put("RelatedProfile", ProfileManager.getInstance().getProfilename(profile));
		// The base URL uses the assignee's email host and the configured web port.
		keywords.put("BASE_URL",	"http://" + prof.getEmailHost() + ":" + MailJunctionConfig.getInstance().getWebServerPort() + "/MailJunction/FrontController");
		keywords.put("MainBody",	ticketsTable.toString());
		// Fills the template's placeholders marked with $$$ from the keywords table.
		mailBody = TGlob.replaceToken(mailBody, keywords, "$$$");

		// Here SMTP authentication is turned on only when the SMTP user name is longer than one
		// character; the mail is sent as HTML from the current user's address.
		JavaMailWrapper jmail = new JavaMailWrapper(
				MailJunctionConfig.getInstance().getSmtpServer(),
				MailJunctionConfig.getInstance().getSmtpServerUser(),
				MailJunctionConfig.getInstance().getSmtpServerPassword(),
				(MailJunctionConfig.getInstance().getSmtpServerUser().length() > 1));
		UserProfile sendUser = UserProfileManager.getInstance().fetchProfile(currentUser);
		jmail.setEmail(sendUser.getEmail());
		try
		{
			jmail.sendMessage(prof.getEmail(), "", "", "Ticket Assignment Email", mailBody, true);
		}catch(VelroniaException ex2){
			LoggingFW.log(40000, this, "Unable to send ticket assignment email" + ex2.getMessage(), ex2);
		}
	}

	/**
	 * Checks the message body, keeps it in the session as originalText for the replace and
	 * add-word steps, and shows the results in the page without scripts.
	 */
	private void showIncorrectSpellings(String paragraph) {
		SpellCheckData spellChecker = new SpellCheckData();
		String output = spellChecker.startSpellCheck(paragraph, ignoredWords, paragraph, request);
		request.getSession().setAttribute("originalText",  paragraph);
		request.getSession().setAttribute("output", output);
		dispatchToJSP("/NoJSSpellCorrections.jsp");
	}

	/**
	 * Same as showIncorrectSpellings, but forwards to the scripted SpellCorrections.jsp; operation
	 * 14.1 passes it the text already in the session.
	 */
	private void showIncorrectSpellingsJS(String paragraph) {
		SpellCheckData spellChecker = new SpellCheckData();
		String output = spellChecker.startSpellCheck(paragraph, ignoredWords, paragraph, request);
		request.getSession().setAttribute("originalText",  paragraph);
		request.getSession().setAttribute("output", output);
		dispatchToJSP("/SpellCorrections.jsp");
	}

	/**
	 * Asks for up to five suggestions for one word and shows them beside the spell-check output
	 * already in the session.
	 */
	private void showSuggestionList(String word) {
		SpellCheckData spellChecker = new SpellCheckData();
		List sugg = spellChecker.getSuggestions(word, 5);
		request.setAttribute("sugg", sugg);
		request.getSession().setAttribute("output", request.getSession().getAttribute("output"));
		request.setAttribute("currWord",word);
		dispatchToJSP("/SpellCorrections.jsp");
	}

	/**
	 * Ends the JVM at once without writing a response; processRequest allows it only for the admin
	 * type.
	 */
	private void terminateServer() {
		System.exit(0);
	}

	/**
	 * Sorts the ticket list already built; a missing value, "lastmail" or an unknown value sorts
	 * by last mail, and the view goes back to the first page.
	 */
	private void ticketSortBy(String sortBy) {
		Comparator comp = new TrackLastMailComparator();
		if (sortBy !=  null && ! sortBy.equals("lastmail")) {
			if (sortBy.equals("ticket")) {
				comp = new TrackTicketComparator();
			} else if(sortBy.equals("status")) {
				comp = new TrackStatusComparator();
			} else if(sortBy.equals("sendername")) {
				comp = new TrackSenderNameComparator();
			} else if(sortBy.equals("subject")) {
				comp = new TrackSubjectComparator();
			} else if (sortBy.equals("tier")) {
				comp = new TrackTierComparator();
			}
		}else{
			comp = new TrackLastMailComparator();
		}
		Collections.sort(allMessages,comp);
		displayTicketPage(0);
	}

	/**
	 * Updates a domain profile of a company
	 * @param domainProfile
	 */
	private void updateProfile(Profile domainProfile) {
		// Overwrites every field of the mailbox from the form, including its id, and saves all
		// mailboxes; its folders are neither created nor renamed.
		domainProfile.setProfileId(request.getParameter("profileId"));
		domainProfile.setProfileDesc(request.getParameter("profileDesc"));
		domainProfile.setHostName(request.getParameter("hostName"));
		domainProfile.setUid(request.getParameter("uid"));
		domainProfile.setPwd(request.getParameter("pwd"));
		domainProfile.setSenderMail(request.getParameter("senderMail"));
		domainProfile.setServerType(request.getParameter("serverType"));
		String adminEmail 	= request.getParameter("txtEmail");
		String statusCount = request.getParameter("emailStatusCount");
		domainProfile.setAdminEmail(adminEmail);
		if (statusCount == null) {
			domainProfile.setEmailStatusNotification(false);
		} else {
			domainProfile.setEmailStatusNotification(true);
		}
		ProfileAdapter anAdapter =new ProfileAdapter();
		anAdapter.saveUserProfiles(ProfileManager.getInstance());
		dispatchToJSP("/DomainProfileManager.jsp");
	}

	/**
	 * Updates the user profile information
	 * @param aProfile
	 */
	private void updateProfile(UserProfile aProfile) {
		// Rebuilds the user's permissions from scratch; unlike addProfile, mailbox names that are
		// not found are skipped without an error, and all users are saved.
		String[] perm;
		if (request.getParameterValues("PermissionInfo") == null) {
			perm = new String[0];
		} else {
			perm = request.getParameterValues("PermissionInfo");
		}
		aProfile.setFirstName(request.getParameter("Fname"));
		aProfile.setLastName(request.getParameter("Lname"));
		aProfile.setEmail(request.getParameter("Email"));
		aProfile.setUid(request.getParameter("uid"));
		aProfile.setPwd(request.getParameter("pwd"));
		aProfile.setAccessLevel(Integer.parseInt((request.getParameter("ALevel"))));
		aProfile.setTier(Integer.parseInt(request.getParameter("tier")));
		aProfile.setEmailHost(request.getParameter("emailHost"));

		aProfile.clearPermissions();
		for (int i  =0; i < perm.length; i++) {
			Profile oneProfile = ProfileManager.getInstance().fetchProfileByName(perm[i]);
			if (oneProfile != null) {
				aProfile.setPermissions(oneProfile.getProfileId());
			}
		}
		UserProfileManager.getInstance().saveProfiles();
		dispatchToJSP("/ProfileManager.jsp");
	}

	/**
	 * Checks the form again; on failure validateRuleData has already forwarded to NewFilter.jsp,
	 * so nothing else is sent.
	 */
	private void updateRule(RuleData oneRec) {
		if(validateRuleData()) {
			oneRec.setSearchFor(request.getParameter("searchFor"));
			oneRec.setRuleType(request.getParameter("ruleType"));
			oneRec.setMatchCase(request.getParameter("matchCase"));
			String[] options = request.getParameterValues("doOption");
	
			String status 	= "";
			String user 	= "";
			String profile 	= "";
			for(int a=0;a<options.length;a++){
				if(options[a].equals("status")){
					status = request.getParameter("statusDrop");
				} else if(options[a].equals("assignUser")) {
					user = request.getParameter("userDrop");
				} else if(options[a].equals("profile")){
					profile = request.getParameter("profileDrop");
				}
			}
			// All three actions are written, so an action left unticked becomes "" and clears its
			// old value.
			oneRec.setChangeStatus(status);
			oneRec.setChangeProfile(profile);
			oneRec.setAssignUser(user);
			oneRec.setActionDescription(constructActionDescription(user,status, profile));
			// Saves the rules of the mailbox that owns this rule.
			RuleManager.getInstance().saveRules(request.getParameter("profileId"));
			request.setAttribute("ruleType", request.getParameter("ruleType"));
			request.setAttribute("profileId", request.getParameter("profileId"));
			dispatchToJSP("/ModifyFilter.jsp");
		}
	}

	/**
	 * Gives every ticket in the comma list the new status plus any nonmutual flags; closing
	 * records the time and user, reopening sets the closing time to 0, and other statuses leave
	 * the closing data as it is.
	 */
	private void updateStatusForATicket(String ticketNo, int status, String[] nonmutual) {
		MessageStatusManager statusManager = MessageStatusManager.getInstance();
		TokenHolder tokens 				= new TokenHolder(ticketNo, ",");
		if (tokens.getTokenCount() !=  0) {
			for (int i =0; i < tokens.getTokenCount(); i++) {
				MessageStatusManager.getInstance().getTicketInfoByNumber(tokens.getTokenAt(i), profile);
				if (status == MessagingEngine.MS_CLOSED) {
					MessageStatusManager.getInstance().addClosingDate(tokens.getTokenAt(i), System.currentTimeMillis(), profile);
					MessageStatusManager.getInstance().addClosingUserName(tokens.getTokenAt(i),currentUser, profile);
				} 
				if (status  ==  MessagingEngine.MS_OPEN) {
					MessageStatusManager.getInstance().addClosingDate(tokens.getTokenAt(i), 0L, profile);
				}
				int newStatus = status;
				if (nonmutual != null) {
					for (int j =0; j < nonmutual.length; j++) {
						// The flags are ORed in, so opening with nonmutual ["4"] stores MS_OPEN |
						// 4.
						newStatus |= new Integer(nonmutual[j]).intValue();
					}
				}
				statusManager.updateMessageStatus(tokens.getTokenAt(i), newStatus, profile);
			}
		}
		displayMessagesForAProfilePage(currentPageNumber);
	}

	/**
	 * This method uploads the files to the web server so that they can
	 * be attached with an outgoing email
	 */
	private void uploadFiles() {
		// Saves files from a multipart request into UPLOAD_PATH, creating the directory if needed,
		// and replaces uploadedFiles with the files from this upload.
		File f =  new File(UPLOAD_PATH);
		if (f.exists() == false) {
			f.mkdir();
		}
		DiskFileUpload fu = new DiskFileUpload();
		// The whole request may be up to 10,000,000 bytes, and items up to that size are held in
		// memory before being written out.
		fu.setSizeMax(10000000L);
		fu.setSizeThreshold(10000000);
		fu.setRepositoryPath(UPLOAD_PATH);
		try {
			List fileItems = fu.parseRequest(request);
			uploadedFiles = new ArrayList(10);
			for (int i =0;i < fileItems.size();i++) {
				  FileItem item = (FileItem) fileItems.get(i);
	              if(item ==  null) {
	                  continue;
	              }
	              try {
					if (item.isFormField() == false) {
						// Only real file fields with content are kept; form fields and empty file
						// inputs are skipped.
						if (item.getSize() > 0) {
							// File.getName drops any directory part the platform's File
							// recognises, so "/home/u/a.pdf" is stored as "tmp/a.pdf"; a second
							// upload with the same name writes over the first.
							File clientFile = new File(item.getName());
							item.write(new File(UPLOAD_PATH + clientFile.getName()));
							uploadedFiles.add(UPLOAD_PATH + clientFile.getName());
						}
					}
	              } catch(Exception ex1) {
	            	  LoggingFW.log(40000, this, "Unable to save uploaded file to temp directory. " + ex1.getMessage());
	              }
			}
		} catch (FileUploadException ex) {
			displayError("Unable to upload file. " + ex.getMessage());
			return;
		}
		showUploadedFiles();
	}

	/**
	 * Validates the entered data for a rule
	 * @return true if all mandatory fields are present
	 */
	private boolean validateRuleData(){
		// Collects one <li> error per missing field and puts the valid values back as attributes
		// so the form keeps them; on failure it forwards to NewFilter.jsp itself and returns
		// false, so callers must not forward again.
		StringBuffer errorString = new StringBuffer(50);
		if (request.getParameter("searchFor") != null && !request.getParameter("searchFor").equals("")){
			request.setAttribute("searchFor",request.getParameter("searchFor"));
		} else {
			errorString.append("<li>Fill Search For</li>");
		}
		if (request.getParameter("matchCase") != null && !request.getParameter("matchCase").equals("")){
			request.setAttribute("matchCase",request.getParameter("matchCase"));
		} else {
			errorString.append("<li>Specify match case</li>");
		}
		// At least one action box must be ticked; the values of the chosen drop-downs are echoed
		// for the form.
		if(request.getParameterValues("doOption") != null){
			String[] options = request.getParameterValues("doOption");
			String status = "";
			String user   = "";
			String profile = "";
			for(int a=0;a<options.length;a++){
				if(options[a].equals("status")){
					status = request.getParameter("statusDrop");
				} else if(options[a].equals("assignUser")) {
					user = request.getParameter("userDrop");
				} else if(options[a].equals("profile")){
					profile = request.getParameter("profileDrop");
				}
			}
			request.setAttribute("userVal", user);
			request.setAttribute("statusVal",status);
			request.setAttribute("profileVal",profile);
		} else {
			errorString.append("<li>Select one of the checkboxes</li>");
		}
		if (errorString.toString().equals("")) {
			request.setAttribute("ruleId", request.getParameter("ruleId"));
			return true;
		} else {
			request.setAttribute("ruleId", request.getParameter("ruleId"));
			request.setAttribute("Error",errorString.toString());
			dispatchToJSP("/NewFilter.jsp");
			return false;
		}
	}

	/**
	 * Validates the mandatory fields of a user profile
	 * @return true if all mandatory fields are present and the passwords match
	 */
	private boolean validateUserProfile(){
		// Collects an error for each empty required field and for a password mismatch; all six
		// fields must be present in the request, since equals is called on each of them.
		String consError = "";
		if(request.getParameter("Fname").equals("")){
			consError = consError + "<li>Fill User First Name</li>";
		} else {
			request.setAttribute("firstname",request.getParameter("Fname"));
		}
		if(request.getParameter("Lname").equals("")){
			consError = consError + "<li>Fill User Last Name</li>";
		} else {
			request.setAttribute("lastname",request.getParameter("Lname"));
		}
		if(request.getParameter("Email").equals("")){
			consError = consError + "<li>Fill User Email</li>";
		} else {
			request.setAttribute("email",request.getParameter("Email"));
		}
		if(request.getParameter("uid").equals("")){
			consError = consError + "<li>Fill User Id</li>";
		} else {
			request.setAttribute("uid",request.getParameter("uid"));
		}
		if(request.getParameter("pwd").equals("")){
			consError = consError + "<li>Fill User Password</li>";
		} else if(request.getParameter("Conpwd").equals("")){
			consError = consError + "<li>Fill User Confirm Password</li>";
		}
		// The match test runs even when a field is empty: two empty passwords give only "Fill User
		// Password", while "a" and "b" give the mismatch error.
		if(request.getParameter("pwd").equals(request.getParameter("Conpwd"))){
			request.setAttribute("pwd",request.getParameter("pwd"));
		} else {
			consError = consError + "<li>Password and Confirm Password does not match</li>";
		}
		// On failure it forwards to NewUser.jsp with the errors and returns false, so the caller
		// does not add the user.
		if (consError.equals("")) {
			return true;
		} else {
			request.setAttribute("Error",consError);
			dispatchToJSP("/NewUser.jsp");
			return false;
		}
	}

	/**
	 * Writes one inline image of the ticket last shown, taken from attachedImages; the content
	 * type is "image/" plus the fileType parameter.
	 */
	private void writeRawImageBytes() {
		String fileName = request.getParameter("imageFileName");
		byte[] data = null;
		try {
			OutputStream out= response.getOutputStream();
			MailBodyPart imagePart =(MailBodyPart) attachedImages.get(fileName);
            if (imagePart != null) {
	    		data = imagePart.getRawBytes();
	    	}
            String fileType = request.getParameter("fileType");
            // When the image is not in the table, the file name itself is written as the response
            // body, with no image headers.
            if (data == null) {
            	out.write(fileName.getBytes());            
			} else {
        		response.addHeader("Content-Type", "image/" + fileType);				
        		response.addHeader("Content-Length", "" + data.length);
            	out.write(data);
            }
			// Any error while writing is only logged, because the response may already have
			// started.
			out.flush();
		} catch (Exception ex) {
			LoggingFW.log(40000, this, "Error sending image data to client. " + ex.getMessage());
		}
	}

}
