/*
 * First step of snoozing a reminder. It parses the reminder id from "h", looks up that reminder,
 * stores it as "rHolder" and forwards to SnoozeParams.jsp, where the snooze period is chosen.
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.mailjunction.domain.ReminderHolder;
import com.velronia.mailjunction.domain.ReminderManager;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

public class SnoozeConfirmation extends WorkerHandler {

	public SnoozeConfirmation(AdminWorker worker) {
		super(worker);
	}

	public boolean handle() {
		StringBuffer message = new StringBuffer(512);
		message.append(
				"This will snooze the following reminder by one day. Are you sure?<p><h3>Reminder details</h3>");

		int id;
		try {
			// Any failure to read the id, whether missing or not numeric, is caught here and
			// reported as an error.
			id = Integer.parseInt(request.getParameter("h"));
		} catch (Exception ex) {
			worker.displayError("Insufficient parameters provided. Cannot continue");
			return true;
		}
		
		ReminderHolder theHolder = ReminderManager.getInstance().getReminder(id);
		// A null result means no reminder currently has this id.
		if (theHolder == null) {
			worker.displayError("A reminder object for this ID is not found. This could happen if the reminder has been deleted by another user.");
			return true;
		} 
		request.setAttribute("rHolder", theHolder);
		dispatchToJsp("/SnoozeParams.jsp");
		return true;
	}

}
