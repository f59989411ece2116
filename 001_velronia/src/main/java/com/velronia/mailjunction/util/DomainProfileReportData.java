/*
 * Computes ticket close-time statistics for a profile and renders a per-user HTML report from
 * them. Each statistic pulls the profile's ticket keys from the MessageStatusManager singleton and
 * looks up each StatusHolder. It keeps only tickets dated within the last duration days with a
 * nonzero close date, taking close date minus open date as the close time. The profile-wide
 * methods reduce those times directly, while getPermissableUsers combines getUserDetailReport and
 * getUserNumberForCloseTicket with the three calculate helpers over a fixed seven-day window.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.engine.MessageStatusManager;

import java.util.Vector;

public class DomainProfileReportData {

    /**
     * Sums every slot of data but divides by divNo rather than data.length, so zero slots add
     * nothing to the mean; e.g. {0, 4000, 0, 5000} with divNo 2 gives 9000 / 2 = 4500, with
     * integer division truncating. A divNo of 0 returns 0.
     */
    public static long calculateAvgForAUser(long[] data, int divNo){
        long avg = 0;
		for (int i=0; i<data.length; i++){
		    avg = avg + data[i];
		}
	    if (divNo == 0){
	    	return 0;
	    }
		return Math.round(avg/divNo);
	}
	
	/**
	 * Starts from 0, so an empty array or one with no positive value yields 0; e.g. {0, 7000,
	 * 3000} gives 7000.
	 */
	public static long calculateMaxForAUser(long[] data){
		long max = 0;
		for (int i=0; i<data.length; i++){
		   if (max<=data[i]){
			   max = data[i];
		   }
		}
		return max;
	}
	
	/**
	 * Only values above 0 are candidates, so the zero slots that getUserDetailReport leaves are
	 * ignored; with no candidate the Long.MAX_VALUE start is mapped to 0. Example: {0, 5000, 3000}
	 * gives 3000.
	 */
	public static long calculateMinForAUser(long [] data){
		long min = Long.MAX_VALUE;
		for (int i =0; i<data.length; i++){
			if (data[i]>0 && min>data[i]){
				min = data[i];
			   }
		}
		if (min == Long.MAX_VALUE){
			return 0;
		}
		return min;
	}

    /**
    * Average time required to close. The close time is simply
    * closed date-open date for that ticket
    *
    * @return long A number in milliseconds, representing the average time required to close a ticket
    */
       public static long getAverageCloseTime(String profileId, int duration) {
           long currDate = System.currentTimeMillis();
           // The 24L makes the product long, so large durations do not overflow int; 7 days gives
           // 604,800,000 ms, and tickets dated at or after now minus this count.
           long daysToMillis = duration * 24L * 60 * 60 * 1000;
           
           // Sized by the profile's tracked-ticket count; only the first arrayIndex slots get
           // filled and the rest stay 0.
           long[] diffTime = new long[MessageStatusManager.getInstance().getTotalTrackForAProfile(profileId)];
           int arrayIndex =0;  
           
           String[] tickets = MessageStatusManager.getInstance().getAllKeys(profileId);
           for (int i = 0; i < tickets.length; i++) {
		     StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(
				tickets[i], profileId);
             if (stat.getDate() >= currDate - daysToMillis) { // Ticket date is within the reporting period
        	     if (stat.getCloseDate() != 0){ // Record is closed at least once in its lifetime
        		   diffTime[arrayIndex] = stat.getCloseDate() - stat.getOpenDt();
        		   arrayIndex = arrayIndex + 1;
        	     }
             }
           }
           // Unfilled slots are 0, so summing the whole array equals summing the filled ones; the
           // mean divides by arrayIndex, e.g. close times 4000 and 6000 give 5000.
           long total = 0;
           for (int j = 0; j < diffTime.length; j++) {
        	   total = total + diffTime[j];
           }
           if (diffTime.length == 0 || arrayIndex == 0){
        	   return 0;
           }
           return Math.round(total / arrayIndex);
    	}
    
       public static long getMaximumCloseTime(String profileId, int duration) {
           long currDate = System.currentTimeMillis();
           long daysToMillis = duration * 24L * 60 * 60 * 1000;
           
           long[] diffTime = new long[MessageStatusManager.getInstance().getTotalTrackForAProfile(profileId)];
           int arrayIndex =0;  
           
           String[] tickets = MessageStatusManager.getInstance().getAllKeys(profileId);
           for (int i = 0; i < tickets.length; i++) {
		     StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(
				tickets[i], profileId);
             if (stat.getDate() >= currDate - daysToMillis) { // Ticket date is within the reporting period
        	     if (stat.getCloseDate() != 0){ // Record is closed at least once in its lifetime
        		   diffTime[arrayIndex] = stat.getCloseDate() - stat.getOpenDt();
        		   arrayIndex = arrayIndex + 1;
        	     }
             }
           }
           // Starting at 0 means the unfilled zero slots never win; with no closed ticket in the
           // period the check below returns 0.
           long maximumTime =0;
           for (int j = 0; j < diffTime.length ; j++) {
        	   if (maximumTime < diffTime[j]){
        		   maximumTime = diffTime[j];
        	   }
            }
           if (diffTime.length == 0 || arrayIndex == 0){
        	   return 0;
          }
           return maximumTime;
    	}
       
       public static long getMinimumCloseTime(String profileId, int duration) {
           long currDate = System.currentTimeMillis();
           long daysToMillis = duration * 24L * 60 * 60 * 1000;
           
           long[] diffTime = new long[MessageStatusManager.getInstance().getTotalTrackForAProfile(profileId)];
           int arrayIndex =0;  
           
           String[] tickets = MessageStatusManager.getInstance().getAllKeys(profileId);
           for (int i = 0; i < tickets.length; i++) {
		     StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(
				tickets[i], profileId);
             if (stat.getDate() >= currDate - daysToMillis) { // Ticket date is within the reporting period
        	     if (stat.getCloseDate() != 0){ // Record is closed at least once in its lifetime
        		   diffTime[arrayIndex] = stat.getCloseDate() - stat.getOpenDt();
        		   arrayIndex = arrayIndex + 1;
        	     }
             }
           }
           // Zero entries are skipped, which covers every unfilled slot.
           long minimumTime = Long.MAX_VALUE;;
           for (int j = 0; j < diffTime.length ; j++) {
        	   if (diffTime[j]>0 && diffTime[j] < minimumTime){
        		   minimumTime = diffTime[j];
        	   }
            }
           if (diffTime.length == 0 || arrayIndex == 0){
        	   return 0;
          }
           return minimumTime;
    	}
	
	/**
	 * Adds one table row per user whose permission list contains profileId, compared by toString.
	 * Each row uses that user's closed tickets from the last 7 days: mean, longest and shortest
	 * close times via TGlob.formatTime, the closed count, and that count as a share of all the
	 * profile's closed tickets in the same window.
	 */
	public static String getPermissableUsers(String profileId){
		StringBuffer userList = new StringBuffer(16);
		UserProfile[]  userProf = UserProfileManager.getInstance().fetchAllProfiles();
		userList.append("<table bgcolor='#CCCCCC' cellspacing='1' cellpadding='2' width='98%' align='center'>");
		userList.append("<th>User Name");
		userList.append("<th>Average Time");
		userList.append("<th>Maximum Time");
		userList.append("<th>Minimum Time");
		userList.append("<th>Closed Ticket");
		userList.append("<th>Percentage");
		
		for (int i = 0; i < userProf.length; i++) {
		       UserProfile prof = userProf[i];
			   Vector perm = prof.getPermissions();
			   for (int j=0; j<perm.size();j++){   
			     if(perm.get(j).toString().equals(profileId)){
			    	 // Close times sit at scattered positions with zeros between them, which is
			    	 // why the average divides by noOfCloseTicket and the minimum skips zeros.
			    	 long[] userInfo  = getUserDetailReport(prof.getUid(), profileId, 7);
			    	 int noOfCloseTicket = getUserNumberForCloseTicket(prof.getUid(), profileId, 7);
			    	 long avg = calculateAvgForAUser(userInfo, noOfCloseTicket);
			    	 long max = calculateMaxForAUser(userInfo);
			    	 long min = calculateMinForAUser(userInfo);
			    	 long total = MessageStatusManager.getInstance().getTotalCloseTrackForAProfile(profileId, 7);
			    	 userList.append("<tr bgcolor='white'>");
			    	 userList.append("<td>"+prof.getFirstName()+" "+prof.getLastName()+"<//td>");
			    	 userList.append("<td>"+TGlob.formatTime(avg)+"<//td>");
			    	 userList.append("<td>"+TGlob.formatTime(max)+"<//td>");
			    	 userList.append("<td>"+TGlob.formatTime(min)+"<//td>");
			    	 userList.append("<td>"+noOfCloseTicket+"<//td>");
			    	 // Share rounded to a whole percent, e.g. 3 of 12 closed tickets gives 25 %.
			    	 // The double cast keeps the division fractional; with both counts 0 the
			    	 // result is NaN and Math.round gives 0.
			    	 userList.append("<td>"+Math.round((noOfCloseTicket/(double)total)*100)+" %<//td>");
			    	 userList.append("<//tr>");
			     }
		      }    
	        }
		userList.append("</table>");
		return userList.toString();
	}
	
	public static String getProfileName(String profileId){
		Profile prof = ProfileManager.getInstance().fetchProfile(profileId);
		return prof.getProfileDesc().toString();
	}
	
	/**
	 * The result has one slot per profile key. cnt advances for every closed ticket in the period
	 * whoever closed it, but only this user's tickets write a close time, so for user A with
	 * closed tickets by A, B, A the array reads {t1, 0, t3, 0, ...}.
	 */
	public static long[] getUserDetailReport(String user, String profileId, int duration) {
	       long currDate = System.currentTimeMillis();
	       long daysToMillis = duration * 24L * 60 * 60 * 1000;
	       int cnt =0;
	       String[] tickets = MessageStatusManager.getInstance().getAllKeys(profileId);
           long[] userInfo = new long[tickets.length];
	       for (int i = 0; i < tickets.length; i++) { 
			  StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(
					tickets[i], profileId);
	          if (stat.getDate() >= currDate - daysToMillis) { // Ticket date is within the reporting period
	              if (stat.getCloseDate() != 0){ // Record is closed at least once in its lifetime
	            	  if (stat.getUser().equals(user)){
	        	      	userInfo[cnt] = stat.getCloseDate() - stat.getOpenDt();
	            	  }
	        	    cnt = cnt + 1;
	              }
	       }
	      }
	       return userInfo;
	}
	
	/**
	 * Counts the same tickets as getUserDetailReport but only those whose user matches, giving the
	 * divisor for calculateAvgForAUser.
	 */
	public static int getUserNumberForCloseTicket(String user, String profileId, int duration) {
	       long currDate = System.currentTimeMillis();
	       long daysToMillis = duration * 24L * 60 * 60 * 1000;
	       int cnt =0;
	       String[] tickets = MessageStatusManager.getInstance().getAllKeys(profileId);
	       for (int i = 0; i < tickets.length; i++) { 
			  StatusHolder stat = MessageStatusManager.getInstance().getTicketInfoByNumber(
					tickets[i], profileId);
	          if (stat.getDate() >= currDate - daysToMillis) { // Ticket date is within the reporting period
	              if (stat.getCloseDate() != 0 && stat.getUser().equals(user)){ // Record is closed at least once in its lifetime
	        	    cnt = cnt +1;
	              }
	       }
	      }
	       return cnt;
	}
	
}
