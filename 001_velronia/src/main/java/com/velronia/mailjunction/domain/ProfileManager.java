/*
 * Keeps the Profile list in memory behind one lazily created instance, loaded through
 * ProfileAdapter when that instance is built. Lookups scan the list by id or description, and
 * helper methods render it as HTML links or option tags. addAProfile changes memory only, so
 * saveProfiles must be called to write it back. deleteProfile removes a profile, saves the list,
 * deletes the files tied to the id, strips that id from user permissions and saves the user
 * profiles.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.TGlob;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.ProfileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This class manages the profiles
 */
public class ProfileManager {
    /**
     * Kept in insertion order; lookups return the first match, so a later duplicate id is never
     * found.
     */
    private ArrayList profiles = new ArrayList(10);
    private static ProfileManager singleton;

    /**
     * Runs only when getInstance first builds the instance; the success flag from readProfiles is
     * ignored.
     */
    private ProfileManager() {
        readProfiles();
    }
        
    /**
     * No duplicate check.
     */
    public void addAProfile(Profile newlyAddedProfile) {
		profiles.add(newlyAddedProfile);
    }

    public boolean checkProfile(String profileId) {
        Profile prof = this.fetchProfile(profileId);
        if (prof == null) {
			return (false);
        } else {
			return (true);
        }
    }

    public int countProfiles() {
        return profiles.size();
    }
    
    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first failure and returns false, leaving the remaining entries in place. A plain file is
     * just deleted.
     */
    public boolean deleteExistingFiles(File directory) {
    	if (directory.isDirectory()) {
    	    String[] children = directory.list();
    	    for (int i=0; i<children.length; i++) {
	    		boolean success = deleteExistingFiles(new File(directory, children[i]));
	    		if (!success) {
				    return false;
				}
    	    }
    	 }

    	// The directory is now empty so delete it
    	return directory.delete();
        }
    
    /**
     * Works on the shared instance's list and handles only the first profile with a matching id;
     * an unknown id changes nothing. The profile list is saved before any file is deleted, so the
     * stored list no longer holds the id even if later cleanup fails.
     */
    public void deleteProfile(String profileId) {
        ProfileManager profMan = getInstance();
        
        for (int i=0; i < profMan.profiles.size(); i++) {
            Profile prof = (Profile)profMan.profiles.get(i);
            
            if (prof.getProfileId().equals(profileId)) {
                profMan.profiles.remove(i);
                
                ProfileAdapter anAdapter = new ProfileAdapter();
                anAdapter.saveUserProfiles(this);
                // Path is relative to the working directory: id "3" gives config/profile3.txt.
                File statusFile = new File("config/profile" + profileId + ".txt");
                if (statusFile.exists()) {
                	statusFile.delete();
                }
                File indexFile = new File(CreateIndex.getCompleteIndexPath(profileId));
                if (indexFile.exists()) {
                    deleteExistingFiles(indexFile);
                }
                File emailFile = new File(MessagingEngine.getInstance().getCompletePathWithProfile(profileId,""));
                if (emailFile.exists()) {
                    deleteExistingFiles(emailFile);
                }
                UserProfile[] userProf = UserProfileManager.getInstance().fetchAllProfiles();
                for (int a =0; a<userProf.length; a++) {
                	UserProfile oneProf = userProf[a];
                	Vector perm = oneProf.getPermissions();
                	// Drops only the first permission entry whose text equals the id, for each
                	// user.
                	for (int p=0; p<perm.size(); p++) {
                		if (perm.get(p).toString().equals(profileId)) {
	                		perm.remove(p);
                			break;
                		}
                	}
                }
                // Saved once, after every user's permissions have been updated.
                UserProfileManager.getInstance().saveProfiles();
                
                return;
            }
        }
    }
    
    public Profile[] fetchAllProfiles() {
		Profile[] prof = new Profile[profiles.size()];

		for (int i = 0; i < profiles.size(); i++) {
		    prof[i] = (Profile) profiles.get(i);
		}
		return (prof);
    }

    /**
     * Returns null when no id matches.
     */
    public Profile fetchProfile(String profileId) {
        ProfileManager profMan = getInstance();
        
        for (int i=0; i<profMan.profiles.size(); i++) {
            Profile prof = (Profile)profMan.profiles.get(i);
            if (prof.getProfileId().equals(profileId)) {
                return (Profile)profMan.profiles.get(i);
            }
        }

        return null;
    }

