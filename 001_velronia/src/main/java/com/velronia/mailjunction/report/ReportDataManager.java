package com.velronia.mailjunction.report;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.engine.MessageCounter;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.AdminSummaryEmail;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps one ReportData per profile id. Each is loaded from today's file at startup and written
 * back by a background thread.
 */
public class ReportDataManager {
	
	/**
	 * 600000 ms is ten minutes between saves, so a crash loses at most about that much counting.
	 */
	private final long CHECKPOINT = 600000L;  // Write to disk every CHECKPOINT milli-seconds, in case server crashes.
		
	private Hashtable reportHolder;
	
	private static ReportDataManager singleton;
	
	private ReportDataManager(){
		reportHolder = new Hashtable(11);
		inflateAllReports();
		
		// Called after inflateAllReports(), so that all profiles are already added to hashtable
		periodicSave();  	// Fires a thread that periodically saves the report data
	}
	
	/**
	 * The report of a profile; a profile added after the manager was built gets an empty one.
	 */
	private ReportData getReportData( String profileId){
		ReportData oneHolder = (ReportData) reportHolder.get( profileId);
		if ( oneHolder == null){
			oneHolder = new ReportData();
			reportHolder.put( profileId, oneHolder);
		}
		return oneHolder;
	}

	public List getClosedTicketsForAProfile( String profileId){
		ReportData oneHolder = getReportData( profileId);
		return oneHolder.getClosedTickets();
	}
	
	/**
	 * Sum of closed e-mails of all Profiles
	 */
	public long getDailyCloseCount(){
		// Profiles are fetched again on every call, so the sum covers the current profile list.
		Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
		long count = 0;
		for ( int i=0; i<prof.length; i++){
			count = count + getDailyCloseCount( prof[i].getProfileId());
		}		
		return count;
	}

	/**
	 * For a given Profile Id the Daily Close Count 
	 */
	public long getDailyCloseCount( String profileId){
		ReportData oneHolder = getReportData( profileId);
		return oneHolder.getDailyClosedEmails();
	} 
	
	/**
	 * Total number of Daily Open E-mails
	 */
	public long getDailyOpenCount(){
		// The open count is the message count over every tier, not a ReportData counter.
		Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
		long count = 0;
		for ( int i=0; i<prof.length; i++){
			count = count + getMessageCount( prof[i].getProfileId());
		}		
		return count;
	}

	public long getDailyRecievedCount(){
		Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
		long count = 0;
		for ( int i=0; i<prof.length; i++){
			count = count + getDailyRecievedCount( prof[i].getProfileId());
		}		
		return count;
	}

	public long getDailyRecievedCount( String profileId){
		ReportData oneHolder = getReportData( profileId);
		return oneHolder.getDailyIncomingEmails();
	}
	
	public long getDailySentCount(){
		Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
		long count = 0;
		for ( int i=0; i<prof.length; i++){
			count = count + getDailySentCount( prof[i].getProfileId());
		}		
		return count;
	}

	public long getDailySentCount( String profileId){
		ReportData oneHolder = getReportData( profileId);
		return oneHolder.getDailyOutGoingEmails();
	}
	
	/**
	 * Created on the first call; construction loads every report and starts the save thread.
	 */
	public static ReportDataManager getInstance(){
		if ( singleton == null){
			singleton = new ReportDataManager();
		}
		return singleton;
	}
	
	public int getMessageCount( String profileId, int tier){
		return MessageCounter.getInstance().getCount( profileId, tier, MessagingEngine.MS_OPEN);
	}

	public int getMessageCount( String profileId){
		int answer = 0;
		
		// Tiers are numbered from 1 to TOTAL_TIER inclusive.
		for ( int i=1; i<=MessageStatusManager.TOTAL_TIER; i++){
			answer = answer + getMessageCount( profileId, i);
		}		
		return answer;
		
	}
	
	public void increamentDailyClosedEmails( String profileId, StatusHolder aStatusHolder){
		ReportData oneHolder = getReportData( profileId);
		oneHolder.increamentDailyClosedEmails( aStatusHolder);
	}

	public void increamentDailyIncomingEmails( String profileId){
		ReportData oneHolder = getReportData( profileId);
		oneHolder.increamentDailyIncomingEmails();
	}
	
	public void increamentDailyOutGoingEmails( String profileId){
		ReportData oneHolder = getReportData( profileId);
		oneHolder.increamentDailyOutGoingEmails();
	}

	/**
	 * Increment count of Inbound (from external users to agents).
	 * 
	 * @param profileId
	 */
	public void incrementInBoundEmail(String profileId){
		// Unlike the increament methods, a profile with no report yet is ignored here.
		ReportData oneHolder = (ReportData) reportHolder.get( profileId);
		if ( oneHolder != null)
			oneHolder.incrementInBoundEmail();
	}
	
	public void incrementOutBoundEmail( String profileId){
		ReportData oneHolder = (ReportData) reportHolder.get( profileId);
		if ( oneHolder != null)
			oneHolder.incrementOutBoundEmail();
	}

