/*
 * Saves a new reminder for the ticket the worker displayed last. After checking the current user,
 * the day count and the recipient, it fills a ReminderHolder with the creator, the creation and
 * due times, profile, remarks, ticket and the ticket's newest message file. It gives the holder an
 * id from the "ReminderKey" sequence, adds and saves it, and shows the ticket's messages again.
 * Each failed check shows an error and returns true.
 */
package com.velronia.mailjunction.webapp.helper.handler;

import com.velronia.commons.util.SequenceGenerator;
import com.velronia.mailjunction.domain.ReminderHolder;
import com.velronia.mailjunction.domain.ReminderManager;
import com.velronia.mailjunction.engine.MessageFileNameParser;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.webapp.helper.AdminWorker;
import com.velronia.mailjunction.webapp.helper.WorkerHandler;

import java.io.File;

public class SaveNewReminderHandler extends WorkerHandler {

	public SaveNewReminderHandler(AdminWorker worker) {
		super(worker);
	}

	/**
	 * Returns the name of the file with the highest serial among the names the parser accepts;
	 * with serials 3 and 5 the serial-5 file wins. It returns null when there are no files or none
	 * of them parse.
	 */
	private String getTicketFileName(String ticketNo, String profileId) {
		File[] files = MessagingEngine.getInstance().getFileNamesForATicket(ticketNo, profileId);
		int max = -1;
		MessageFileNameParser fParser = new MessageFileNameParser();
		String candidate = null;
		for (int i=0; i<files.length; i++) {
			// getSerialNumber reads what parse just filled in, so parse must run first. Names that
			// fail to parse are skipped by the short-circuit.
			if (fParser.parse(files[i].getName()) && max < fParser.getSerialNumber()) {
				max = fParser.getSerialNumber();
				candidate = files[i].getName();
			}
		}
		return candidate;
	}
	
	public boolean handle() {
		ReminderHolder aHolder = new ReminderHolder();
		if (worker.getCurrentUser() == null) {
			worker.displayError("Invalid user name provided. Cannot save the holder");
			return true;
		}
		
		// Get Number of days and then convert to date.
		int numberOfDays = 14;
		try {
			// A missing field also raises NumberFormatException and gets the same error. Zero and
			// negative day counts are accepted.
			numberOfDays = Integer.parseInt(request.getParameter("txtNotifyAfter"));
		} catch (NumberFormatException  ex) {
			worker.displayError("Notification period is invalid. You must specify the number of days after which a notification is generated.");
			return true;
		}
		
		String notificationTo = request.getParameter("txtNotification");
		if (notificationTo == null || notificationTo.length() == 0) {
			worker.displayError("Invalid email address specified for notification recipients");
			return true;
		}
			
		aHolder.setCreatedBy(worker.getCurrentUser().getUid());
		aHolder.setCreationDate(System.currentTimeMillis());
		// One day is 86400000 ms, so 3 days puts the due time 259200000 ms after now. The long
		// literal keeps the product from overflowing int.
		aHolder.setNotificationDate(System.currentTimeMillis() + 86400000L * numberOfDays);
		aHolder.setNotifyTo(notificationTo);
		aHolder.setProfileId(worker.getCurrentProfileId());
		aHolder.setRemarks(request.getParameter("txtRemarks"));
		aHolder.setTicketNo(worker.getLastDisplayedTicketNumber());
		// The ticket number must be set on the holder first, because this line reads it back.
		aHolder.setTicketFile(getTicketFileName(aHolder.getTicketNo(), aHolder.getProfileId()));
		aHolder.setId(SequenceGenerator.getInstance().nextNumber("ReminderKey"));
		ReminderManager.getInstance().addReminderHolder(aHolder);
		ReminderManager.getInstance().save();
		worker.displayMessagesForOneTicket(worker.getLastDisplayedTicketNumber());
		
		return true;
	}

}
