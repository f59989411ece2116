/*
 * Serializable counters for mail traffic: running inbound and outbound totals, daily counts of
 * incoming, outgoing and closed mails, and a list of closed-ticket status holders. initialize
 * resets everything, while reinitializeDailyReportData resets only the daily counts.
 */
package com.velronia.mailjunction.report;

import com.velronia.mailjunction.domain.StatusHolder;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class ReportData implements Serializable {

	long inBoundEmail = 0;
	long outBoundEmail = 0;
	long dailyIncomingEmails = 0;
	long dailyOutGoingEmails = 0;
	long dailyClosedEmails = 0;
	List closedTickets;

	public ReportData() {
		this.closedTickets = new Vector(100);
	}

	public List getClosedTickets() {
		return closedTickets;
	}

	public long getDailyClosedEmails() {
		return dailyClosedEmails;
	}

	public long getDailyIncomingEmails() {
		return dailyIncomingEmails;
	}

	public long getDailyOutGoingEmails() {
		return dailyOutGoingEmails;
	}

	public long getInBoundEmailsCount() {
		return inBoundEmail;
	}

	public long getOutBoundEmailsCount() {
		return outBoundEmail;
	}

	/**
	 * A null holder still counts as a closure but adds no list entry, so dailyClosedEmails can
	 * exceed the list size.
	 */
	public void increamentDailyClosedEmails(StatusHolder aStatusHolder) {
		if (aStatusHolder != null) {
			closedTickets.add(aStatusHolder.clone());
		}
		dailyClosedEmails++;
	}

	public void increamentDailyIncomingEmails() {
		dailyIncomingEmails++;
	}

	public void increamentDailyOutGoingEmails() {
		dailyOutGoingEmails++;
	}

	public void incrementInBoundEmail() {
		inBoundEmail++;
	}

	public void incrementOutBoundEmail() {
		outBoundEmail++;
	}

	public void initialize() {
		inBoundEmail = 0;
		outBoundEmail = 0;
		dailyClosedEmails = 0;
		dailyIncomingEmails = 0;
		dailyOutGoingEmails = 0;
		closedTickets.clear();
	}
	
	/**
	 * The totals and the closed-ticket list are kept here; only initialize clears the list.
	 */
	public void reinitializeDailyReportData(){
		dailyClosedEmails = 0;
		dailyIncomingEmails = 0;
		dailyOutGoingEmails = 0;
		
	}

}
