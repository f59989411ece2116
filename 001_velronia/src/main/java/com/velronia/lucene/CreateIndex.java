/*
 * Maintains one Lucene index per profile, built from the stored message files under a configured
 * root directory. The constructor makes sure the root exists and, if no build has finished yet,
 * starts a background thread that builds every profile's index under the class lock. Two static
 * flags are shared by all instances: indexCreated and indexBuildingInProgress. They decide whether
 * a build runs and whether addFile or removeFile may touch an index. indexDocs walks a message
 * directory recursively and turns each file into a document through FileDocument. Every index path
 * comes from getCompleteIndexPath.
 */
package com.velronia.lucene;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class CreateIndex {
	/**
	 * Static and shared. The constructor opens the root here, and removeFile overwrites it with a
	 * profile directory and closes it after use.
	 */
	private static Directory directory = null;
	/**
	 * Becomes true only after a build finishes without an IOException. Once it is true, the
	 * constructor and checkAndBuiltIndex skip building for the rest of the process.
	 */
	private static boolean indexCreated = false;
	/**
	 * True only while a build method runs. Both the success and the IOException paths reset it, so
	 * one failed build does not block addFile and removeFile for good.
	 */
	private static boolean indexBuildingInProgress = false;
	
	/** Creates the index manager and starts building the index in the background if it has not been built yet */
	public CreateIndex(){
  		
  		// The root must exist before FSDirectory is opened below with create set to false.
  		File indexFile = new File(getIndexFileLocation());
  		if(!indexFile.exists()){
  			indexFile.mkdir();
  		}
  		
  		if(!indexCreated){
  			try {
	  			// The empty id yields the bare root path. Passing false opens the existing
	  			// directory without clearing it.
	  			directory = FSDirectory.getDirectory(getCompleteIndexPath(""), false);	
	  			Runnable r = new Runnable() {
					public void run() {
		  				/**
		  				 * Builds the index only if it is not built and no index is being built; one
		  				 * such thread builds at a time
		  				 */
						synchronized (CreateIndex.class) {
							// The flags are checked again inside the lock, because another thread
							// may have finished or started a build since the constructor read
							// indexCreated. buildIndex() takes the same monitor, which Java lets
							// this thread re-enter.
							if(!indexBuildingInProgress && !indexCreated){
								buildIndex();
							} else {
								LoggingFW.log(30000, this, "Index is built or being built. Cannot build again."); 
							}
						}
					}
				};
  		
		  		/*
		  		 * Starting the thread to begin with
		  		 */
		  		(new Thread(r)).start();				
  			} catch (IOException ex){	
	  			// No thread is started here and indexCreated stays false, so a later constructor
	  			// call or checkAndBuiltIndex will try again.
	  			LoggingFW.log(40000, this, "Error reading the index directory. " + ex.getMessage());
  			}
  		}
	}

	/**
	 * Appends documents for a file, or for a whole directory tree, to one profile's index. The
	 * writer is opened with create set to false, so existing documents are kept.
	 */
	public void addFile(File file, String profileId){
		File indexFile = new File(getIndexFileLocation());
		if(!indexFile.exists()){
			indexFile.mkdir();
		}
		// During a build the file is dropped, not queued, and only the log records it.
		if(indexBuildingInProgress){
			LoggingFW.log(30000, this, "Index is being created. Cannot add any other file"); 
		} else {
			// Runs a full build first if none has completed, so the append-mode writer below
			// normally finds an index to open.
			checkAndBuiltIndex();
	
			try {
				IndexWriter writer = new IndexWriter(getCompleteIndexPath(profileId),
						new StandardAnalyzer(), false);
				indexDocs(writer, file, profileId);		
				writer.close();
			} catch (IOException ex){	
				LoggingFW.log(40000, this, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Rebuilds a single profile from scratch. For example, with root "/data/idx/" and id "7", it
	 * deletes "/data/idx/7", then indexes the message directory entry named exactly "7" into a new
	 * index at that path.
	 */
	public boolean buildIndex(String profileId){
		// Every build holds the class lock: Lucene deadlocks when one thread opens a directory
		// while another closes it.
		synchronized (CreateIndex.class) {
			LoggingFW.log(20000, this, "Building index for searching for profile" + profileId);
			long startTime = System.currentTimeMillis();

			indexBuildingInProgress = true;

			try {
				/*
				 * Deletes the existing index of this profile
				 */
				File dir = new File(getCompleteIndexPath(profileId));
				// The result is ignored. A missing directory just makes delete return false.
				deleteExistingFiles(dir);

				File emailFilePath = new File(MessagingEngine.getInstance().getEmailFilePath());
				// If the message path is not a directory, nothing is indexed, yet the method still
				// sets indexCreated and returns true.
				if(emailFilePath.isDirectory()){
					String[] children = emailFilePath.list();
					// the directory structure looks like indexDir\\<profileId>\\<index files>
					for(int i=0; i<children.length; i++){
						// The match is exact and case-sensitive. The loop stops at the first
						// match, since a directory listing holds each name only once.
						if(children[i].equals(profileId)){
							IndexWriter writer = new IndexWriter(getCompleteIndexPath(children[i]),
									new StandardAnalyzer(), true);
							try {
								indexDocs(writer, new File(MessagingEngine.getInstance().getCompletePathWithProfile(children[i], "")), children[i]);
								// Merges the index into one segment. buildIndex() treats a profile
								// directory holding exactly one .cfs file as already built.
								writer.optimize();
							} finally {
								// The writer is closed even when indexing throws, so its write
								// lock is released.
								writer.close();
							}
							break;	
						}
					}	
				}
			
				LoggingFW.log(20000, this, "Index created for profile " + profileId + " " + (System.currentTimeMillis() - startTime) + " ms");
			} catch (IOException e) {
				LoggingFW.log(40000, this, " caught a " + e.getClass() +
				 "\n with message: " + e.getMessage(), e);
				// indexCreated is left unchanged, so a failed rebuild does not mark the index as
				// built.
				indexBuildingInProgress = false;
				return false;
			}

			indexCreated = true;
			indexBuildingInProgress = false;
			return true;
		}
	}
	
	/**
	 * Builds the index of every profile that does not have a compound index file yet.
	 */
	private boolean buildIndex(){
		// Uses the same monitor as the constructor's thread and buildIndex(profileId), so at most
		// one build runs at a time.
		synchronized (CreateIndex.class) {
			LoggingFW.log(20000, this, "Building index for searching...");
			long startTime = System.currentTimeMillis();

			indexBuildingInProgress = true;
		
			try {
				File indexFile 			= new File("index");
				File emailFilePath 		= new File(MessagingEngine.getInstance().getEmailFilePath());
				// Accepts only compound index files, which are used to tell whether a profile's
				// index looks complete.
				FilenameFilter filter = new FilenameFilter(){
					public boolean accept(File dir, String name) {
						if(name.endsWith(".cfs")) {
							return true;
						} else {
							return false;
						}
					}
				};

				if(emailFilePath.isDirectory()){
					String[] children = emailFilePath.list();
					// Every entry of the message directory is treated as a profile id.
					for(int i=0; i<children.length; i++){
						File indexOfProfile = new File(getCompleteIndexPath(children[i]));
						String[] indexFileOfProfile = indexOfProfile.list(filter);
						// list returns null when the index directory is missing or unreadable. Any
						// count other than one means a rebuild with create set to true, which
						// discards what is there. For example, "_a.cfs" and "_b.cfs" give 2 and
						// the profile is rebuilt, while a lone "_c.cfs" is skipped.
						if(indexFileOfProfile == null || indexFileOfProfile.length != 1){
							// the directory structure looks like indexDir\\<profileId>\\<index files>
							IndexWriter writer = new IndexWriter(getCompleteIndexPath(children[i]),
									new StandardAnalyzer(), true);
							try {
								indexDocs(writer, new File(MessagingEngine.getInstance().getCompletePathWithProfile(children[i], "")), children[i]);
								writer.optimize();
							} finally {
								writer.close();
							}
						}
					}						
				}
		
				LoggingFW.log(20000, this, "Index created in " + (System.currentTimeMillis() - startTime) + " ms");
			} catch (IOException e) {
				LoggingFW.log(40000, this, " caught a " + e.getClass() +
				 "\n with message: " + e.getMessage(), e);
				indexBuildingInProgress = false;
				return false;
			}

			// Set even when every profile was skipped as already built.
			indexCreated = true;
			indexBuildingInProgress = false;
			return true;
		}
	}
	
	/**
	 * Not synchronized itself. If another thread is building, the nested buildIndex() waits on the
	 * class lock and then rechecks each profile's .cfs count.
	 */
	public void checkAndBuiltIndex(){
		if(indexCreated){
			LoggingFW.log(10000, this, "Index already created");
		} else {
			LoggingFW.log(10000, this, "Creating Index");
			buildIndex();
		}
	}
	
	public void createIndexForceFully(String profileId){
	}
	
	/**
	 * Deletes depth-first, children before their parent. It stops at the first failure and returns
	 * false, leaving the rest in place. A plain file is simply deleted.
	 */
	public boolean deleteExistingFiles(File dir){
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteExistingFiles(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}
	
	/**
	 * Gets the index location
	 */
	public static String getCompleteIndexPath(String profileId){
		// For example, a configured root "/data/idx" gives "/data/idx/" for the empty id and
		// "/data/idx/42" for id "42".
		if(profileId.equals("")){
			return getIndexFileLocation();
		} else {
			return getIndexFileLocation() + profileId;
		}
	}
	
	/**
	 * Extracts the index file location from MailJunctionConfig
	 */
	public static String getIndexFileLocation(){
		String indexFilePath = MailJunctionConfig.getInstance().getIndexFileLocation();
		// The trailing slash makes a profile id append as a subdirectory: "idx/42", not "idx42".
		if(!indexFilePath.endsWith("/")){
			indexFilePath += "/";
		}
		return indexFilePath;
	}

    /**
     * Each regular file becomes one document. A file FileDocument cannot read is logged and
     * skipped, so one bad message does not stop the walk.
     */
    public void indexDocs(IndexWriter writer, File file, String profileId) {
	        // do not try to index files that cannot be read
	        if (MessagingEngine.getInstance().isFileValid(file)) {
	            if (file.isDirectory()) {
	            	//do not index the archive folder
	            	if(file.getName().equals("archive")) {
	            		return;
	            	}
	                String[] files = file.list();
	                // an IO error could occur
	                if (files != null) {
	                    for (int i = 0; i < files.length; i++) {
	                        indexDocs(writer, new File(file, files[i]), profileId);
	                    }
	                }
	            } else {	

		            try {
		                writer.addDocument(FileDocument.Document(file, profileId));
		            }
		            catch (FileNotFoundException fnfe) {
						LoggingFW.log(40000, this, "Unable to read the file", fnfe);
		            }
					catch (IOException e) {
						LoggingFW.log(40000, this, "Unable to read the file", e);
					}
	            }
	        }
    }

	/**
	 * The remove file removes a ticket from the index of the profile.
	 * @param ticketNo
	 * @param profileId
	 */
	public void removeFile(String ticketNo, String profileId) {
		if(indexBuildingInProgress){
			LoggingFW.log(30000, this, "Index is being created. Cannot remove any file from it."); 
		} else { 
			try {
				// Replaces the shared static directory with this profile's index before reading.
				directory = FSDirectory.getDirectory(getCompleteIndexPath(profileId), false);	
		  		IndexReader reader = IndexReader.open(directory);
	
			    // maxDoc counts the slots of deleted documents too, which is why deleted slots are
			    // skipped.
			    for (int i=0; i<reader.maxDoc(); i++) {
			        if (reader.isDeleted(i))
			        	continue;
				
					Document doc = reader.document(i);
					String docTicketNo = doc.get("ticketNo");
					// The loop keeps going after a match, so every document carrying this ticket
					// number is removed.
					if (docTicketNo.equals(ticketNo)) {
						// We found the file, remove it
						reader.delete(i);
					}
				}
				// The deletions are written to the index when the reader is closed.
				reader.close();
				directory.close();
			} catch (Exception e) {
				LoggingFW.log(40000, this, "Unable to delete the file from index", e);
			}
		}
	}
}
