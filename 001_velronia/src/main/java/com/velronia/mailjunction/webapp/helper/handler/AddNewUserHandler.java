/*
 * Runs a four-page wizard for user accounts, keeping the partly filled UserProfile in the session
 * under "UserObject". Pages 1 to 3 store the name and email, the login, password and access level,
 * and the email host and tier. Page 4 turns the checked profile names into profile-id permissions
 * on a new UserProfile sized for them, then registers and saves it. handle sends cancel to the
 * login page, back to the named wizard page, and any other button to addProfile, which routes by
 * "myName".
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

public class AddNewUserHandler extends WorkerHandler {

	public AddNewUserHandler(AdminWorker worker) {
		super(worker);
	}

	/**
	 * This is where the user profile will be converted into the object and transferred to the next page. At the last stage of
	 * the page, the object will be written to file and then the user object will be thrown away [disconnected]
	 */
	private void addProfile() {
		// Reuses the session object when one exists. A "myName" value that matches no page
		// dispatches nothing.
		UserProfile prof;
		if (request.getSession().getAttribute("UserObject") != null) {
			prof = (UserProfile) request.getSession().getAttribute("UserObject");
		} else {
			prof = new UserProfile();
		}
		if (request.getParameter("myName").equals("UserPage1")) {
			performPage1Work(prof);
		} else if (request.getParameter("myName").equals("UserPage2")) {
			performPage2Work(prof);
		} else if (request.getParameter("myName").equals("UserPage3")) {
			performPage3Work(prof);
		} else if (request.getParameter("myName").equals("UserPage4")) {
			performPage4Work(prof);
		}
	}

	/**
	 * @see com.velronia.mailjunction.webapp.helper.WorkerHandler#handle()
	 */
	public boolean handle() {
		// Cancel here still dispatches a page and returns true; the only false result comes from a
		// rejected cameFrom value.
		if (request.getParameter("submitBtn").equals("cancel")) {
			dispatchToJsp("/Login.jsp");
		} else if (request.getParameter("submitBtn").equals("back")) {
			if (!request.getParameter("cameFrom").matches("\\w+")) {	// the name of a wizard page, in the web app's folder
				return false;
			}
			dispatchToJsp("/Wizard" + request.getParameter("cameFrom") + ".jsp");
		} else {
			addProfile();
		}
		return true;
	}

	public void performPage1Work(UserProfile prof) {
		// Each blank or missing field adds one <li> item, and an empty buffer means the page is
		// valid.
		StringBuffer errorMessage = new StringBuffer(101);
		if ((request.getParameter("Fname") == null) || request.getParameter("Fname").trim().equals("")) {
			errorMessage.append("<li>Enter User First Name</li>");
		}
		if ((request.getParameter("Lname") == null) || request.getParameter("Lname").trim().equals("")) {
			errorMessage.append("<li>Enter User Last Name</li>");
		}
		if ((request.getParameter("Email") == null) || request.getParameter("Email").trim().equals("")) {
			errorMessage.append("<li>Enter User Email</li>");
		}
		if (errorMessage.toString().equals("")) {
			prof.setFirstName(request.getParameter("Fname"));
			prof.setLastName(request.getParameter("Lname"));
			prof.setEmail(request.getParameter("Email"));
			request.getSession().setAttribute("UserObject", prof);
			dispatchToJsp("/WizardUserPage2.jsp");
		} else {
			request.setAttribute("Message", errorMessage.toString());
			dispatchToJsp("/WizardUserPage1.jsp");
		}
	}

	public void performPage2Work(UserProfile prof) {
		StringBuffer errorMessage = new StringBuffer(101);
		// The user id is trimmed for the check, but the passwords are compared exactly, so two
		// empty passwords pass.
		if (request.getParameter("uid").trim().equals("")) {
			errorMessage.append("<li>Enter User Id</li>");
		}
		if (!request.getParameter("pwd").equals(request.getParameter("conPwd"))) {
			errorMessage.append("<li>Password and Confirm Password does not match</li>");
		}
		if (errorMessage.toString().equals("")) {
			prof.setUid(request.getParameter("uid"));
			prof.setPwd(request.getParameter("pwd"));
			// The access level and, on page 3, the tier are parsed as integers from their form
			// fields.
			prof.setAccessLevel(Integer.parseInt(request.getParameter("ALevel")));
			request.getSession().setAttribute("UserObject", prof);
			dispatchToJsp("/WizardUserPage3.jsp");
		} else {
			request.setAttribute("Message", errorMessage.toString());
			dispatchToJsp("/WizardUserPage2.jsp");
		}
	}

	public void performPage3Work(UserProfile prof) {
		prof.setEmailHost(request.getParameter("emailHost"));
		prof.setTier(Integer.parseInt(request.getParameter("tier")));
		request.getSession().setAttribute("UserObject", prof);
		dispatchToJsp("/WizardUserPage4.jsp");
	}

	public void performPage4Work(UserProfile prof) {
		String perm[];
		// When no PermissionInfo box is checked the parameter is null, so an empty array is used
		// and the user is saved with no permissions.
		if (request.getParameterValues("PermissionInfo") == null) {
			perm = new String[0];
		} else {
			perm = request.getParameterValues("PermissionInfo");
		}
		// The new profile is sized to the permission count (two checked names give 2), and the
		// collected fields are copied over from the session object.
		UserProfile uProfile = new UserProfile(perm.length);
		uProfile.setFirstName(prof.getFirstName());
		uProfile.setLastName(prof.getLastName());
		uProfile.setEmail(prof.getEmail());
		uProfile.setUid(prof.getUid());
		uProfile.setPwd(prof.getPwd());
		uProfile.setEmailHost(prof.getEmailHost());
		uProfile.setTier(prof.getTier());
		uProfile.setAccessLevel(prof.getAccessLevel());
		for (int i = 0; i < perm.length; i++) {
			String onePerm = perm[i];
			// The first name with no matching profile is logged and ends the method, with no save,
			// no dispatch, and the session object left in place.
			Profile oneProfile = ProfileManager.getInstance().fetchProfileByName(onePerm);
			if (oneProfile == null) {
				LoggingFW.log(
						40000,
						this,
						"Unable to locate profile where name equals " + onePerm);
				return;
			}
			uProfile.setPermissions(oneProfile.getProfileId());
		}
		// The user is added and saved before the session object is cleared, so a new wizard run
		// starts from an empty UserProfile.
		UserProfileManager.getInstance().addAProfile(uProfile);
		UserProfileManager.getInstance().saveProfiles();
		request.getSession().setAttribute("UserObject", null);
		dispatchToJsp("/WizardShowOptions.jsp");
	}
}
