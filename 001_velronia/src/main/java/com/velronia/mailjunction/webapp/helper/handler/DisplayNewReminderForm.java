/*
 * Prepares the reminder editor page. It places the optional ticket number, the current user's
 * email, an empty manager email and a sorted list of existing reminders into request attributes,
 * then forwards to ReminderEditor.jsp. The list holds every reminder when no ticket is given, or
 * only that ticket's reminders.
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.mailjunction.domain.ReminderManager;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

import java.util.Collections;
import java.util.List;

public class DisplayNewReminderForm extends WorkerHandler {

	public DisplayNewReminderForm(AdminWorker worker) {
		super(worker);
	}

	public boolean handle() {
		String ticketNo = request.getParameter("ticket");
		UserProfile user = worker.getCurrentUser();
		if (ticketNo != null) {
			request.setAttribute("ticketNo", ticketNo);
		}
		if (user != null) {
			request.setAttribute("userEmail", user.getEmail());
		}
		request.setAttribute("mgrEmail", "");
		List existingReminders;
		
		// With no ticket parameter, every reminder holder is listed.
		if (ticketNo == null) {
			existingReminders = ReminderManager.getInstance().getReminderHolders();
		} else {
			existingReminders = ReminderManager.getInstance().getRemindersForOneTicket(ticketNo);
		}
		
		if (existingReminders != null) {
			// Sorting uses the elements' natural order, so they must implement Comparable. A null
			// list leaves the attribute unset.
			Collections.sort(existingReminders);
			request.setAttribute("existingReminders", existingReminders);
		}
		dispatchToJsp("/ReminderEditor.jsp");
		return true;
	}

}
