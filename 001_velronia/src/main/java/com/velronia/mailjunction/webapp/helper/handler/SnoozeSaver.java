/*
 * Applies a snooze to one reminder. It reads the id, the period and the unit, moves the due date
 * forward, sets the state back to waiting and saves the reminders. It returns true after showing
 * an error, and false after a successful save.
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.mailjunction.domain.ReminderHolder;
import com.velronia.mailjunction.domain.ReminderManager;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

public class SnoozeSaver extends WorkerHandler {

	public SnoozeSaver(AdminWorker worker) {
		super(worker);
	}

	public boolean handle() {
		// Only the unit "d" means days; any other or missing value means hours.
		boolean isDays = request.getParameter("lstUnit") != null && request.getParameter("lstUnit").equals("d");
		
		int id;
		int period;
		try {
			id = Integer.parseInt(request.getParameter("id"));
			period = Integer.parseInt(request.getParameter("txtSnoozeFor"));
		} catch (Exception ex) {
			worker.displayError("Insufficient parameters. Cannot continue.");
			return true;
		}
		
		
		ReminderHolder aHolder = ReminderManager.getInstance().getReminder(id);		
		if (aHolder == null) {
			worker.displayError("Invalid reminder provided. Cannot continue.");
			return true;
		} 
		// The period is added to the reminder's current due date, not to the current time. For
		// example, 2 days adds 172800000 ms and 2 hours adds 7200000 ms.
		if (isDays) {
			aHolder.setNotificationDate(aHolder.getNotificationDate() + 86400000L * period);
		} else {
			aHolder.setNotificationDate(aHolder.getNotificationDate() + 3600000L * period);
		}
		// A snoozed reminder is due again at its new date, also when it was already sent.
		aHolder.setState(ReminderHolder.ST_WAITING);
		ReminderManager.getInstance().save();		
		return false;
	}

}
