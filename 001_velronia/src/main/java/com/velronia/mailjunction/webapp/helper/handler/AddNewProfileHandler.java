/*
 * Runs a three-page wizard that builds a mail profile over several requests, keeping the partly
 * filled Profile in the session under "ProfileObject". Page 1 stores the profile name and sender
 * address. Page 2 stores the server settings, but only after a test connection with them succeeds.
 * Page 3 assigns an id, registers and saves the profile, and creates its mail and index folders.
 * handle sorts out cancel, back and submit, and addDomainProfile routes each submit by the
 * "myName" parameter. Every step forwards either to the next wizard JSP or back to its own page
 * with an HTML error list in the "Message" request attribute.
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileIDGenerator;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.ProfileAdapter;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

import java.io.File;

public class AddNewProfileHandler extends WorkerHandler {

	public AddNewProfileHandler(AdminWorker worker) {
		super(worker);
	}

	/**
	 * Reuses the session profile when one exists, so values entered on earlier pages survive;
	 * otherwise it starts from a new Profile. A "myName" value that matches no page dispatches
	 * nothing.
	 */
	public void addDomainProfile() {
		Profile prof;
		if (request.getSession().getAttribute("ProfileObject") != null) {
			prof = (Profile) request.getSession().getAttribute("ProfileObject");
		} else {
			prof = new Profile();
		}
		if (request.getParameter("myName").equals("ProfilePage1")) {
			performProfilePage1Work(prof);
		} else if (request.getParameter("myName").equals("ProfilePage2")) {
			performProfilePage2Work(prof);
		} else if (request.getParameter("myName").equals("ProfilePage3")) {
			performProfilePage3Work(prof);
		}
	}

	/**
	 * File.mkdir creates only the last path element and returns false if the folder already exists
	 * or its parent is missing. The caller only logs the outcome.
	 */
	private boolean createProfileEMailFolder(String profileId) {
		File f = new File(MessagingEngine.getInstance().getCompletePathWithProfile(profileId, ""));
		return f.mkdir();
	}

	/**
	 * Follows the same mkdir rule as the mail folder. A true result is what triggers the initial
	 * index build in performProfilePage3Work.
	 */
	private boolean createProfileIndexFolder(String profileId) {
		File f = new File(CreateIndex.getCompleteIndexPath(profileId));
		return f.mkdir();
	}

	/**
	 * @see com.velronia.mailjunction.webapp.helper.WorkerHandler#handle()
	 */
	public boolean handle() {
		// Returns false for cancel and for a rejected cameFrom value. Every other path dispatches
		// a page and returns true.
		if (request.getParameter("submitBtn").equals("cancel")) {
			return false;
		} else if (request.getParameter("submitBtn").equals("back")) {
			// \w+ admits only letters, digits and underscores, so "ProfilePage1" passes and any
			// value with "/" or "." is refused before it becomes part of a path.
			if (!request.getParameter("cameFrom").matches("\\w+")) {	// the name of a wizard page, in the web app's folder
				return false;
			}
			dispatchToJsp("/Wizard" + request.getParameter("cameFrom") + ".jsp");
		} else {
			addDomainProfile();
		}
		return true;
	}

	public void performProfilePage1Work(Profile prof) {
		String profileDesc = request.getParameter("profileDesc");
		String senderEmail = request.getParameter("senderMail");

		// Error items accumulate as <li> entries, and an empty buffer means every check passed. A
		// value that is only whitespace counts as missing.
		StringBuffer errorMessage = new StringBuffer(16);
		if ((profileDesc == null) || profileDesc.trim().equals("")) {
			errorMessage.append("<li>Enter Profile Name</li>");
		}
		if ((senderEmail == null) || senderEmail.trim().equals("")) {
			errorMessage.append("<li>Enter Sender Email</li>");
		}
		if (errorMessage.toString().equals("")) {
			// Values are stored as entered, without the trim used for the check.
			prof.setProfileDesc(request.getParameter("profileDesc"));
			prof.setSenderMail(request.getParameter("senderMail"));
			request.getSession().setAttribute("ProfileObject", prof);
			dispatchToJsp("/WizardProfilePage2.jsp");
		} else {
			request.setAttribute("Message", errorMessage.toString());
			dispatchToJsp("/WizardProfilePage1.jsp");
		}
	}

	public void performProfilePage2Work(Profile prof) {
		String hostName = request.getParameter("hostName");
		String uid = request.getParameter("uid");
		String pwd = request.getParameter("pwd");
		String serverType = request.getParameter("serverType");

		StringBuffer errorMessage = new StringBuffer(16);
		if ((hostName == null) || hostName.trim().equals("")) {
			errorMessage.append("<li>Enter Host Name</li>");
		}
		if ((uid == null) || uid.trim().equals("")) {
			errorMessage.append("<li>Enter UserID</li>");
		}
		// The server values are tried with a live connection before any of them is copied onto the
		// profile, so settings that fail never reach the session. The password is not checked for
		// emptiness.
		if (errorMessage.toString().equals("")) {
			JavaMailWrapper sm = new JavaMailWrapper(serverType, hostName, uid, pwd, hostName, prof.getProfileDesc(),
					prof.getSenderMail(), "", "", false);
			try {
				if (sm.connect()) {
					prof.setHostName(request.getParameter("hostName"));
					prof.setUid(request.getParameter("uid"));
					prof.setPwd(request.getParameter("pwd"));
					prof.setServerType(request.getParameter("serverType"));
					request.getSession().setAttribute("ProfileObject", prof);

					dispatchToJsp("/WizardProfilePage3.jsp");
				} else {
					errorMessage
							.append("<li>Server information is not correct. Please verify the values and try again.</li>");
					request.setAttribute("Message", errorMessage.toString());
					dispatchToJsp("/WizardProfilePage2.jsp");
				}
			} catch (VelroniaException ex) {
				errorMessage.append(
						new StringBuffer()
								.append("<li>Unable to connect to the server. Please verify the values and try again. Error message is: ")
								.append(ex.getMessage()).append("</li>").toString());
				request.setAttribute("Message", errorMessage.toString());
				dispatchToJsp("/WizardProfilePage2.jsp");
			}
		} else {
			request.setAttribute("Message", errorMessage.toString());
			dispatchToJsp("/WizardProfilePage2.jsp");
		}
	}

	public void performProfilePage3Work(Profile prof) {
		// The new id is the generator's next number in string form, for example 7 becomes "7". It
		// is set before the profile is registered and then names its mail and index folders.
		ProfileIDGenerator.getInstance();
		String profileId = String.valueOf(ProfileIDGenerator.getNextNumber());
		prof.setProfileId(profileId);
		SequenceGenerator.getInstance().save();
		prof.setAdminEmail(request.getParameter("adminEmail"));
		String statusCount = request.getParameter("emailStatusCount");
		// Any value of emailStatusCount, even an empty one, turns notification on; only an absent
		// field turns it off.
		if (statusCount == null) {
			prof.setEmailStatusNotification(false);
		} else {
			prof.setEmailStatusNotification(true);
		}
		// Clearing the session attribute makes the next run of the wizard start from a new
		// Profile.
		request.getSession().setAttribute("ProfileObject", null);
		ProfileManager.getInstance().addAProfile(prof);
		ProfileAdapter anAdapter = new ProfileAdapter();
		// The whole profile list is saved after the add, so the new profile is written together
		// with the existing ones.
		anAdapter.saveUserProfiles(ProfileManager.getInstance());
		if (createProfileEMailFolder(profileId)) {
			LoggingFW.log(20000, this,
					"Email Folder Created For new Profile" + profileId);
		} else {
			LoggingFW.log(40000, this,
					"Unable to created email folder for new Profile " + profileId);
		}
		if (createProfileIndexFolder(profileId)) {
			CreateIndex indexCreator = new CreateIndex();
			indexCreator.buildIndex(profileId);
			LoggingFW.log(20000, this,
					"Index Folder Created For new Profile" + profileId);
		} else {
			LoggingFW.log(40000, this,
					"Unable to created index folder for new Profile " + profileId);
		}
		dispatchToJsp("/WizardShowOptions.jsp");
	}
}
