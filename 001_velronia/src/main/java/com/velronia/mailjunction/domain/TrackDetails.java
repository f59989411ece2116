/*
 * Plain holder that pairs a profile id and subject with a mail count and the date of the last
 * mail, which is kept as an unparsed string.
 */
package com.velronia.mailjunction.domain;

public class TrackDetails
{
   /**
    * Nothing here increments this count; callers set it directly.
    */
   private int countMail;
   private String lastDate;
   private String profileId;
   private String subject;

   public int getCountMail()
   {
      return countMail;
   }
   public String getLastDate()
   {
      return lastDate;
   }
   public String getProfileId()
   {
      return profileId;
   }
   public String getSubject()
   {
      return subject;
   }
   public void setCountMail(int countMail)
   {
      this.countMail = countMail;
   }
   public void setLastDate(String lastDate)
   {
      this.lastDate = lastDate;
   }
   public void setProfileId(String profileId)
   {
      this.profileId = profileId;
   }
   public void setSubject(String subject)
   {
      this.subject = subject;
   }
}
