/*
 * Handles the admin password form. When the new and confirm fields match, it sets the password on
 * the profile fetched as "admin", saves all user profiles and opens the first profile-wizard page.
 * Otherwise it shows the form again with a message. handle returns false for cancel and for a
 * rejected cameFrom value.
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

/**
 * Change the password of the built-in "Admin" account 
 */
public class AdminPasswordHandler extends WorkerHandler {

	public AdminPasswordHandler(AdminWorker worker) {
		super(worker);
	}

	private void changeAdminPassword() {
		String newPwd = request.getParameter("admPwd");
		String conPwd = request.getParameter("conAdmPwd");

		// The comparison is exact and case-sensitive, so two empty fields also count as a match.
		if (newPwd.equals(conPwd)) {
			UserProfileManager.getInstance().fetchProfile("admin").setPwd(newPwd);
			UserProfileManager.getInstance().saveProfiles();
			dispatchToJsp("/WizardProfilePage1.jsp");
		} else {
			request.setAttribute("Message", "The Admin new and confirm password does not match");
			dispatchToJsp("/WizardAdminPassword.jsp");
		}
	}

	
	/**
	 * @see com.velronia.mailjunction.webapp.helper.WorkerHandler#handle()
	 */
	public boolean handle() {
		String buttonValue = request.getParameter("submitBtn");
		if (buttonValue.equals("cancel")) {
			return false;
		} else if (buttonValue.equals("back")) {
			// Back with no cameFrom goes to the wizard home page. Otherwise the value must pass
			// the same \w+ check before it names a JSP.
			if (request.getParameter("cameFrom") == null) {
				dispatchToJsp("/MainWizardHome.jsp");
			} else if (!request.getParameter("cameFrom").matches("\\w+")) {	// the name of a wizard page, in the web app's folder
				return false;
			} else {
				dispatchToJsp("/Wizard" + request.getParameter("cameFrom") + ".jsp");
			}
		} else {
			changeAdminPassword();
		}
		return true;
	}

}
