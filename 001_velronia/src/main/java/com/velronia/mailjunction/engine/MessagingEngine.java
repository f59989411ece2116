/*
 * Fetches mail for each profile on a schedule, stores every raw message as a ticket file, and
 * reads those files back for display; it also sends outgoing mail and stores a copy. Each stored
 * message gets a ticket number, either taken from a nine-digit number in a subject carrying the
 * ticket prefix or drawn from the sequence generator, plus a serial number within that ticket. The
 * message is then registered with MessageStatusManager, run through the profile's rules and added
 * to the search index, in that order. Files live either directly in the profile directory or
 * inside FileManager indexes, depending on a configuration flag. The fileManagers cache, keyed by
 * profile and date prefix, is shared by every read, write, delete and lookup path.
 */
package com.velronia.mailjunction.engine;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.EmailBodyBytes;
import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.net.mail.MailBodyPart;
import com.velronia.commons.util.FilenameFilterAdapter;
import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.filemgr.FileManager;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.regex.MatchingEngine;
import com.velronia.commons.util.scheduler.ScheduledTask;
import com.velronia.commons.util.scheduler.ScheduledTaskManager;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.domain.EmailMessage;
import com.velronia.mailjunction.domain.EmbeddedAttachment;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.StatusHolder;
import com.velronia.mailjunction.report.ReportDataManager;
import com.velronia.mailjunction.ruleengine.RuleData;
import com.velronia.mailjunction.ruleengine.RuleManager;
import com.velronia.mailjunction.ruleengine.RulesDataHolder;
import com.velronia.mailjunction.util.MailJunctionConfig;
import com.velronia.mailjunction.webapp.AppStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Implements ScheduledTask so the scheduler can call runScheduledTask; getInstance lazily creates
 * one shared instance, and all callers are expected to go through it.
 */
public class MessagingEngine implements ScheduledTask{

    /**
     * Header name that sendMail prepends to the stored copy of an outgoing mail with the posting
     * user; extractFromMimeMessage reads it back into mjSender.
     */
    public static final String MJH_SENDER="X-MJSender";

    /**
     * Status values are distinct single bits (0x1 up to 0x20), so several can be combined in one
     * int; searchWithinContent sets MS_CLOSED and incoming mail is stored with MS_OPEN.
     */
    public static final int MS_OPEN =0x1;
    public static final int MS_CLOSED =0x2;
    public static final int MS_OUTGOING =0x4;
    public static final int MS_FEATURE_REQUEST =0x8;
    public static final int MS_BUG =0x10;
    public static final int MS_WAITING_FOR_REPLY = 0x20;
    /**
     * STATUS_TILL must stay equal to the highest status bit; the trailing comment asks that it be
     * updated whenever a status is added.
     */
    public static final int STATUS_TILL = MS_WAITING_FOR_REPLY;	//keep adding to status. Also update it here.
    /**
     * Number of status bits declared above: 0x1, 0x2, 0x4, 0x8, 0x10 and 0x20 give six.
     */
    public static final int TOTAL_STATUS = 6;
    /**
     * 10*60*1000 = 600000 milliseconds, i.e. ten minutes.
     */
    private final long WAKE_UP = 10*60*1000;
    /**
     * A ticket-carrying subject looks like the prefix, then the nine-character padded ticket
     * number, then the suffix, then the original subject.
     */
    private static final String TICKET_PREFIX = "[TicketNo: ";
    private static final String TICKET_SUFFIX = "] ";
    /**
     * Set on the first call to getInstance and never reset.
     */
    private static MessagingEngine singleton = null;

    /**
     * Maps profileId + "_" + the first six characters of a message's date string to the
     * FileManager for that index; the initial capacity is 53. It is filled by
     * getAppropriateFileManager and scanned by getFileNamesForATicketFromFileManager.
     */
    private Hashtable  fileManagers;

    public MessagingEngine() {

        // Scheduled mail checks are registered only when the system property IsDev is not "1". In
        // dev mode mail is fetched only when getMails is called directly.
        if (!System.getProperty("IsDev","0" ).equals("1")){
            ScheduledTaskManager.getInstance().register( this );
            LoggingFW.log( 20000, this, "Starting messaging engine..." );
        } else{
            LoggingFW.log( 20000, this, "Skipping auto-check for messaging in Dev. mode." );
        }
        fileManagers = new Hashtable(53);

    }

    // called from <see getMails>
    // false when the mail could not be stored; getMails then leaves it on the server
    public boolean addNewEmail(String profileId, String rawEmail, byte[] rawBytes){
        // A null ticket string means writeMessageToDisk could not save the file, so the inbound
        // counter is not incremented.
        if (saveMailProfile(rawBytes, rawEmail, profileId, "In", MS_OPEN) == null) return false;
        AppStatus.getInstance().incInboundEmails();
        return true;
    }

    public String appendTicketNoForReply(String subject, String ticketNo){
        // The prefix is added only when the subject yields no ticket number. For example, subject
        // "Help" with ticket "42" becomes the prefix, "42" padded with '0' to nine characters, the
        // suffix and "Help". A subject that already carries the prefix and nine digits is returned
        // unchanged, so replies never stack prefixes.
        if (extractTicketNo(subject).length() == 0){
            return TICKET_PREFIX + TGlob.padStringR(ticketNo,9, '0') + TICKET_SUFFIX + subject;
        } else {
            return subject;
        }
    }

    /**
     * Joins the attachment names with spaces, e.g. "a.pdf b.png ", and matches the profile's
     * attachment rules against that single string. It returns false when the attachment list
     * cannot be read, so applyRules goes on to the header rules.
     */
    private boolean applyAttachmentRules(byte[] rawEmail, String profileId, String ticketNo, StatusHolder oneTicket){
        JavaMailWrapper jwWrapper = new JavaMailWrapper();
        MimeMessage aMimeMessage = jwWrapper.createMimeMessage(rawEmail);
        ArrayList attachments = new ArrayList();
        StringBuffer bf = new StringBuffer(10);
        try{
            attachments = JavaMailWrapper.getAttachmentList(aMimeMessage);
            for (int i=0; i<attachments.size(); i++){
                bf.append(((String)attachments.get(i)) + " ");
            }
        } catch (VelroniaException ex){
            LoggingFW.log( 40000, this, "Unable to retrieve attachments from Ticket no " + ticketNo + ". " + ex.getMessage(), ex );
            return false;
        }

        //Apply attachment rules
        Vector rules = RuleManager.getInstance().getRules(profileId).get(RuleManager.ATTACHMENT_RULE);
        return searchWithinContent(profileId,ticketNo, oneTicket, bf.toString(),rules);
    }

