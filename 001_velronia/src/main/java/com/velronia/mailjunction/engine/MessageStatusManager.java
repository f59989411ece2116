package com.velronia.mailjunction.engine;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.report.ReportDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MessageStatusManager {
	public static int TOTAL_TIER = 0;
	static{
		// A value that is not a number makes parseInt throw inside the static initializer, and the
		// class then fails to load.
		String sTier = System.getProperty("mailjunction.tier.count", "3");
		TOTAL_TIER = Integer.parseInt(sTier);		
	}
	private static final String PROFILE_ROOT_DIRECTORY = "config/";
	private static MessageStatusManager singleton;

	/* Each of the status holders are being classified based on their Profile ID. These profile ID is an key inside a
	 * hashtable they are held. For example, one inserts an object in this hashtable the key to the object is a 
	 * tracking id. The object is also being added to the hashtable that's held by the hashtable referenced by the 
	 * variable "statusHolders" based on the profile ID of the ticket*/
	private Hashtable statusHolders;

	/**
	 * Only saveToDisk locks on this object. The other methods read and change the tables without
	 * holding it.
	 */
	private String writerSync = "Synchronization For Saving Purposes";

	private MessageStatusManager() {
		super();
		statusHolders = new Hashtable(5987);
		readFromFile();
	}

	public void addANewMessage(String ticketNo, int status, long date, String subject, long openDt,
			String senderName, String profileId) {
		StatusHolder candidate = (StatusHolder) getAppropriateHolder(profileId).get(ticketNo);

		int finalCount = 0;
		if (candidate == null) {
			// Does not exist fresh entry
			candidate = new StatusHolder(ticketNo, status, date, subject, 1, openDt, 0, "None", 1, senderName);
			// Add this into the hashtable of hashtable. Since we're adding
			// something in the hashtable that's inside another hashtable,
			// we need to
			// update the hashtable that's referenced by the variable
			// "statusHolders"
			// as well.
			getAppropriateHolder(profileId).put(ticketNo, candidate);
		} else {
			finalCount = candidate.getCountMail() + 1;
			// The old status leaves the counters here; MessagingEngine.applyRules counts the new one
			// once the rules have run, as it does for a new ticket.
			MessageCounter.getInstance().decrementCount(profileId, candidate.getTier(), candidate.getStatus());
			// The replacement keeps the subject, open date, tier and sender, but resets the close
			// date to 0 and the user to "None".
			candidate = new StatusHolder(ticketNo, status, date, candidate.getSubject(), finalCount,
					candidate.getOpenDt(), 0, "None", candidate.getTier(), candidate.getSenderName());
			getAppropriateHolder(profileId).put(ticketNo, candidate);
		}
	}

	public void addClosingDate(String ticketNo, long closingDate, String profileId) {
		StatusHolder candidate = (StatusHolder) getAppropriateHolder(profileId).get(ticketNo);
		if (candidate != null) {
			candidate.setCloseDate(closingDate);
			getAppropriateHolder(profileId).put(ticketNo, candidate);
		}
	}

	public void addClosingUserName(String ticketNo, String user, String profileId) {
		StatusHolder candidate = (StatusHolder) getAppropriateHolder(profileId).get(ticketNo);
		if (candidate != null) {
			candidate.setUser(user);
			getAppropriateHolder(profileId).put(ticketNo, candidate);
		}
	}

	public void assignUserToMessage(String ticketNo, String profileId, String assignedUser) {
		StatusHolder candidate = (StatusHolder) getAppropriateHolder(profileId).get(ticketNo);
		candidate.setAssignedUser(assignedUser);
	}

	/**
	 * This function is responsible for addressing the user request for changing
	 * the profile of a ticket. It involves looping through all the profiles and
	 * checking whether the target number exists in each of the profiles. When
	 * red handed, it needs to move the object from one hash to another
	 * 
	 * @param ticketNo
	 * @param oldProfile
	 */
	public void changeTicketProfile(int ticketNo, String oldProfile) {
		Enumeration enumeration = statusHolders.keys();
		// Keys are the ticket number padded to 9 characters with '0', the same form
		// getCountmailForATicket builds.
		String ticketNoString = TGlob.padStringR("" + ticketNo, 9, '0');
		while (enumeration.hasMoreElements()) {
			String currentProfile = enumeration.nextElement().toString();
			StatusHolder stat = (StatusHolder) getAppropriateHolder(currentProfile).get(ticketNoString);
			if (stat != null) {
				// This profile contains the ticket
				getAppropriateHolder(oldProfile).remove(ticketNoString);
				getAppropriateHolder(currentProfile).put(ticketNoString, stat);
			}
		}
	}

	public void fixBrokenStatus() {
		Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
		for (int i = 0; i < profiles.length; i++) {
			ArrayList deletionCandidates = new ArrayList(1000);
			Hashtable profileInfo = getAppropriateHolder(profiles[i].getProfileId());
			LoggingFW.log(20000, this, "Fixing Profile " + profiles[i].getProfileDesc());
			Enumeration enumeration = profileInfo.elements();
			while (enumeration.hasMoreElements()) {
				StatusHolder statHolder = (StatusHolder) enumeration.nextElement();
				File[] aTicket = MessagingEngine.getInstance().getFileNamesForATicket(statHolder.getTicketNo(),
						profiles[i].getProfileId());
				// A ticket with no message files on disk is dropped from the table.
				if (aTicket.length == 0) {
					deletionCandidates.add(statHolder.getTicketNo());
				}
			}
			// Removal waits until the enumeration is finished, so the table is not changed while
			// it is being walked.
			for (int k = 0; k < deletionCandidates.size(); k++) {
				profileInfo.remove(deletionCandidates.get(k));
			}
		}
	}

	public Enumeration getAllElements(String profileId) {
		return getAppropriateHolder(profileId).elements();
	}

	public String[] getAllKeys(String profileId) {
		int i = 0;
		String[] keys = new String[getAppropriateHolder(profileId).size()];
		Enumeration enumeration = getAppropriateHolder(profileId).keys();
		while (enumeration.hasMoreElements()) {
			keys[i] = (String) enumeration.nextElement();
			i++;
		}
		return keys;
	}

	/**
	 * Used to obtain the hashtable of status objects inside the hashtable that
	 * hashtable mapped against profile ID
	 * 
	 * @param profileId
	 * @return
	 */
	private Hashtable getAppropriateHolder(String profileId) {
		// A lookup with an unknown profile id creates and registers an empty table. Lookups
		// therefore add keys to statusHolders, and changeTicketProfile walks those keys too.
		Hashtable candidate = (Hashtable) statusHolders.get(profileId);
		if (candidate == null) {
			candidate = new Hashtable(1000);
			statusHolders.put(profileId, candidate);
		}
		return candidate;
	}

	private String getCompletePath(String profileId) {
		// For profile id "2" this gives "config/profile2.txt", relative to the working directory.
		return PROFILE_ROOT_DIRECTORY + "profile" + profileId + ".txt";
	}

	public int getCountmailForATicket(String ticketNo, String profileId) {
		String trackingIdString = TGlob.padStringR("" + ticketNo, 9, '0');
		StatusHolder stat = (StatusHolder) getAppropriateHolder(profileId).get(trackingIdString);
		if (stat == null) {
			LoggingFW.log(30000, this,
					"Trying to get number of messages for ticket no " + ticketNo + ", profile id " + profileId
							+ " but could not get a holder object");
			// -1 means no holder exists for the padded ticket number.
			return -1;
		} else {
			return stat.getCountMail();
		}
	}

	public static MessageStatusManager getInstance() {
		if (singleton == null) {
			// The constructor reads every profile file, so the first call does disk I/O.
			singleton = new MessageStatusManager();
		}
		return singleton;
	}

	public int getOpenTicketCount(String profileId, int tier) {
		return MessageCounter.getInstance().getCount(profileId, tier, MessagingEngine.MS_OPEN);
	}

	public int getOpenTicketCountForAllTiers(String profileId) {
		return MessageCounter.getInstance().getCountForOneProfile(profileId);
	}

	public int getStatusForATicket(String trackId, String profileId) {
		StatusHolder candidate = (StatusHolder) getAppropriateHolder(profileId).get(trackId);
		return candidate.getStatus();
	}

	public StatusHolder getTicketInfoByNumber(String ticketNo, String profileId) {
		return (StatusHolder) getAppropriateHolder(profileId).get(ticketNo);
	}

	public int getTotalCloseTrackForAProfile(String profileId, int duration) {
		long currDate = System.currentTimeMillis();
		// The 24L makes the product long. For example, 30 days is 2,592,000,000 ms, which is
		// larger than the int maximum of 2,147,483,647.
		long daysToMillis = duration * 24L * 60 * 60 * 1000;
		StatusHolder stat;
		int cnt = 0;
		for (Enumeration allElements = getAllElements(profileId); allElements.hasMoreElements();) {
			stat = (StatusHolder) allElements.nextElement();
			// A ticket counts only if its date falls inside the window and its close date is not
			// 0.
			if (stat.getDate() >= (currDate - daysToMillis) && stat.getCloseDate() != 0) {
				cnt++;
			}
		}
		return cnt;
	}

	public int getTotalTrackForAProfile(String profileId) {
		return getAppropriateHolder(profileId).size();
	}

	private void readFromFile() {
		LoggingFW.perf(1, "Reading statusholder.txt", "Started");

		// Check if the directory exists.
		if (new File(PROFILE_ROOT_DIRECTORY).exists()) {
			/*
			 * If the directory exists, read the status file of every
			 * profile (named profileXX, here XX being the profile ID)
			 */
			File profileDir = new File(PROFILE_ROOT_DIRECTORY);

			if (profileDir.isDirectory() == true) {

				String profileId = "";
				Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
				for (int i = 0; i < prof.length; i++) {
					// An IOException is logged and ends only this profile's file, so later profiles
					// are still loaded from disk.
					try {
						// Check if the profile file does exists in the
						// directory
						// if it exists, read all the records, else just
						// register an empty table for the profile id

						profileId = prof[i].getProfileId();
						if (new File(getCompletePath(profileId)).exists()) {
							BufferedReader in = new BufferedReader(new FileReader(getCompletePath(profileId)));
							Hashtable oneProfileStatus = new Hashtable(1000);
							String s;
							while ((s = in.readLine()) != null) {
								try {
									StatusHolder aStatusHolder = new StatusHolder(s);
									// Open counters are rebuilt from the loaded records, one
									// increment per line that parses.
									MessageCounter.getInstance().incrementCount(profileId, aStatusHolder.getTier(),
											aStatusHolder.getStatus());
									oneProfileStatus.put(aStatusHolder.getTicketNo(), aStatusHolder);
								} catch (InvalidInputException ex) {
									LoggingFW.log(30000, this,
											"Skipping a record from status file due to parsing error. Record: " + s);
								}
							}
							// The profile's table is replaced as a whole by what the file holds.
							statusHolders.put(profileId, oneProfileStatus);
							in.close();
						} else {
							// A profile without a file still gets a registered empty table.
							Hashtable oneProfileStatus = new Hashtable(100);
							statusHolders.put(profileId, oneProfileStatus);
						}
					} catch (java.io.IOException e) {
						LoggingFW.log(40000, this, "Unable to read " + getCompletePath(profileId) + ". " + e.getMessage(), e);
					}
				}
			}
		}

		LoggingFW.perf(0, "Reading statusholder.txt", "Ended");
	}

	/**
	 * Examines the file statusholder.txt file and determines whether it exists.
	 * if it does, it reads the content of that file and, for profiles 1 to 4,
	 * looks up the message files of each ticket listed there. For the tickets
	 * that do exist, the status is added to that profile, with the mail count
	 * set to the number of files found when the two disagree
	 * 
	 * @return true if the statusholder.txt exists and was read, false otherwise
	 */
	private boolean readOldStatusFileIfNecessary() {
		File statFile = new File(PROFILE_ROOT_DIRECTORY + "statusholder.txt");
		if (!statFile.exists()) {
			return false;
		}
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(statFile));
			StatusHolder statHold;
			String s;
			while ((s = input.readLine()) != null) {
				statHold = null;
				try {
					statHold = new StatusHolder(s);
					// A ticket is stored in every one of profiles 1 to 4 that has files for it,
					// and all of them hold the same StatusHolder object.
					for (int i = 1; i <= 4; i++) {
						File[] candidate = MessagingEngine.getInstance().getFileNamesForATicket(statHold.getTicketNo(),
								"" + i);
						if (candidate != null && candidate.length > 0) {
							if (candidate.length != statHold.getCountMail()) {
								LoggingFW.log(30000, this,
										"Message count mismatched for ticket " + statHold.getTicketNo()
												+ ". Status count = " + statHold.getCountMail() + ", file count = "
												+ candidate.length + ". Line = " + s);
								// When the two differ, the number of files found on disk replaces
								// the stored count.
								statHold.setCountMail(candidate.length);
							}
							getAppropriateHolder("" + i).put(statHold.getTicketNo(), statHold);
						}
					}
				} catch (InvalidInputException ex1) {
					LoggingFW.log(30000, this, "Skipping " + s);
				}
			}
		} catch (FileNotFoundException ex) {
			LoggingFW.log(40000, this, ex.getMessage(), ex);
			return false;
		} catch (IOException ex) {
			LoggingFW.log(40000, this, ex.getMessage(), ex);
			return false;
		}
		return true;
	}

	public boolean removeTicket(String ticketNo, String profileId) {
		Object removedItem = getAppropriateHolder(profileId).remove(ticketNo);
		if (removedItem != null) {
			StatusHolder removedHolder = (StatusHolder) removedItem;
			// Only a status with bit 1 set lowers the counter, and only for the ticket's own tier.
			if ((removedHolder.getStatus() & MessagingEngine.MS_OPEN) == MessagingEngine.MS_OPEN) {
				MessageCounter.getInstance().decrementCount(profileId, removedHolder.getTier(), MessagingEngine.MS_OPEN);
			}
		}
		return removedItem != null;
	}

	public void saveToDisk() {
		synchronized (writerSync) {
			Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
			for (int i = 0; i < prof.length; i++) {
				Hashtable profileInfo = getAppropriateHolder(prof[i].getProfileId());
				StringBuffer sBuff = new StringBuffer();
				StatusHolder statHold;
				for (Enumeration enumeration = profileInfo.elements(); enumeration.hasMoreElements();) {
					statHold = (StatusHolder) enumeration.nextElement();
					sBuff.append(statHold.toString());
					sBuff.append(TGlob.LINE_SEP);
				}
				// Each profile's file is rewritten completely from its table.
				TGlob.saveToFile(new File(getCompletePath(prof[i].getProfileId())), sBuff.toString());
			}
		}
	}

	public void updateMessageStatus(String ticketNo, int status, String profileId) {
		StatusHolder candidate = (StatusHolder) getAppropriateHolder(profileId).get(ticketNo);
		if (candidate != null) {
			// moveCount has to run before setStatus, because it needs the old status to know which
			// counter bucket to move the ticket out of.
			MessageCounter.getInstance().moveCount(profileId, candidate.getTier(), candidate.getTier(),
					candidate.getStatus(), status);
			// The daily closed count rises only when bit 2 goes from clear to set, so closing an
			// already closed ticket again is not counted twice.
			if ((status & MessagingEngine.MS_CLOSED) == MessagingEngine.MS_CLOSED
					&& ((candidate.getStatus() & MessagingEngine.MS_CLOSED) != MessagingEngine.MS_CLOSED)) {
				ReportDataManager.getInstance().increamentDailyClosedEmails(profileId, candidate);
			}
			candidate.setStatus(status);
		}
		// Every call rewrites the files of all profiles, even when the ticket was not found.
		getInstance().saveToDisk();
	}

	public void updateMessageTier() {
		// This only persists the data and adjusts no counters.
		saveToDisk();
	}
}
