/*
 * Keeps every UserProfile in one in-memory list owned by a lazily created singleton, whose
 * constructor loads the list through UserProfileAdapter. Lookups scan the list by uid:
 * fetchProfile and checkProfile answer login checks, and the HTML option builders list the users
 * permitted for a given profile. deleteProfile writes to storage right away; additions and edits
 * stay in memory until saveProfiles is called.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.util.UserProfileAdapter;

import java.util.ArrayList;

public class UserProfileManager
{
   /**
    * Holds only UserProfile objects, since every reader casts its elements to UserProfile.
    */
   private ArrayList userProfiles;
   private static UserProfileManager singleton;
   
   /**
    * Private, so getInstance is the only way to build the manager; the boolean that readProfiles
    * returns is ignored here.
    */
   private UserProfileManager() {
      userProfiles = new ArrayList(10);
      readProfiles();
   }
   
   public void addAProfile(UserProfile newlyAddedProfile) 
   {
      userProfiles.add(newlyAddedProfile);
   }

   public boolean checkProfile(String userid, String pwd)
   {
      UserProfile uProf = fetchProfile(userid, pwd);
      if(uProf==null)
         return false;
      else
         return true;
   }

   public boolean checkProfile(String userid)
   {
      UserProfile uProf = fetchProfile(userid);
      if(uProf==null)
         return false;
      else
         return true;
   }

   /**
    * Saves the whole list after each matching removal. Every stored profile needs a non-null uid,
    * or getUid().equals throws NullPointerException.
    */
   public void deleteProfile(String userid)
   {
      UserProfileManager uProfMan = UserProfileManager.getInstance();
      for (int i = 0; i < uProfMan.userProfiles.size(); i++) {
         UserProfile uProf = (UserProfile) uProfMan.userProfiles.get(i);
         if (uProf.getUid().equals(userid)) {
            uProfMan.userProfiles.remove(i);
            UserProfileAdapter anAdapter = new UserProfileAdapter();
            anAdapter.saveUserProfiles(this);
         }
      }
   }

   public UserProfile[] fetchAllProfiles()
   {
      // The array is new, but it holds the same UserProfile objects, so editing them changes the
      // managed profiles.
      UserProfile[] uProf = new UserProfile[userProfiles.size()];
      for (int i = 0; i < userProfiles.size(); i++)
         uProf[i] = (UserProfile) userProfiles.get(i);
      return uProf;
   }

   /**
    * Returns the first profile whose uid and password both equal the arguments. A uid match with
    * the wrong password keeps scanning, and no match returns null.
    */
   public UserProfile fetchProfile(String userid, String pwd)
   {
      // This is the singleton's list, which is this instance's own list because the constructor is
      // private.
      UserProfileManager uProfMan = this.getInstance();
      for (int i = 0; i < uProfMan.userProfiles.size(); i++) {
         UserProfile uProf = (UserProfile) uProfMan.userProfiles.get(i);
         if (uProf.getUid().equals(userid)) {
            if (uProf.getPwd().equals(pwd))
               return (UserProfile) uProfMan.userProfiles.get(i);
         }
      }
      return null;
   }
   
   public UserProfile fetchProfile(String userid)
   {
    for (int i=0; i<userProfiles.size(); i++){
      UserProfile uProf =(UserProfile) userProfiles.get(i);
       if ( uProf.getUid().equals(userid)){          
          return (UserProfile) userProfiles.get(i);
       }
    }
    return null;    
   }

   /**
    * Emits only users whose permission list contains profileId, and marks the user whose uid
    * equals selectedUser as selected. Uid and full name pass through TGlob.fixHtmlString before
    * insertion, and each option ends with CRLF.
    */
   public String getAllProfileNamesAsHtmlOptions(String profileId, String selectedUser)
   {
      StringBuffer results = new StringBuffer(1024);
      for (int i = 0; i < userProfiles.size(); i++) {
         UserProfile uProf = (UserProfile) userProfiles.get(i);
         if (uProf.isPermitted(profileId)) {
            if(uProf.getUid().equals(selectedUser))
               results.append("<option value=\"").append(TGlob.fixHtmlString(uProf.getUid())).append(
                        "\" selected>").append(TGlob.fixHtmlString(uProf.getFullName())).append(
                        "</option>\r\n");
            else
               results.append("<option value=\"").append(TGlob.fixHtmlString(uProf.getUid())).append(
                        "\">").append(TGlob.fixHtmlString(uProf.getFullName())).append("</option>\r\n");
         }
      }
      return results.toString();
   }
   public String getAllProfileNamesAsHtmlOptions(String profileId)
   {
      StringBuffer results = new StringBuffer(1024);
      for (int i = 0; i < userProfiles.size(); i++) {
         UserProfile uProf = (UserProfile) userProfiles.get(i);
         if (uProf.isPermitted(profileId)) {
            results.append("<option value=\"").append(TGlob.fixHtmlString(uProf.getUid())).append(
                     "\">").append(TGlob.fixHtmlString(uProf.getFullName())).append("</option>\r\n");
         }
      }
      return results.toString();
   }

   /**
    * The first call builds the manager and reads profiles from storage; later calls return the
    * same instance.
    */
   public static UserProfileManager getInstance()
   {
      if (singleton == null) singleton = new UserProfileManager();
      return singleton;
   }


   private boolean readProfiles()
   {
      UserProfileAdapter anAdapter = new UserProfileAdapter();
      return anAdapter.readUserProfiles(this);
   }

   /**
    * Writes the whole manager through a fresh adapter and returns the adapter's result.
    */
   public boolean saveProfiles()
   {
      UserProfileAdapter anAdapter = new UserProfileAdapter();
      return anAdapter.saveUserProfiles(this);
   }
}
