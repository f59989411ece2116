/*
 * Holds one user's identity, password, tier and access level, plus a list of profile ids the user
 * may reach. isAdmin and isPermitted answer access questions from that state, and
 * getAssociatedProfile fetches a profile through the shared ProfileManager. The static
 * getTierDropDown renders tiers 1 to MessageStatusManager.TOTAL_TIER as HTML option tags.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.DigestUtils;
import com.velronia.mailjunction.engine.MessageStatusManager;

import java.util.Vector;

public class UserProfile
{
   private String  firstName;
   private String  lastName;
   private String  email;
   private String  emailHost;   
   private String  uid;
   private String  pwd;
   private int     tier;
   private int     accessLevel;
   
   // A user may have access to multiple profiles
   private Vector  permissions;
   
   
   /**
    * isAdmin compares accessLevel against this value, so any level other than 0 counts as
    * non-admin, not just ACL_REGULAR_USER.
    */
   public static final int ACL_SUPER_USER = 0;
   public static final int ACL_REGULAR_USER = 1;
   
   public UserProfile(int size){
      permissions = new Vector(size);
   }
   
   public UserProfile() {
      permissions = new Vector();
   }

   public boolean clearPermissions()
   {
     permissions.removeAllElements();
     return true;
   }
   
   public int getACL_REGULAR_USER()
   {
      return ACL_REGULAR_USER;
   }
   
   public int getAccessLevel()
   {
      return accessLevel;
   }

   /**
    * The lookup goes through the ProfileManager singleton and does not consult the permission
    * list.
    */
   public Profile getAssociatedProfile(String profileId)
   {
      return  ProfileManager.getInstance().fetchProfile(profileId);
   }
   
   public String getEmail()
   {
      return email;
   }
   
   public String getEmailHost()
   {
      return emailHost;
   }
   
   public String getFirstName()
   {
      return firstName;
   }
   
   /**
    * A missing name becomes an empty string, so first name "Ana" with no last name yields "Ana "
    * with a trailing space.
    */
   public String getFullName()
   {
      String ln, fn;
      ln = lastName;
      fn = firstName;
      
      if (ln == null) ln = "";
      if (fn == null) fn = "";
      
      return fn + " " + ln;
   }
   
   
   public String getLastName()
   {
      return lastName;
   }
   
   public String getMD5Uid()
   {
      return new String(DigestUtils.md5(uid));
   }
   
   public String getPermissions(int index)
   {
      return (String) permissions.get(index);
   }

   /**
    * Returns the live Vector, so changes the caller makes alter this user's permissions.
    */
   public Vector getPermissions()
   {
      return permissions;
   }
   
   public String getPwd()
   {
      return pwd;
   }

   public int getTier()
   {
      return tier;
   }
   
   /**
    * The All entry is never marked selected, so a selectedValue of 0, or any value outside 1 to
    * TOTAL_TIER, marks no option.
    */
   public static String getTierDropDown(int selectedValue, boolean showAllOption)
   {
      StringBuffer output = new StringBuffer(50);
      
      if ( showAllOption)
         output.append ("<option value='0'>All</option>");
      
      for ( int i = 1; i <= MessageStatusManager.TOTAL_TIER; i++)
         if (selectedValue == i)
            output.append ("<option value='" + i +"' selected>" + i +"</option>");
         else
            output.append ("<option value='" + i +"'>" + i +"</option>");
      
      return output.toString();
   }
   
   public String getUid()
   {
      return uid;
   }

   public boolean isAdmin()
   {
      return accessLevel == ACL_SUPER_USER;
   }
   
   /**
    * Vector.contains matches with equals, so the id must equal a stored string exactly.
    */
   public boolean isPermitted(String profileId)
   {
      if (permissions == null) return false;
      return permissions.contains(profileId);
   }
   

   public void setAccessLevel(int i)
   {
      accessLevel = i;
   }
   
   public void setEmail(String newemail)
   {
      email = newemail;
   }
   public void setEmailHost(String value)
   {
      emailHost = value;
   }
   
   public void setFirstName(String string)
   {
      firstName = string;
   }
   public void setLastName(String string)
   {
      lastName = string;
   }
   
   /**
    * Appends without checking for duplicates.
    */
   public void setPermissions(String profileId)
   {
      permissions.add(profileId);
   }
   
   public void setPwd(String string)
   {
      pwd = string;
   }
   
   public void setTier(int i)
   {
      tier = i;
   }
   
   
   public void setUid(String string)
   {
      uid = string;
   }
   
   
}