    /**
     * Matches the body rules against the cleaned text body, built with an empty separator between
     * parts.
     */
    private boolean applyBodyRules(byte[] rawEmail, String profileId, String ticketNo, StatusHolder oneTicket) {
        //extract body
        JavaMailWrapper jmWrapper = new JavaMailWrapper();
        MimeMessage aMimeMessage = jmWrapper.createMimeMessage(rawEmail);
        StringBuffer result = new StringBuffer(4096);
        // The boolean result is ignored here; only the text collected in result is matched.
        JavaMailWrapper.getBodyAsTextCleaned(aMimeMessage, result,"");
        String body = result.toString();
        //Apply body rules
        Vector rules = RuleManager.getInstance().getRules(profileId).get(RuleManager.BODY_RULE);
        return searchWithinContent(profileId,ticketNo, oneTicket, body,rules);
    }

    /**
     * Matches the header rules against the raw header block that EmailBodyBytes separates from the
     * message bytes.
     */
    private boolean applyHeaderRules(byte[] rawEmail, String profileId, String ticketNo, StatusHolder oneTicket) {
        //extract header
        EmailBodyBytes bodyBytes = new EmailBodyBytes(rawEmail);
        String messageHeader = bodyBytes.getMessageHeader();
        //Apply header rules
        Vector rules = RuleManager.getInstance().getRules(profileId).get(RuleManager.HEADER_RULE);
        return searchWithinContent(profileId,ticketNo, oneTicket, messageHeader,rules);
    }

    /**
     * Runs the rule groups for a stored message and then updates MessageCounter with the ticket's
     * tier and status. The ticket must already be registered with MessageStatusManager, since its
     * StatusHolder is fetched first; writeMessageToDisk calls addANewMessage before this method
     * for that reason.
     */
    private void applyRules(byte[] rawEmail,String profileId, String ticketNo) {
        StatusHolder oneTicket = MessageStatusManager.getInstance().getTicketInfoByNumber(ticketNo,profileId);
        oneTicket.getSenderName();

        // The groups run in the order subject, body, sender, attachment, header, and the first
        // group that reports a match stops the chain. The counter update afterwards sees any
        // status a rule set, for example MS_CLOSED.
        boolean ans = false;
        //Subject rules
        if (!ans)
            ans = applySubjectRules(rawEmail,profileId,ticketNo, oneTicket);
        //Body rules
        if (!ans)
            ans = applyBodyRules(rawEmail, profileId,ticketNo, oneTicket);
        //Sender rules
        if (!ans)
            ans = applySenderRules(profileId,ticketNo, oneTicket);
        //Attachment Rules
        if (!ans)
            ans = applyAttachmentRules(rawEmail,profileId,ticketNo, oneTicket);
        //Header Rules
        if (!ans)
            ans = applyHeaderRules(rawEmail, profileId,ticketNo, oneTicket);
        //Rest
        MessageCounter.getInstance().incrementCount(profileId,oneTicket.getTier(),oneTicket.getStatus());
    }

    /**
     * Uses the sender stored in the StatusHolder rather than parsing the mail again.
     */
    private boolean applySenderRules(String profileId, String ticketNo, StatusHolder oneTicket){
       // extract sender
        String senderName = oneTicket.getSenderName();
        //Apply sender rules
        Vector rules = RuleManager.getInstance().getRules(profileId).get(RuleManager.SENDER_RULE);
        return searchWithinContent(profileId, ticketNo,oneTicket,senderName,rules);
    }

    /**
     * The subject is read from the raw header block. Multiple Subject headers are joined with ",",
     * and the subject is decoded as a MIME encoded word only when it contains "ISO=". Any parse or
     * decode error is swallowed, leaving the subject null or undecoded for the rule match.
     */
    private boolean applySubjectRules(byte[] rawEmail, String profileId, String ticketNo, StatusHolder oneTicket) {
        //extract subject
        EmailBodyBytes bodyBytes = new EmailBodyBytes(rawEmail);
        String messageHeader = bodyBytes.getMessageHeader();
        String ticketSubject = null;
        try{
            InternetHeaders headers = new InternetHeaders(TGlob.strToInputStream(messageHeader));
            ticketSubject = headers.getHeader("Subject", ",");
            if (ticketSubject.indexOf("ISO=") >= 0){
                ticketSubject = MimeUtility.decodeWord(ticketSubject);
            }
        } catch (Exception ex){
            //ignored
        } // try

        //Apply Subject rules
        RulesDataHolder  holder = RuleManager.getInstance().getRules(profileId);
        // With no rule set for the profile, the subject group reports no match.
        if (holder == null) return false;
        Vector rules = RuleManager.getInstance().getRules(profileId).get(RuleManager.SUBJECT_RULE);
        return searchWithinContent(profileId,ticketNo, oneTicket,ticketSubject,rules);
    }


    /**
     * Computes the serial number of a new mail within an existing ticket. Parsing the profile id
     * and turning it back into a string strips leading zeros, e.g. "007" becomes "7". It throws
     * NumberFormatException for a non-numeric id.
     */
    private int computeNextSerialNumber(int ticketNo, String profileId){
        int candidateSerialNumber = 1;
        int countMail = MessageStatusManager.getInstance().getCountmailForATicket(String.valueOf(ticketNo),(Integer.parseInt(profileId))+"");
        // When the status manager reports -1 for this ticket and profile, the ticket is moved to
        // this profile and the mail gets serial 1. Otherwise the serial is one more than the
        // stored count, e.g. 3 stored mails give serial 4.
        if (countMail == -1){
            MessageStatusManager.getInstance().changeTicketProfile(ticketNo, profileId);
        } else {
            candidateSerialNumber = countMail + 1;
        }
        return candidateSerialNumber;
    }