	/**
	 * Load today's saved report of every profile from disk, or start with an empty report.
	 */
	private void inflateAllReports(){
		Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
		
		String fileName = "";
		File reportFile;
		for ( int i=0; i<prof.length; i++){
			// The name is <report path><sep><profileId>_<date string>.dat, so each profile gets
			// one file per day. saveSummaryToDisk builds the same pattern.
			fileName = MailJunctionConfig.getInstance().getDailySummaryReportPath() +
				TGlob.FILE_SEP + prof[i].getProfileId() + "_" + TGlob.calculateDateString() + ".dat";
			
			reportFile = new File(fileName);	
			if ( reportFile.exists() ){
				try {
					// Any read failure falls back to an empty report, so every profile present at
					// startup ends up with an entry.
					ReportData oneRec = (ReportData) TGlob.deserializeObjectFromFile(false,reportFile.getAbsolutePath() );
					reportHolder.put( prof[i].getProfileId(), oneRec);
				} catch (ClassNotFoundException ex) {
					LoggingFW.log( 40000, this, 
						"Serialized report seems to be corrupted for " + fileName);
					reportHolder.put( prof[i].getProfileId(), new ReportData() );
				} catch (FileNotFoundException ex) {
					LoggingFW.log( 40000, this, "File not found " + fileName);
					reportHolder.put( prof[i].getProfileId(), new ReportData() );					
				} catch (IOException ex) {
					LoggingFW.log( 40000, this, 
						"Unable to deserialized report " + fileName + ". Message = " + ex.getMessage());
					reportHolder.put( prof[i].getProfileId(), new ReportData() );					
				}
			}
			else{
				reportHolder.put( prof[i].getProfileId(), new ReportData() );
			}
		}
		
		
	}

	/**
	 * Periodically save the data in the disk, in case of system crash. The data stored in memory 
	 * will be lost.
	 * 
	 * Also, if the system crosses midnight, take a summary report copy and reset all counters.
	 */
	public void periodicSave(){
		Runnable task = new Runnable(){
			public void run(){
				
				// Only an interrupt ends this loop.
				while ( true ){
					try {
						
						// Saved at the top of each pass, so the first save happens as soon as the
						// thread starts.
						saveSummaryToDisk(TGlob.calculateDateString()); // Save whatever is in memory						
						
						// The date is taken before sleeping so that a midnight crossed during the
						// sleep is seen on waking.
						String dateBeforeSave = TGlob.calculateDateString();
						Thread.currentThread().sleep( CHECKPOINT);
						LoggingFW.log( 10000, this, "Saving Report data");
						
						if ( !dateBeforeSave.equals( TGlob.calculateDateString())){
							LoggingFW.log( 20000, this, "Running close-of-day tasks");
							
							// Order matters: counters are written and the summary mailed before
							// resetReportData clears them, and the reset itself is not written to
							// disk.
							saveSummaryToDisk(dateBeforeSave);
							
							AdminSummaryEmail reporter = new AdminSummaryEmail();
							reporter.sendAdminSummaryEmail();		
							
							resetReportData();
						}
						
					} catch (InterruptedException ex) {
						break;  // Interrupted. Exit this loop.					
					}
				}
			}
		};
		
		new Thread( task).start();
	}

	/**
	 * Reset all report counters of all Profiles. This is not writen to disk -- data has to be 
	 * backed up to disk already.
	 */
	public void resetReportData(){
		// Clears the existing ReportData objects in place; the table keeps the same entries.
		Enumeration enumeration = reportHolder.elements();

		while ( enumeration.hasMoreElements()){
			ReportData oneRec = (ReportData) enumeration.nextElement();
			oneRec.initialize();
			
		}		
	}

	/**
	 * Write the report data of every profile to disk, in a file named after the given date.
	 */
	public void saveSummaryToDisk( String dateString){
		Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();
		
		for ( int i=0; i<prof.length; i++){
			// Profiles added after startup that have no report yet are skipped.
			if ( reportHolder.get(prof[i].getProfileId()) != null ){  // Record in this profile instance 

				String fileName = MailJunctionConfig.getInstance().getDailySummaryReportPath() +
					TGlob.FILE_SEP + prof[i].getProfileId() + "_" + dateString + ".dat";
				// The old file is removed first so the new snapshot replaces it.
				if ( new File(fileName).exists() ){
					new File(fileName).delete();
				}
				try {
					ReportData oneRec = (ReportData) reportHolder.get( prof[i].getProfileId());

					TGlob.serializeObjectToFile( false, oneRec, fileName);
														
				} catch (FileNotFoundException ex) {
					// Errors are logged, not thrown, so one failing profile does not stop the
					// others.
					LoggingFW.log( 40000, this, ex.getMessage() );
				} catch (IOException ex) {
					LoggingFW.log( 10000, this, ex.getMessage() );
				}
			}
		}	
	}
}
