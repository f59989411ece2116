/*
 * Builds and mails daily HTML summary reports for administrators, one per profile plus one global
 * report. sendAdminSummaryEmail walks every profile through sendAdminSummaryEmailForAProfile, then
 * sends the global report by calling the same method with an empty profile id. Each send reads the
 * HTML template and fills its tokens with a status-count table from ReportDataManager. For a
 * profile it also adds a table of that profile's closed tickets from prepareProfileSummary. The
 * result is mailed through JavaMailWrapper using SMTP settings from MailJunctionConfig, and the
 * class keeps no state of its own.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.report.ReportDataManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class AdminSummaryEmail {

    /**
     * Template read again on every send; its SentDate, ProfileName, ProfileSummary and
     * MessageSummary tokens are filled in by sendAdminSummaryEmailForAProfile.
     */
    public static final String ADMIN_REPORT_HTML_FILE_PATH = "config/AdminEmailSummary.html";

    public AdminSummaryEmail() {

    }

    /**
     * Builds an HTML table of the tickets closed for the given profile.
     */
    private  String prepareProfileSummary(String profileId) {
        StringBuffer results = new StringBuffer(20480);
        results.append("Following list shows a summary of tickets that were closed for this day<p>\r\n");
        results.append("<table width=\"100%\" cellspacing=1 bgcolor=\"#CCCCCC\" >");
        results.append("<tr>\r\n");
        results.append("<th>Ticket No.</th><th>Subject</th><th>Sender</th><th>Closed by</th><th>Time closed</th>\r\n");
        results.append("</tr>\r\n");

        // Rows follow the list order from ReportDataManager; a null or empty list produces one
        // placeholder row spanning all five columns instead of ticket rows.
        List closedTickets = ReportDataManager.getInstance().getClosedTicketsForAProfile( profileId );
        if( (null == closedTickets) || (closedTickets.size() ==0) ) {
            results.append("<tr bgcolor=\"#FFFFFF\" ><td colspan=5>No tickets were closed this day</td></tr>");
        } else {
            String white = "#FFFFFF";
            String grey  = "#EEEEEE";
            for( int i=0; i < closedTickets.size(); i++ ) {
                StatusHolder holder = (StatusHolder) closedTickets.get(i);
                // Each ticket costs one user lookup; a user with no profile is shown as "Unknown"
                // rather than failing the report.
                UserProfile uProfile = UserProfileManager.getInstance().fetchProfile( holder.getUser() );
                String userFullName;
                if( null != uProfile ) {
                	userFullName = uProfile.getFullName();
                } else {
                	userFullName = "Unknown";
                }
                // Even indexes are white and odd ones grey, so the first ticket row (i = 0) is
                // white, the second grey, and so on.
                String color = (i%2==0) ? white : grey;

                results.append( "<tr bgcolor=\"" + color + "\" >\r\n" );
                // Text fields pass through escapeHtml so markup in a subject or sender name shows
                // as text; a null field comes back null and string concatenation writes it as
                // "null".
                results.append( "<td>" + holder.getTicketNo() + "</td><td>" +
                        escapeHtml( holder.getSubject() ) + "</td><td>" +
                        escapeHtml( holder.getSenderName() ) + "</td><td>" +
                        escapeHtml( userFullName ) + "</td><td>" +
                        TGlob.formatDate( holder.getCloseDate() ) + "</td>\r\n" );
                results.append("</tr>\r\n");
            }
        }

        return results.toString();

    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character, so
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; null in gives null out.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The only effect here is obtaining the ReportDataManager instance, creating it if needed;
     * nothing is sent from this method.
     */
    public void registerAdminEmailTask() {
        // The report manager's save thread sends the summary when the day changes.
        ReportDataManager.getInstance();
    }

    /** This method will send one mail for each profile summarizing last 24 hours report, followed by the global summary.*/
    public void sendAdminSummaryEmail() {
        try {
              // Only VelroniaException is handled inside each send, so any other exception from
              // one profile lands here and also skips the remaining profiles and the global
              // report.
              Profile[] prof=ProfileManager.getInstance().fetchAllProfiles();
            for(int i=0;i<prof.length;i++){
                  sendAdminSummaryEmailForAProfile(prof[i].getProfileId());
              }
              sendGlobalAdminSummaryEmail();
        } catch (Exception e) {
            LoggingFW.log(40000, this, "Could not admin email. " + e.getMessage(), e);
            return;
        }
    }

    /** Sends the summary mail for a single profile. An empty profile id sends the summary for all profiles.*/
    public void sendAdminSummaryEmailForAProfile(String profileId) {
        try {
            // The profile id must be non-null: equals runs on it before any check, and the
            // NullPointerException that null would cause is not a VelroniaException.
            String email = "";
            boolean statusCount = false;
           // An empty id takes the admin address and notification flag from MailJunctionConfig;
           // otherwise both come from the profile, which is fetched once for each value.
           if(profileId.equals("")){
              email = MailJunctionConfig.getInstance().getAdminEmail();
              statusCount = MailJunctionConfig.getInstance().getEmailStatusNotification();
           }
           else{
            email = ProfileManager.getInstance().fetchProfile(profileId).getAdminEmail();
            statusCount = ProfileManager.getInstance().fetchProfile(profileId).getEmailStatusNotification();
           }
            // If no email, then there is no one to take this email.
            if (email == null || email.equals("")) {
                return;
            }
            // Nothing is sent when there is no admin address or when status notification is off
            // for this scope; both checks return without logging.
            if (statusCount == false) {
                return;
            }

            // Get the email contents
            String mailBody = null;
            try {
            	// A missing or unreadable template is logged and ends only this send; when called
            	// from sendAdminSummaryEmail the loop still goes on to the next profile.
            	mailBody = TGlob.getFileContents(ADMIN_REPORT_HTML_FILE_PATH);
            } catch (IOException ex) {
            	LoggingFW.log(40000, this, ex.getMessage(), ex);
            	return;
            }

            // Prepare summary of all messages
            StringBuffer summaryData = new StringBuffer();
            summaryData.append("<table bgcolor='#CCCCCC' width=40% cellspacing=1>").append("\r\n");
            summaryData.append("<th width='70%'>Status Name</th><th width='30%'>Count</th>").append("\r\n");

            // The global table uses the daily totals. A profile's table takes its Open count from
            // getMessageCount and its other three rows from the per-profile daily counters. Rows
            // alternate White and #EEEEEE.
            if(profileId.equals("")){
                 summaryData.append("<tr bgcolor='White'><td>Open</td><td>").append(ReportDataManager.getInstance().getDailyOpenCount()).append("</td></tr>").append("\r\n");
                 summaryData.append("<tr bgcolor='#EEEEEE'><td>Closed</td><td>").append(ReportDataManager.getInstance().getDailyCloseCount()).append("</td></tr>").append("\r\n");
                 summaryData.append("<tr bgcolor='White'><td>Outgoing</td><td>").append(ReportDataManager.getInstance().getDailySentCount()).append("</td></tr>").append("\r\n");
                 summaryData.append("<tr bgcolor='#EEEEEE'><td>Incoming</td><td>").append(ReportDataManager.getInstance().getDailyRecievedCount()).append("</td></tr>").append("\r\n");
            }
            else{
                  summaryData.append("<tr bgcolor='White'><td>Open</td><td>").append(ReportDataManager.getInstance().getMessageCount(profileId)).append("</td></tr>").append("\r\n");
                  summaryData.append("<tr bgcolor='#EEEEEE'><td>Closed</td><td>").append(ReportDataManager.getInstance().getDailyCloseCount(profileId)).append("</td></tr>").append("\r\n");
                  summaryData.append("<tr bgcolor='White'><td>Outgoing</td><td>").append(ReportDataManager.getInstance().getDailySentCount(profileId)).append("</td></tr>").append("\r\n");
                  summaryData.append("<tr bgcolor='#EEEEEE'><td>Incoming</td><td>").append(ReportDataManager.getInstance().getDailyRecievedCount(profileId)).append("</td></tr>").append("\r\n");
            }
            summaryData.append("</table>").append("\r\n");

            // Prepare keywords to be replaced in HTML
            Hashtable keywords = new Hashtable(11);
            // SentDate and the mail subject each format the current time separately.
            keywords.put( "SentDate", TGlob.formatDateOnly( System.currentTimeMillis() ) );
            if( profileId.equals("") ) {
            	keywords.put( "ProfileName", "All Profiles" );
            }
            else{
                  keywords.put("ProfileName", ProfileManager.getInstance().getProfilename(profileId));
              }
            // Only a profile report gets the closed-ticket table; the global report fills
            // ProfileSummary with a single space.
            if( profileId.length()>0 ) {
                  keywords.put("ProfileSummary", prepareProfileSummary(profileId));
              }
              else {
                  keywords.put("ProfileSummary"," ");
              }
            keywords.put( "MessageSummary", summaryData.toString() );
            // "##" is the token marker passed to TGlob.replaceToken, so the template's tokens must
            // use that marker for these four values to appear.
            mailBody = TGlob.replaceToken( mailBody, keywords, "##" );

            // Now send this email. But before we send, prepare it.
            JavaMailWrapper sm = new JavaMailWrapper(
            		MailJunctionConfig.getInstance().getSmtpServer(),
            		MailJunctionConfig.getInstance().getSmtpServerUser(),
            		MailJunctionConfig.getInstance().getSmtpServerPassword(),
            		(MailJunctionConfig.getInstance().getSmtpServerUser().length()>0));

            // The fourth constructor argument above is true exactly when a non-empty SMTP user
            // name is configured.
            LoggingFW.log(20000, this, "Connecting to the email server");

            sm.setActualName("MailJunction Summary Report");

            sm.sendMessage( email, "", "", "MailJunction Summary Report for " + TGlob.formatDateOnly( System.currentTimeMillis() ), mailBody, true );

        } catch (VelroniaException e) {
            // A VelroniaException from anywhere in this send is logged at level 40000 and ends
            // only this send, so the caller's loop moves on.
            LoggingFW.log(40000, this, e.getMessage(), e);
        }
    }

    /** This method will send another email summarizing details for all profiles (global)*/
    public void sendGlobalAdminSummaryEmail() {
          // The empty id makes sendAdminSummaryEmailForAProfile use global settings, daily totals,
          // the "All Profiles" name and no closed-ticket table.
          sendAdminSummaryEmailForAProfile("");
    }

    }