    //return the number of files deleted
    public int deleteTicket(String ticketNo, String profileId) {
        // The file names are collected before anything is removed. Then the ticket is removed from
        // the status manager (a failure is only logged), the files are deleted, the status is
        // saved and the ticket is dropped from the search index. The value returned is the number
        // of files found, counted before any deletion is attempted.
        ArrayList removalCandidates = new ArrayList(10);
        File[] candidates = getFileNamesForATicket(ticketNo, profileId);
        // listFiles returns null when the profile directory is missing or cannot be read; nothing
        // is then removed.
        if (candidates == null) return 0;
        for (int i=0; i<candidates.length; i++){
            removalCandidates.add(candidates[i].getName());
        }

        if (!MessageStatusManager.getInstance().removeTicket(ticketNo,profileId)) {
            LoggingFW.log( 40000, this, "Unable to remove ticket no " + ticketNo +" from status manager" );
        }
        deleteTickets(profileId,removalCandidates);
        MessageStatusManager.getInstance().saveToDisk();
        //index
        (new CreateIndex()).removeFile(ticketNo,profileId);
        return candidates.length;
    }

    private void deleteTickets(String profileId, ArrayList files) {

        // In file-manager mode each file is deleted through the manager chosen by its name. The
        // managers are collected in a set, so each index is saved once, after all its deletions
        // rather than once per file.
        if (MailJunctionConfig.getInstance().isFileManagerEnabled()){
            HashSet saveNeeded = new HashSet(5);
            for (int i=0; i<files.size(); i++){
                FileManager fMgr = getAppropriateFileManager(profileId, files.get(i).toString());
                fMgr.deleteFile(files.get(i).toString());
                saveNeeded.add(fMgr);
            } // for (int i=0; i<files.size(); i++){

            Iterator iter = saveNeeded.iterator();
            while(iter.hasNext()){
                try{
                    ((FileManager)iter.next()).save();
                } catch (IOException ex){
                    LoggingFW.log( 40000, this, "Unable to save the File manager index. " + ex.getMessage());
                }
            } // while(iter.hasNext()){		
        } else{  // if (MailJunctionConfig.getInstance().isFileManagerEnabled()){

            // In file-system mode each file is deleted from the profile directory. A failed delete
            // is logged, and the loop goes on with the remaining files.
            for (int i=0; i<files.size(); i++){
                File aFile = new File(getCompletePathWithProfile(profileId,(String)files.get(i)));
                if (!aFile.delete()){
                    LoggingFW.log( 40000, this, "Unable to delete " + aFile.getName());
                }
            } // for (int i=0; i<files.size(); i++){
        }
    }

    /**
     * Builds an EmailMessage for display from a stored file. It returns null when the file cannot
     * be read or parsed as MIME, but still returns the message when only the attachment list
     * fails.
     */
    public EmailMessage extractFromMimeMessage(String fileName, String profileId) {
        String body = null;
        try{
            byte[] rawBytes = readMessageFromDisk(profileId,fileName);
            JavaMailWrapper jmWrapper = new JavaMailWrapper();
            MimeMessage aMimeMessage = jmWrapper.createMimeMessage(rawBytes);

            StringBuffer result = new StringBuffer(4096);
            // Parts are joined with a blank line. When getBodyAsTextCleaned returns true, the text
            // is wrapped at 100 characters, HTML-escaped and wrapped in pre tags; otherwise the
            // text is used as it is.
            if(JavaMailWrapper.getBodyAsTextCleaned(aMimeMessage,result,"\r\n"+"\r\n"))
                body = "<pre>" +
                        escapeHtml(TGlob.wrapLongLines(result.toString(),100, "\r\n"))
                        + "</pre>";
            else body = result.toString();
            EmailMessage eMessage = new EmailMessage();

            // An encoded From header is decoded. If decoding fails, the raw header value is kept.
            String sender = aMimeMessage.getHeader("From", null);
            try{
                sender = javax.mail.internet.MimeUtility.decodeWord(sender);
            } catch (Exception ex1) {}

            eMessage.setMessageFrom(sender);
            eMessage.setMjSender(aMimeMessage.getHeader(MJH_SENDER, null));
            // The date is set only when the mail has a Date header; it uses the default DateFormat
            // of the JVM locale.
            if (aMimeMessage.getSentDate()!= null)
                eMessage.setMessageDate(DateFormat.getInstance().format(aMimeMessage.getSentDate()));
            eMessage.setMessageSubject(aMimeMessage.getSubject());
            eMessage.setMessageFileName(fileName);
            eMessage.setFormattedText(body);
            eMessage.setRawData( JavaMailWrapper.getRfc822String(aMimeMessage) );
            eMessage.setEmailContentType(aMimeMessage.getContentType());
            try{
                eMessage.addAttachments(JavaMailWrapper.getAttachmentList(aMimeMessage));
            } catch (VelroniaException ex){
                //the message is still returned, without its attachments
                LoggingFW.log( 40000, this, "Unable to parse attachments from " + fileName + ". " + ex.getMessage(), ex );
            }
            return eMessage;
        }catch (javax.mail.MessagingException e){
            LoggingFW.log( 40000, this, e.getMessage(), e );
        }catch (java.io.IOException e) {
            LoggingFW.log( 40000, this, e.getMessage(), e );
        }
        return null ;
    }