    /**
     * Matches the description exactly and case-sensitively.
     */
    public  Profile fetchProfileByName(String profileName) {
        for (int i = 0; i < profiles.size(); i++) {
            Profile prof = (Profile)profiles.get(i);
            if (prof.getProfileDesc().equals(profileName)) {
                return (Profile)profiles.get(i);
            }
        }
        
        return null;
    }

    /**
     * Produces one unquoted link per profile followed by <br>. With operation "view" and profile 2
     * "Sales" it gives <a href=FrontController?operation=view&profileId=2>Sales</a><br>.
     */
    public String getAllProfileLinks(String operation) {        
        StringBuffer bf = new StringBuffer(256);
        Profile[] profile = this.fetchAllProfiles();
        
        for (int i = 0; i < profile.length; i++) {
            bf.append("<a href=FrontController?operation=").append(operation).append("&profileId=");
            bf.append(profile[i].getProfileId());
            bf.append(">");
            bf.append(profile[i].getProfileDesc());
            bf.append("</a><br>");
        }
        
        return(bf.toString());
    }
    
    /**
     * Only the option whose id equals selected gets " selected "; descriptions are HTML-escaped.
     */
    public String getAllProfileNamesAsHtmlOptions(String selected) {
        StringBuffer results = new StringBuffer(1024);
        
		for (int i = 0; i < profiles.size(); i++) {
		    Profile uProf = (Profile) profiles.get(i);
		    String isSelected;
		    if (uProf.getProfileId().equals(selected)) {
		    	isSelected = " selected ";
		    } else {
		    	isSelected = " ";
		    }
		    results.append("<option value=\"").append(uProf.getProfileId()).append("\" ").append(isSelected)
		    	   .append(" >").append(TGlob.fixHtmlString(uProf.getProfileDesc())).append("</option>\r\n");
		}

		return (results.toString());
    }
    
    /**
     * Never marks any option selected. The profile matching selected is listed only when show is
     * true, so false leaves it out.
     */
    public String getAllProfileNamesAsHtmlOptions(String selected, boolean show) {
        StringBuffer results = new StringBuffer(1024);
        
		for (int i = 0; i < profiles.size(); i++) {
		    Profile uProf = (Profile) profiles.get(i);
		    if (uProf.getProfileId().equals(selected)) {
		    	if (show) {
		    		results.append("<option value=\"").append(uProf.getProfileId()).append("\" ")
				  		   .append(" >").append(TGlob.fixHtmlString(uProf.getProfileDesc())).append("</option>\r\n");
				}
			} else {
				results.append("<option value=\"").append(uProf.getProfileId()).append("\" ")
			  		   .append(" >").append(TGlob.fixHtmlString(uProf.getProfileDesc())).append("</option>\r\n");
			}
		}

		return (results.toString());
    }


    
    /**
     * The first call builds the instance, which loads the profiles from storage.
     */
    public static ProfileManager getInstance() {
        if (singleton == null) {
            singleton = new ProfileManager();
        }

        return singleton;
    }
    
    /**
     * Gives one more than the highest numeric id: ids 1, 4 and 2 give 5, and no profiles gives 1.
     * Each id must parse as an int, or parseInt throws NumberFormatException.
     */
    public int getLastProfile() {        
		Profile[] lProfile = fetchAllProfiles() ;
		int temp = 0;

		for ( int i = 0; i < lProfile.length; i++) {
		    if (Integer.parseInt(lProfile[i].getProfileId()) > temp) {
		        temp = Integer.parseInt(lProfile[i].getProfileId());
		    }					
		}

		return temp + 1;		
    }

    /**
     * Needs an existing id; for an unknown id fetchProfile returns null, and the call on it throws
     * NullPointerException.
     */
    public String getProfilename(String profileId) {
        return (fetchProfile(profileId)).getProfileDesc();
    }

    private boolean readProfiles() {
        ProfileAdapter anAdapter = new ProfileAdapter();
        
        return anAdapter.readUserProfiles(this);
    }
    
    /**
     * Writes the whole in-memory list through ProfileAdapter and returns its success flag.
     */
    public boolean saveProfiles() {
        ProfileAdapter anAdapter = new ProfileAdapter();
        return anAdapter.saveUserProfiles(this);
    }
}
