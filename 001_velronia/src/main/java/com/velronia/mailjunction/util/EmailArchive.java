/*
 * Moves a profile's old tickets out of its live store into an archive subfolder under the
 * profile's path. archiveProfile selects tickets dated before now minus the configured archive
 * days, then runs three steps in order. It copies each ticket's files into the archive folder and
 * deletes the originals, then removes the tickets from MessageStatusManager, saves it and appends
 * their records to a text status file in the archive folder, and finally removes them from the
 * search index. The copy step drops failed tickets from the shared list, so the later steps skip
 * them.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

public class EmailArchive {
	public final static String ARCHIVE_FOLDER_NAME = "archive";

	public void archiveAllProfile(){
		Profile[] allProf = ProfileManager.getInstance().fetchAllProfiles(); 
		for (int i=0; i<allProf.length; i++){
			archiveProfile(allProf[i].getProfileId());
		}
	}
	
	public void archiveProfile(String profileId){
		checkAndMakeArchiveDir(profileId);
		ArrayList allTicketsToArchive = new ArrayList(1000);
		Enumeration allElements = MessageStatusManager.getInstance().getAllElements(profileId);
		// The config value is parsed as a whole number of days, and a non-numeric value throws
		// NumberFormatException. The long operand keeps the product long: 30 days gives
		// 2,592,000,000 ms.
		long daysBeforeArchive = Long.parseLong(MailJunctionConfig.getInstance().getArchiveDays()) * 1000 * 24 * 60 * 60; // milli * sec * min * hrs
        while (allElements.hasMoreElements()) {
           StatusHolder stat = (StatusHolder) allElements.nextElement();
           if (stat.getDate() < (System.currentTimeMillis() - daysBeforeArchive)){ // Ticket is older than the period for which we are archiving
        	   allTicketsToArchive.add (stat.getTicketNo());
           }
        }
		// Order matters: the copy step takes tickets whose files failed to copy out of
		// allTicketsToArchive, so status and index removal act only on tickets whose files moved.
		copyAllFilesIntoArchiveFolder(profileId, allTicketsToArchive);
		removeTicketInfoFromStatusHolder(profileId, allTicketsToArchive);
		removeTicketInfoFromIndex (profileId, allTicketsToArchive);
	}

	/**
	 * Builds the same profile-path/archive folder that the copy and append steps write into; mkdir
	 * creates only that last level and its result is not checked.
	 */
	public void checkAndMakeArchiveDir (String profileId){
		 StringBuffer b = new StringBuffer(32);
		 b.append(MessagingEngine.getInstance().getCompletePathWithProfile(profileId, ""))
		 .append(TGlob.FILE_SEP).append(ARCHIVE_FOLDER_NAME);
		 File archiveFolder = new File (b.toString());
		 if (archiveFolder.exists()){
		     return;
		 }else{
			archiveFolder.mkdir();	 
		 }
	   }
	  
	  /**
	   * Copies each file under its own name into target through a 1 KB buffer, replacing any file
	   * of that name; an IOException stops at that file and reaches the caller.
	   */
	  private void copy(File[] source, String target) throws IOException {
	    byte[] buffer = new byte[1024];

		for (int i=0; i<source.length;i++){
			String destination = target+TGlob.FILE_SEP+source[i].getName();
			FileInputStream in =  new FileInputStream(source[i]);
			FileOutputStream out = new FileOutputStream(destination);

			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			in.close();
			in = null;

			out.close();
			out = null;
		}
		
	  }

	  /**
	   * Originals are deleted only after all files of that ticket were copied. A copy failure is
	   * logged, the ticket is taken off archiveTickets so that it stays in the profile, and the loop
	   * moves on to the next ticket.
	   */
	  public void copyAllFilesIntoArchiveFolder(String profileId, ArrayList archiveTickets){
	      String emailFilePath = MessagingEngine.getInstance().getCompletePathWithProfile(profileId, "");
	      String archivePath = emailFilePath + TGlob.FILE_SEP + ARCHIVE_FOLDER_NAME;
	      
	      for (int i=0; i<archiveTickets.size(); i++){
	    	File[] filesForOneTicket = MessagingEngine.getInstance().getFileNamesForATicket((String)archiveTickets.get(i),profileId);
	    	try {
				copy (filesForOneTicket, archivePath);
			    delete (filesForOneTicket);
			} catch (IOException ex) {
				LoggingFW.log(40000, this, "Unable to copy file into the archive directory"+ex.getMessage());
				// remove(i--) steps back so the ticket that shifted into slot i is read next; e.g.
				// a failure at index 2 moves the former index-3 ticket into index 2, which the
				// next pass reads.
				archiveTickets.remove(i--);
			}
	      }
	  }
	  
	  /**
	   * Logs each file that cannot be deleted and goes on with the rest.
	   */
	  public void delete (File[] toDelete){
		  for (int i=0; i<toDelete.length; i++){
			 if (!toDelete[i].delete()){
			      LoggingFW.log(40000, this, "Unable to delete file from the profile directory");
			 }
		  }
	  }
	 
		/**
		 * Returns null when the archive folder is missing or not a directory, when the status file
		 * is missing, or on an IOException, so the caller can tell these cases from an empty file.
		 * Lines that StatusHolder cannot parse are logged and skipped.
		 */
		private ArrayList readFromFile(String profileId, String path, String filePath) {
			ArrayList statusHolders = new ArrayList (1000);
			LoggingFW.perf(1, "Reading archive statusholder file", "Started");
			File archiveDir = new File (path);
			if (!archiveDir.exists()){ // The archive directory does not exist
				return null;
			}
			
			try {
				File profileFile = new File (path);
				if (!profileFile.isDirectory()){ // The archive path is not a directory, must be corrupt
					return null;
				}else{
					profileFile = null;
				}
				File statusFile = new File (filePath);
				if (!statusFile.exists()){
					return null;
				}
				//if we are here then the archive directory and its status file exist
				//Read file
				BufferedReader in = new BufferedReader (new FileReader (filePath));
				String line;
				while ((line = in.readLine()) != null) {
					try {
		               statusHolders.add (new StatusHolder(line));
					}
					catch (InvalidInputException ex) {
						LoggingFW.log(30000, this, "Skipping a record from status file due to parsing error. Record: " + line);
					}
	             
				}
				in.close();
				in = null;
				LoggingFW.perf(0, "Reading statusholder for archive complete", "Ended");
				return statusHolders;
			}
			catch (IOException e) {
				LoggingFW.log(40000, this, e.getMessage());
				return null;
			}
		}
	   
		/**
		 * Read-modify-write of archive/profile<profileId>.txt: existing records are loaded, toAdd
		 * is appended, and the whole file is rewritten. A file there that could not be read is not
		 * rewritten: toAdd is added at its end.
		 */
		public void appendTicketInfoToArchive(String profileId, StatusHolder[] toAdd){
			StringBuffer b = new StringBuffer(32);
			b.append(MessagingEngine.getInstance().getCompletePathWithProfile(profileId, "")).append(TGlob.FILE_SEP).append(ARCHIVE_FOLDER_NAME);
			String path = b.toString();
			b.append(TGlob.FILE_SEP).append("profile").append(profileId).append(".txt");
			String filePath = b.toString();
			
			ArrayList statusHolders = readFromFile(profileId, path, filePath);
			// Appending in place keeps the unreadable file's current lines instead of replacing
			// them with toAdd alone.
			if (statusHolders == null && new File(filePath).exists()){
				try {
					FileOutputStream out = new FileOutputStream(filePath, true);
					for (int i=0; i<toAdd.length; i++){
						out.write((toAdd[i].toString() + TGlob.LINE_SEP).getBytes());
					}
					out.close();
				} catch (IOException ex) {
					LoggingFW.log(40000, this, ex.getMessage());
				}
				return;
			}
			if (statusHolders == null){
				statusHolders = new ArrayList(1000);
			}
			for (int i=0; i<toAdd.length; i++){
				statusHolders.add(toAdd[i]);
			}
			// Written back through saveToDisk, one toString per line, which readFromFile reads
			// back through the StatusHolder(String) constructor.
			saveToDisk(statusHolders, filePath);
	}
		
        /**
         * Removes each archived ticket from the profile's search index via CreateIndex.removeFile.
         */
        public void removeTicketInfoFromIndex (String profileId, ArrayList allTicketsToArchive){
		  CreateIndex index = new CreateIndex();
		  for (int i=0; i<allTicketsToArchive.size(); i++){
			  index.removeFile((String)allTicketsToArchive.get(i), profileId);
		  }
        }
        
	  public void removeTicketInfoFromStatusHolder (String profileId, ArrayList removeTicketList){
		  StatusHolder[] stat = new StatusHolder[removeTicketList.size()]; 
		  
		  for (int i=0; i<removeTicketList.size(); i++){
			  // The StatusHolder is fetched before removeTicket so its record is still at hand for
			  // the archive file; a failed removal is logged, but its record is still archived.
			  stat[i] = MessageStatusManager.getInstance().getTicketInfoByNumber((removeTicketList.get(i)).toString(), profileId);
			  if(!MessageStatusManager.getInstance().removeTicket((String)removeTicketList.get(i), profileId)){
			      LoggingFW.log(40000, this, "Unable to remove ticket no "+removeTicketList.get(i)+" info");
			  }
		  }
		  // Persists the status store once after all removals, then appends the captured records
		  // to the archive status file.
		  MessageStatusManager.getInstance().saveToDisk();
		  appendTicketInfoToArchive(profileId, stat);
	  }
	  
	  /**
	   * Builds the whole content in memory, one record per line, and writes it with a single
	   * TGlob.saveToFile call.
	   */
	  public void saveToDisk (ArrayList results, String filePath) {
	    	StringBuffer  sBuff = new StringBuffer();
	        File statusFile = new File(filePath);
	        
	        for (int i=0; i<results.size(); i++){
	    	   StatusHolder statHold = (StatusHolder)results.get(i);
	           sBuff.append(statHold.toString());
	           sBuff.append(TGlob.LINE_SEP);	           
	        }
	      
	       TGlob.saveToFile(statusFile, sBuff.toString()); 
	   }
	  
	  
}