    /**
     * Replaces the five HTML-sensitive characters with entities so stored text cannot inject
     * markup into the pre block. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;, and
     * null yields "". The extra 64 characters of capacity leave room for entities.
     */
    private static String escapeHtml(String text){
        if (text == null) return "";
        StringBuffer out = new StringBuffer(text.length() + 64);
        for (int i=0; i<text.length(); i++){
            char c = text.charAt(i);
            switch (c){
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Parses the whole raw mail for its subject, which is appended to the caller's buffer for
     * later storage, and returns the ticket number as an int. It returns 0 when the header cannot
     * be parsed (the buffer then gets "(No subject)"), when the subject has no ticket prefix, or
     * when the match is not an integer; saveMailProfile treats 0 as "allocate a new ticket".
     */
    private int extractTicketNo(String rawEmail, StringBuffer subject){
        try{
            JavaMailWrapper wrapper = new JavaMailWrapper();
            MimeMessage aMime = wrapper.createMimeMessage(rawEmail);
            subject.append( aMime.getSubject());
        } catch (MessagingException ex1){
            LoggingFW.log( 40000, this, "Invalid email header encountered. Cannot extract email subject " + ex1.getMessage());
            subject.append("(No subject)");
            return 0;
        }

        String candidate = extractTicketNo(subject.toString());
        if (candidate == null || (candidate.trim().length() == 0)) return 0;
        try{
            return Integer.parseInt(candidate);
        } catch (NumberFormatException ex){
            LoggingFW.log( 40000, this, "Hmm. The regex should have extracted an integer value, but parseInt failed. Candidate = " +
                    candidate + ". " + ex.getMessage());
        }
        return 0;
    }

    /**
     * Returns "" for a null subject or one without the ticket prefix. Otherwise it returns what
     * MatchingEngine.extract yields for a run of nine digits, e.g. 000000042 from a subject
     * containing "[TicketNo: 000000042] Help".
     */
    public String extractTicketNo(String subject) {
        if (subject == null) return "";
        if (subject.indexOf(TICKET_PREFIX) >= 0){
            return MatchingEngine.extract(subject, "[0-9]{9}");
        } else return "";
    }

    //This is where we need to give the control to
       //File manger who in turn is expected to maintain the mapping between emails and their storge files.
       private FileManager getAppropriateFileManager(String profileId, String fileName){

           //Given the profileID
           // see if file manager exists for the value.
           // if the value does not exists then create it.
           // open with dateString
           // return the relevent file manager

           String  managerDir =  getCompletePathWithProfile(profileId,"");
           // The file name is parsed only to get its date string. All files whose date strings
           // share the first six characters share one index and one cached FileManager.
           MessageFileNameParser  nameParser = new  MessageFileNameParser();
           nameParser.parse(fileName);
           // the first six characters of the date string select the index file
           String dataFileName = nameParser.getDateString().substring(0,6);

           // A cache hit returns the same FileManager each time, so additions and deletions made
           // through it stay visible to later lookups until its index is saved.
           FileManager  candidate = (FileManager) fileManagers.get(profileId+"_"+dataFileName);
           if (candidate != null) return candidate;

           try{
               // A manager is cached only after it is created without error; on VelroniaException
               // null is returned, and each caller must handle that.
               candidate = new FileManager( new File(managerDir), dataFileName);
               fileManagers.put(profileId+"_"+dataFileName, candidate);
               return candidate;
           } catch(VelroniaException ex){
               LoggingFW.log( 40000, this, "Unable to create a File Manager object. " + ex.getMessage(), ex );
               return null;
           }
       }

    /**
     * Reads the stored mail and extracts the named attachment. A missing mail file becomes a
     * VelroniaException naming the file; other I/O errors are wrapped with their message.
     */
    public byte[] getAttachmentBytes(String profileId, String emailFile, String attachmentFileName) throws VelroniaException {
          try{
              byte[] rfc822data = readMessageFromDisk(profileId,emailFile);
              JavaMailWrapper jw = new JavaMailWrapper();
              MimeMessage mMess = jw.createMimeMessage( rfc822data );
              return JavaMailWrapper.extractFileFromEmail(mMess, attachmentFileName);
          } catch (FileNotFoundException ex){
                throw new VelroniaException("Email file " + emailFile + " not found.");
          } catch (IOException ex){
                throw new VelroniaException(ex.getMessage(), ex );
          }
    }

    /**
     * Builds the location from the email root, the profile id and the file name. For example, root
     * "mail/", profile "7" and "x.eml" give "mail/7", the file separator, then "x.eml". An empty
     * file name yields the profile directory itself, with no trailing separator.
     */
    public String getCompletePathWithProfile(String profileId, String emailFileName){
          if (emailFileName.equals("")){
                return getEmailFilePath() + profileId;
          } else return getEmailFilePath() + profileId + TGlob.FILE_SEP + emailFileName;
    }

    /**
     * Guarantees a trailing "/" so getCompletePathWithProfile can append the profile id directly.
     */
    public String getEmailFilePath(){
        String path = MailJunctionConfig.getInstance().getEmailLocation();
        if (!path.endsWith("/")){
            return path + "/";
        } else return path;
     }

    public File[] getFileNamesForATicket(String ticketNo, String profileId) {

        if (MailJunctionConfig.getInstance().isFileManagerEnabled()){
            return getFileNamesForATicketFromFileManager(profileId, ticketNo);
        }

        // In file-system mode the profile directory is listed with TicketNoFilter. The ticket
        // string must be written exactly as MessageFileNameParser renders it, because the filter
        // compares with equals.
        File filePath = new File(getCompletePathWithProfile(profileId,"") );
        TicketNoFilter filter = new TicketNoFilter(ticketNo);
        return filePath.listFiles(filter);
    }


    /**
     * Collects the files of a ticket from FileManager indexes, first from the managers already
     * cached for the profile and, if that is not enough, from every index file in the profile
     * directory.
     */
    private File[] getFileNamesForATicketFromFileManager(String profileId, String ticketNo){
           //walk through the loaded file managers of this profile
           ArrayList  results = new  ArrayList(20);
           Enumeration keys = fileManagers.keys();
           boolean  foundFirst = false;
           while(keys.hasMoreElements()){
                   String oneKey = (String)keys.nextElement();
                   // The "_" in the prefix keeps profile "1" from matching keys of profile "12".
                   if (!oneKey.startsWith(profileId+"_")) continue;
                   FileManager candidateFileManager = (FileManager)fileManagers.get(oneKey);
                    // searchForFilesInFileManager rescans the whole accumulated list on each call,
                    // so foundFirst ends true once any cached manager has supplied the ticket's
                    // serial-1 file.
                    foundFirst = searchForFilesInFileManager(ticketNo, candidateFileManager,results);
           } // while(keys.hasMoreElements()){

           // first file not found in the loaded managers:
            // walk through the index files in the profile directory
       if (!foundFirst){
                // every index file is read again, the loaded ones too, so their names are not kept twice
                results.clear();
                // Managers are cached only when a file with their date prefix is touched. A ticket
                // whose serial-1 file is missing may therefore have older mails in indexes not yet
                // loaded, which is why every index file is read here.
                String profilePath = getCompletePathWithProfile(profileId,"");
                File profileDir = new File(profilePath);
                FilenameFilterAdapter filter = new FilenameFilterAdapter();
                filter.acceptExtension(".idx");
                File[] indexFiles = profileDir.listFiles(filter);
                for (int i=0; i<indexFiles.length; i++){
                       try{
                            // These managers are built straight from the index files and are not
                            // put in the cache.
                            FileManager candidate = new FileManager(indexFiles[i]);
                            searchForFilesInFileManager(ticketNo, candidate,results);
                       } catch (VelroniaException ex){
                            LoggingFW.log( 40000, this, ex.getMessage(), ex );
                       } // try
                } //for (int i=0; i<indexFiles.length; i++){
        } // if  (!foundFirst){		


        //convert the array list into array of file
        File[] tempArray = new File[results.size()];

        // The stored names are turned into File objects under the profile directory. In
        // file-manager mode these paths serve as names and are not checked against the file
        // system.
        for(int i=0;i<results.size();i++){
          tempArray[i] = new File(getCompletePathWithProfile(profileId,(String)results.get(i)));
        }       return tempArray;
    }


    /**
     * Returns the contents of the profile's header or footer file. It returns "" when no file is
     * configured, when the file does not exist, or when reading it fails; the last two cases are
     * logged.
     */
    private String getHeaderFooterText(Profile aProfile, boolean isHeader){
        String fileName;
        if (isHeader){
            fileName = aProfile.getHeaderFileName();
        } else {
            fileName = aProfile.getFooterFileName();
        }
        if (fileName == null || fileName.trim().length() == 0) return "";
        File file = new File(fileName);
        if (file.exists()){
            try{
                return TGlob.getFileContents(file);
            } catch (IOException ex){
                LoggingFW.log( 40000, this, ex.getMessage(), ex );
            }
        }else {
            LoggingFW.log( 40000, this, "Unable to append header/footer to the email. " + fileName + " was not found." );
        }

        return "";
    }

    public static MessagingEngine getInstance() {
        if (singleton == null) singleton = new MessagingEngine();
        return singleton;
    }

    /**
     * Downloads all mail of one profile. Every message is stored first; afterwards only the stored
     * ones are counted in the reports and deleted from the server, so a message that failed to
     * store stays there for the next run.
     */
    public void getMails(String profile) {
        Profile pInfo = ProfileManager.getInstance().fetchProfile(profile);
        String profileId = pInfo.getProfileId();

        // The server connection comes from the profile's own settings, unlike sendMail, which uses
        // the configured SMTP server.
        JavaMailWrapper sm = new JavaMailWrapper(pInfo.getServerType(),
                                     pInfo.getHostName(),
                                     pInfo.getUid(),
                                     pInfo.getPwd(),
                                     pInfo.getHostName(),
                                     pInfo.getProfileDesc(),
                                     pInfo.getSenderMail(),
                                     "",
                                     "",
                                     false);
        try{
            LoggingFW.log( 10000, this, "Connecting to the email server" );
            long startTime = System.currentTimeMillis();
            sm.connect();
            int total = sm.fetchAll();
            // stored[i] records whether message i was saved, so that the deletion loop touches
            // only messages that were saved.
            boolean[] stored = new boolean[total];
            for(int i=0;i< total;i++){
                stored[i] = addNewEmail(profileId, sm.getRawEmail(i), sm.getRawEmailBytes(i));
            }
            for(int i=0;i< total;i++){
                if (!stored[i]) continue;
                ReportDataManager.getInstance().incrementInBoundEmail(profileId);
                                 ReportDataManager.getInstance().increamentDailyIncomingEmails(profileId);
                sm.deleteMsg(i);
            }
            // total counts every downloaded message, including any that were not stored.
            if (total > 0){
                LoggingFW.log( 20000, this,
                        "Successfully downloaded " + total + " message(s) in " + (System.currentTimeMillis()-startTime) + " milliseconds for " + pInfo.getProfileDesc() );
            }
        } catch (VelroniaException ex){
            LoggingFW.log( 40000, this, ex.getMessage(), ex );
        } finally{
            // Runs even after a VelroniaException: ticket status and the sequence counter are
            // saved, so numbers handed out during this run are not reused, and the connection is
            // closed.
            MessageStatusManager.getInstance().saveToDisk();
            SequenceGenerator.getInstance().save();
            sm.close();
        }
    }


    /**
     * Uses the same "TicketNumber" sequence as saveMailProfile, so both paths draw from one series
     * of numbers.
     */
    public int getNextTicketNumber(){
         return SequenceGenerator.getInstance().nextNumber("TicketNumber");
    }


    public String getScheduledTaskName() {
        return "Check for new Emails";
    }

    /**
     * Parses the raw mail text as a header block and returns only the first From header, since the
     * delimiter is null. It returns "Unknown" when the header cannot be parsed and null when there
     * is no From header.
     */
    private String getSenderName(String rawEmail) {
            try{
                InternetHeaders mailHeader = new InternetHeaders(TGlob.strToInputStream(rawEmail));
                return mailHeader.getHeader("From", null);
            } catch (MessagingException ex1){
                LoggingFW.log( 40000, this, "Invalid email header encountered. Cannot extract email sendername " + ex1.getMessage());
                return "Unknown";
            }
    }


    /**
     * Returns true if it is a directory; else checks the file against
     * the file manager index or, without a file manager, the file system.
     */
    public boolean isFileValid(File candidate){
        if (candidate.isDirectory()) return true;
        if (MailJunctionConfig.getInstance().isFileManagerEnabled()){
            MessageFileNameParser parser = null;
            try{
                // A name that MessageFileNameParser cannot parse is never valid in file-manager
                // mode.
                parser = new MessageFileNameParser(candidate.getName());
            } catch (InvalidInputException ex){
                return false;
            }
            FileManager fMgr = getAppropriateFileManager(parser.getProfileIdString(),candidate.getName());
            if (fMgr==null) return false;
            // Only the value 1 from contains counts as present.
            return (fMgr.contains(candidate.getName()) == 1);
        } else {
            return candidate.exists();
        }
    }


    /**
     * Decodes a sample MIME encoded word and prints it, then decodes the printed text again. The
     * second call gets text that no longer starts with "=?", so decodeWord throws and the catch
     * prints the exception message.
     */
    public static void main(String[] arg) {
        try{
            String subject;
            subject = "=?ISO-8859-1?Q?Jane_D=F6e?= <jane.doe@mail.example>";

            subject = javax.mail.internet.MimeUtility.decodeWord(subject);
            System.out.println(subject);
            subject = javax.mail.internet.MimeUtility.decodeWord(subject);

            System.out.println(subject);
        }catch (Exception e){
            System.out.println(e.getMessage() );
        }

    }


    /**
     * In file-manager mode the bytes come from the index chosen by the file name, or null when no
     * manager can be obtained. Otherwise the file is read from the profile directory.
     */
    public byte[] readMessageFromDisk(String profileId, String fileName) throws IOException{

        if (MailJunctionConfig.getInstance().isFileManagerEnabled()){
             FileManager fileMgr = getAppropriateFileManager(profileId,fileName);
             if (fileMgr != null){
                  return fileMgr.getFileContents(fileName);
             } else {
                  return null;
             }
        } else {
             return TGlob.readFileToBytes(getCompletePathWithProfile(profileId, fileName));
        }
    }


    public void runScheduledTask(boolean programTerminating) {
        // Nothing is fetched while the program is shutting down.
        if (programTerminating) return;

        Profile[] p = ProfileManager.getInstance().fetchAllProfiles();
        // Profiles are polled one after another on the scheduler's thread. The next check time is
        // reset only after all of them have finished.
        for (int i=0; i<p.length; i++){
            getMails(p[i].getProfileId());
        }

        AppStatus.getInstance().resetNextEmailCheckTime();
     }


    /**
     * Rewrites inline-image references in formattedText so they point to the FrontController image
     * operation. The table attachedFiles is filled with the CID parts of the mail and stays with
     * the caller.
     */
    public String saveAttactmentsImageFile(String rawEmail,String fileName, String formattedText,Hashtable attachedFiles) {

        // This is a quick test for an img tag whose src refers to "cid:". The optional "3D" also
        // allows quoted-printable text, where "=" is written as "=3D". Without a match the text is
        // returned unchanged.
        if (!MatchingEngine.search(rawEmail, "img[\\s\\S]*src=3?D?\"?cid:"))
            return formattedText;
        JavaMailWrapper jmWrap = new JavaMailWrapper();
        MimeMessage aMimeMessage = jmWrap.createMimeMessage(rawEmail);
        try{
             EmbeddedAttachment.getAttachmentListWithCID(aMimeMessage,attachedFiles);
             StringBuffer modified = new StringBuffer(formattedText);
             Enumeration enumeration  = attachedFiles.keys();
             while(enumeration.hasMoreElements()){
                   String key =(String) enumeration.nextElement();
                   MailBodyPart mbp = (MailBodyPart)attachedFiles.get(key);
                   if (mbp== null) continue;
                   String contentID = mbp.getContentID();
                   if (contentID == null) continue;
                   try{
                         contentID = URLEncoder.encode(contentID,"UTF-8");
                   }catch (UnsupportedEncodingException ex1){
                          LoggingFW.log( 40000, this, ex1.getMessage() );
                          continue;
                   }
                   // The first and last characters of the key are dropped, e.g. "<abc>" gives
                   // "abc".
                   String formattedKey = key.substring(1,key.length()-1);
                   // Only the first occurrence of each cid reference is replaced. The end index
                   // adds 4 for the length of "cid:", so "cid:abc" covers 7 characters.
                   int startPos = modified.indexOf("cid:"+formattedKey);
                   // The replacement URL carries the URL-encoded content id, the mail file name
                   // with ".eml" appended again, and the part's content type.
                   if (startPos>= 0)
                         modified.replace(startPos,modified.indexOf("cid:"+formattedKey)+(formattedKey).length()+4,
                                           "FrontController?operation=32" +
                                           "&imageFileName="+contentID+"&emailFileName="+fileName+".eml&fileType="+mbp.getContentType()) ;
             }
             return modified.toString();
        }catch(VelroniaException ex){
              System.out.println(ex);
              // If the CID parts cannot be read, a single space is returned in place of the text.
              return " ";
        }
    }


    //messageType is either "In" or "Out"
    public String saveMailProfile(byte[] rawBytes, String rawEmail, String profileId, String messageType, int status){
        // Handles both incoming and outgoing mail. The subject buffer is filled by extractTicketNo
        // and then stored with the ticket. The method returns the stored ticket string, or null
        // when the file could not be saved.
        int serialNo = 0;
        int ticketNo = 0;
        String senderName = "";
        StringBuffer subject = new StringBuffer(512);
        ticketNo = extractTicketNo(rawEmail,subject);
        senderName = getSenderName(rawEmail);
        // A subject with no usable ticket number starts a new ticket at serial 1; otherwise the
        // mail is added to the existing ticket with the next serial.
        if (ticketNo == 0){
            ticketNo = SequenceGenerator.getInstance().nextNumber("TicketNumber");
            serialNo = 1;
        } else{
            serialNo = computeNextSerialNumber(ticketNo, profileId);
        }
        String dt = TGlob.calculateDateString();

        return writeMessageToDisk(rawBytes,messageType, status,profileId, subject.toString(), dt, ticketNo, serialNo, senderName);
    }

    // false when the file manager could not store the mail
    private boolean saveMessageToDisk(String profileId, String fileName, byte[] data){

          // In file-manager mode it returns false when no manager can be obtained or when adding
          // the file throws IOException. Otherwise it returns the result of TGlob.saveBytesToFile.
          if (MailJunctionConfig.getInstance().isFileManagerEnabled()){
               FileManager fMgr = getAppropriateFileManager(profileId,fileName);
               if (fMgr != null) {
                    try{
                         fMgr.addFile(fileName, data);
                    } catch (IOException ex){
                         LoggingFW.log( 40000, this, "Unable to write file to through file manager. " + ex.getMessage(), ex );
                         return false;
                    }
               }
               return fMgr != null;
          } else {
               return TGlob.saveBytesToFile(getCompletePathWithProfile(profileId, fileName),data);
          }
    }

    /**
     * @param ticketNo
     * @param fMgr
     * @param answer
     * @return true if the first file for the ticket is found; else false
     */
    private boolean  searchForFilesInFileManager(String ticketNo, FileManager fMgr, ArrayList answer ){
            // Appends the ticket's names from this manager to answer, then scans the whole list,
            // including names added by earlier calls, for serial number 1. Names that cannot be
            // parsed are logged with a stack trace and skipped.
            TicketNoFilter aFilter = new TicketNoFilter(ticketNo);
            answer.addAll( fMgr.getValidFileNames(aFilter) );

            for (int i=0; i<answer.size(); i++){
                  String oneName = (String)answer.get(i);
                  MessageFileNameParser parser = new MessageFileNameParser();
                  if (parser.parse(oneName)){
                    if (parser.getSerialNumber()==1){
                        return true;
                    }
                  } else {
                      LoggingFW.log( 30000, this, "Unable to parse a file name. This should not have happened. " + TGlob.getStackTrace( new Throwable()) );
                  }
            } // for (int i=0; i<answer.size(); i++){
            return false;
    }

    /**
     * Applies the rules of one group in order; the first rule whose pattern matches decides, and
     * the method returns true even when that rule changes nothing, which stops the rule chain in
     * applyRules. An empty rule list returns false.
     */
    private boolean searchWithinContent(String profileId, String ticketNo, StatusHolder oneTicket,String inputString,Vector rules) {
        for (int i=0;i<rules.size();i++){
            RuleData oneRec = (RuleData)rules.get(i);
            boolean ruleCondition = false;
            ruleCondition =  MatchingEngine.search(inputString, oneRec.getSearchFor());
            if (ruleCondition){
                String statusVal = oneRec.getChangeStatus();
                oneRec.getChangeProfile();
                String userVal = oneRec.getAssignUser();
                if (oneRec.changeStatus()){
                    // Status "delete" removes the ticket from the status manager and ends the rule
                    // handling at once.
                    if (statusVal.equals("delete")){
                        MessageStatusManager.getInstance().removeTicket(ticketNo,profileId);
                        return true;
                    }
                    // Status "2" closes the ticket; other status values leave the status
                    // unchanged.
                    if (statusVal.equals("2")) oneTicket.setStatus(MS_CLOSED);
                }
                if (oneRec.changeUser()){
                    //set the assigned user
                    oneTicket.setAssignedUser(userVal);
                    }
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a mail through the configured SMTP server, with the profile's header and footer text
     * around the body, and stores the sent copy as an "Out" message on the ticket its subject
     * names. Failures are only logged, so the caller cannot tell whether the mail went out.
     */
    public void sendMail(String email, String subject, String from, String text,
                         String profile, int status,String cc, String bcc,
                         String postedBy, ArrayList attachments) {
                try{
                    Profile pInfo = ProfileManager.getInstance().fetchProfile(profile);
                    //Add Header and Footer to the text message
                     text = getHeaderFooterText(pInfo, true) + text + getHeaderFooterText(pInfo, false);
                    String profileId = pInfo.getProfileId();

                    // SMTP authentication is requested only when an SMTP user name is configured.
                    JavaMailWrapper sm =   new JavaMailWrapper(MailJunctionConfig.getInstance().getSmtpServer(),
                            MailJunctionConfig.getInstance().getSmtpServerUser(),
                            MailJunctionConfig.getInstance().getSmtpServerPassword(),
                            (MailJunctionConfig.getInstance().getSmtpServerUser().length()>0));

                    LoggingFW.log( 20000, this, "Connecting to the email server" );
                    sm.setActualName(pInfo.getProfileDesc());
                    sm.setEmail(from);
                    sm.setSpamMarshallHeader(false);
                    // The sent message is kept as RFC 822 text, so the exact outgoing copy can be
                    // stored afterwards.
                    sm.setSaveRFCStringAfterMessageIsSent(true);
                    //Send the message
                    sm.sendMessage(email, cc, bcc, subject, text,false,attachments);

                    //Save the sent message as an outbound email of the ticket
                    String rawEmail = sm.getRfcStringAfterMessageIsSent();
                    if (rawEmail != null && rawEmail.length() > 0 ){
                        // Putting these lines before the existing header block makes them headers
                        // of the stored copy: X-MJSender records who posted the mail, and Date
                        // records when it was stored.
                        rawEmail = "X-MJSender: " + postedBy + "\r\n"   +
                                   "Date: " + (new MailDateFormat()).format(new Date()) +  "\r\n" +
                                   rawEmail;
                        // The stored copy goes through the incoming path with type "Out", so it is
                        // numbered, matched against rules and indexed like received mail.
                        saveMailProfile(rawEmail.getBytes(),rawEmail,profileId,"Out",status);
                        MessageStatusManager.getInstance().saveToDisk();
                    }

                    // The outbound counters are incremented after a successful send, even when no
                    // copy was stored.
                    AppStatus.getInstance().incOutboundEmails();
                    ReportDataManager.getInstance().incrementOutBoundEmail( profileId );
                }catch (VelroniaException e){
                    LoggingFW.log( 40000, this, e.getMessage(), e );
                }
        }

    /**
     * Returns the ticket's messages as a sorted array, or null when the profile id or ticket
     * number is not numeric.
     */
    public EmailMessage[] showMailDetailForATicket(String profile, String ticketNo, Hashtable attachedImages) {
                 int profileId;
                 try{
                     profileId  = Integer.parseInt(profile);
                     Integer.parseInt(ticketNo);
                 }catch(NumberFormatException ex){
                       LoggingFW.log( 40000, this, "Invalid value for trackId or Profile Id. " + ex.getMessage(), ex );
                       return null;
                 }
                 ArrayList messages = new ArrayList(5);
                 EmailMessage[] eMessages = new EmailMessage[1];
                 String trackingIdString = TGlob.padStringR(""+ticketNo, 9, '0');
                 StringBuffer fileName = new StringBuffer(30);
                 fileName.append(TGlob.padStringR(profile, 5, '0'));
                 fileName.append("_");
                 fileName.append(trackingIdString);

                 // The profile string is passed as given here, while the message readers below get
                 // the parsed id, e.g. "007" becomes "7".
                 File[] ticketFiles = getFileNamesForATicket(ticketNo, profile);
                 for (int ticketIndex = 0; ticketIndex<ticketFiles.length; ticketIndex++){
                        EmailMessage aMessage = extractFromMimeMessage(ticketFiles[ticketIndex].getName(), ""+profileId);
                        if (aMessage != null){
                              aMessage.setStatus(MessageStatusManager.getInstance().getStatusForATicket(ticketNo,""+profileId));
                              // The file name is passed without its last four characters;
                              // saveAttactmentsImageFile appends ".eml" when it builds image
                              // links.
                              aMessage.setFormattedText(saveAttactmentsImageFile(aMessage.getRawData(),ticketFiles[ticketIndex].getName().toString().substring(0,ticketFiles[ticketIndex].getName().length()-4),
                                                                                                aMessage.getFormattedText(),attachedImages));
                              messages.add(aMessage);
                        }
                 }
                 // The sort uses EmailMessage's natural order, and the reverse puts the list in
                 // the opposite order.
                 Collections.sort(messages);
                 Collections.reverse(messages);
                 // When the list is empty, toArray returns the one-slot array, and that slot is
                 // null.
                 return (EmailMessage[]) messages.toArray( eMessages );
    }


    /**
     * Moves every stored .eml file of every profile into its FileManager index. The flag enabling
     * file-manager mode is set and saved only after all files have been processed, so reads before
     * then still use the file system. Files that fail to add are logged and skipped, and the mode
     * is switched on anyway.
     */
    public void switchFromFileSystemToFileManager(){
        // Enumerate all the files in each profile folder
        // and add each file to the proper file manager.
        LoggingFW.log( 20000, this, "Starting to switch from FileSystem mode to File Manager mode");
        long startTime = System.currentTimeMillis();

         Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
            for (int i=0; i<profiles.length; i++){
                   String profileId = profiles[i].getProfileId();
                   String profilePath = getCompletePathWithProfile(profileId,"");
                   File pFile = new File(profilePath);

                   FilenameFilterAdapter filter = new FilenameFilterAdapter();
                   filter.acceptExtension(".eml");
                   File[] allFiles = pFile.listFiles(filter);

                   for (int j=0; j<allFiles.length; j++ ){

                      // The manager is chosen by the file's date prefix, as for files written in
                      // file-manager mode.
                      FileManager  fMgr = getAppropriateFileManager(profileId,allFiles[j].getName());
                      try{
                           fMgr.addFile(allFiles[j]);
                      } catch(IOException ex){
                            LoggingFW.log( 40000, this, "Unable to add file " + allFiles[j].getName() + ". " + ex.getMessage(), ex );
                      }
                   }
            }
          MailJunctionConfig.getInstance().setFileManagerEnabled(true);
         MailJunctionConfig.getInstance().saveConfig();


        LoggingFW.log( 20000, this, "Switch completed in " + (System.currentTimeMillis()-startTime) + " ms.");


    }


    /**
     * Stores one message and registers it. The file name is built from profile, ticket, date,
     * serial and type, then parsed back to get the ticket string. After saving, the ticket is
     * registered with the status manager, the rules are applied and the file is indexed, in that
     * order.
     */
    private String writeMessageToDisk(byte[] rawEmail, String messageType, int status, String profileNo,String messSubject, String dt, int ticketNo, int sequenceNo, String senderName) {
        String justTheFileName = MessageFileNameParser.createFileName(profileNo, ticketNo, dt, sequenceNo, messageType);

        MessageFileNameParser parser =  new MessageFileNameParser();
        parser.parse(justTheFileName);


        File msgFileObj = new File(getCompletePathWithProfile(profileNo, justTheFileName));
        // Returns null before any status, rule or index work when the bytes cannot be stored.
        if (!saveMessageToDisk(profileNo,justTheFileName,rawEmail)) return null;
        // The status entry must exist before applyRules, which looks the ticket up by number; the
        // profile id is passed without leading zeros.
        MessageStatusManager.getInstance().addANewMessage(parser.getTicketNoString(),status,System.currentTimeMillis(),messSubject,System.currentTimeMillis(),senderName,((Integer.parseInt(profileNo))+""));
        //Will apply the rules here and increment the counters
        applyRules(rawEmail,String.valueOf(Integer.parseInt(profileNo)),parser.getTicketNoString());

        // A failure to index the file is only logged; the message stays stored and the ticket
        // string is still returned.
        try{
            (new CreateIndex()).addFile(msgFileObj,((Integer.parseInt(profileNo))+""));
        }catch(Exception e){
            LoggingFW.log( 40000, this,
                "Unable to add a new file to index. Ticket no = " + parser.getTicketNoString() + ". " + e.getMessage(), e );

        }
        return parser.getTicketNoString();

    }


    /**
     * Accepts any name that contains the given text anywhere, not only as a prefix.
     */
    class EmailFileNameFilter implements FilenameFilter{

        String startName;

        EmailFileNameFilter(String startName){
                this.startName = startName;
        }

        public boolean accept(File dir, String name) {
                if (name==null) return false;
                return name.indexOf(startName) >= 0;
        }

    }

    /**
     * Accepts names that MessageFileNameParser can parse and whose ticket string equals ticketNo
     * exactly; names it cannot parse are rejected.
     */
    class TicketNoFilter implements FilenameFilter{

        String ticketNo ;

        TicketNoFilter(String ticketNo){
                this.ticketNo = ticketNo;
        }

        public boolean accept(File dir, String name) {
                if (name==null) return false;
                MessageFileNameParser parser = new MessageFileNameParser();
                if (parser.parse(name)){
                    return parser.getTicketNoString().equals(ticketNo);
                }
                return false;
        }

    }	

}
