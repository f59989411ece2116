/*
 * Keeps every reminder in one process-wide instance, created on the first getInstance call.
 * Construction loads the saved reminders through ReminderAdapter and then registers with
 * ScheduledTaskManager. Each scheduler callback starts a new thread that runs sendReminders, which
 * walks the shared list and emails each reminder that is waiting and due. The email body comes
 * from an HTML template filled with ticket details and links; after a successful send the reminder
 * is marked sent and the whole file is rewritten. Lookups by id or ticket number scan the same
 * list linearly, and addReminderHolder changes only memory until save runs.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.httpclient.HttpAgent;
import com.velronia.commons.net.mail.JavaMailWrapper;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.scheduler.ScheduledTask;
import com.velronia.commons.util.scheduler.ScheduledTaskManager;
import com.velronia.mailjunction.engine.MessageStatusManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This is the controller class for Reminder.
 */
public class ReminderManager implements ScheduledTask {

    /**
     * Local copy of the mail template; on first use it is downloaded and cached at this path.
     */
    private final String REMINDER_FILE = "config/ReminderTemplate.htm";
    /**
     * This same list is returned by getReminderHolders, so ReminderAdapter adds loaded reminders
     * straight into it. Vector makes each single call synchronized, but not a whole loop over the
     * list.
     */
    private List reminderHolders = new Vector(30);   // all reminders in the system
    private static ReminderManager singleton = null;

    private ReminderManager() {  // singleton -> no one else can instantiate
        // Loading finishes before registration, so the first scheduled run already sees the saved
        // reminders.
        ReminderAdapter adapter = new ReminderAdapter();
        adapter.readReminders(this);
        ScheduledTaskManager.getInstance().register(this);
    }

    public void addReminderHolder(ReminderHolder aHolder) {
        reminderHolders.add(aHolder);
    }


    /**
     * Adds the ticket's original message file to the attachments, if it exists.
     */
    private void attachOriginalFile(ReminderHolder aHolder, List attachments) {
        // With no ticket file name no attachment is added; a file that does not exist is skipped
        // too, and the email is still sent.
        if (aHolder.getTicketFile() == null || aHolder.getTicketFile().trim().length() == 0)
            return;
        // The stored file name is resolved to a full path per profile by MessagingEngine.
        String fileName = MessagingEngine.getInstance().getCompletePathWithProfile(aHolder.getProfileId(),aHolder.getTicketFile());
        File orgFile = new File(fileName);
        if (orgFile.exists())
            attachments.add(orgFile);
    }


    /**
     * Our constructor is private. The only we hand out instances of this class is using this static method/
     *
     * @return ReminderManger instance
     */
    public static ReminderManager getInstance() {
        if (singleton == null)
            singleton = new ReminderManager();
        return singleton;
    }

    /**
     * @return ReminderHolder having a given id
     */
    public ReminderHolder getReminder(int id) {
        // Returns the first reminder with a matching id, or null if there is none.
        ReminderHolder candidate = null;
        for (int i=0; i< reminderHolders.size(); i++) {
            candidate = (ReminderHolder) reminderHolders.get(i);
            if ( candidate.getId() == id )
                return candidate;
        }
        return null;
    }


    /**
     * @return how many reminder are pending for a given ticket
     */
    public int getReminderCount(String ticketNo) {
        // Counts every reminder with this ticket number, sent or waiting; a null or empty ticket
        // number gives 0.
        int answer = 0;
        if (ticketNo == null || ticketNo.length() == 0)
            return answer;
        ReminderHolder aHolder;
        for (int i=0; i< reminderHolders.size(); i++) {
            aHolder = (ReminderHolder) reminderHolders.get(i);
            if ( aHolder.getTicketNo() != null && aHolder.getTicketNo().equals(ticketNo) ) {
                answer++;
            }
        }
        return answer;
    }

    /**
     * Reads and returns the Remingder template. If it doesn't exist, tries to download it from the web site.
     */
    private String getReminderFileContents() throws VelroniaException {
        File rFile = new File(REMINDER_FILE);
        // Downloads the template only when the local file is missing and saves it, so later calls
        // read the local copy. A failure to read the local file is wrapped in VelroniaException.
        if (!rFile.exists()) {
            byte[] reminderText = HttpAgent.fetchUrlWithVerification("http://updates.example/mjUpdates/ReminderTemplate.htm");
            TGlob.saveBytesToFile(rFile,reminderText);
            return new String(reminderText);
        }
        try {
            return TGlob.getFileContents(rFile);
        } catch (IOException ex) {
            throw new VelroniaException(ex.getMessage(), ex);
        }
    }


    /**
     * @return all reminders
     */
    public List getReminderHolders() {
        return reminderHolders;
    }

    /**
     * @return a list of reminders for a specific ticket
     * @param ticketNo
     */
    public List getRemindersForOneTicket(String ticketNo) {
        // Returns null rather than an empty list, both for a blank ticket number and when nothing
        // matches, so callers must check for null.
        List answer = new ArrayList(5);
        if (ticketNo == null || ticketNo.length() == 0)
            return null;
        ReminderHolder aHolder;
        for (int i=0; i< reminderHolders.size(); i++) {
            aHolder = (ReminderHolder) reminderHolders.get(i);
            if ( aHolder.getTicketNo() != null && aHolder.getTicketNo().equals(ticketNo) ) {
                answer.add(aHolder);
            }
        }
        if (answer.size() == 0)
            return null;
        return answer;
    }

    public String getScheduledTaskName() {
        return "";
    }

    public void runScheduledTask(boolean programTerminating) {
        // Sending runs on a new thread, so slow SMTP work does not hold up the scheduler.
        // sendReminders is synchronized, so overlapping runs take turns.
        Runnable task = new Runnable() {
            public void run() {
                sendReminders();
            }
        };
        Thread t = new Thread(task);
        t.start();
    }

    /**
     * Saves all reminders for future use
     */
    public void save() {
        // Rewrites the whole file from the current list; reminders older than 30 days are left
        // out.
        ReminderAdapter adapter = new ReminderAdapter();
        adapter.saveReminders(this);
    }

    /**
     * Sends one reminder via email
     */
    private void sendOneReminder(ReminderHolder aHolder) {
        // Only waiting reminders that are due go further. Example: with notificationDate 1,000 and
        // now 2,000 the reminder is sent; with notificationDate 3,000 it waits for a later run.
        if (aHolder.getState() == ReminderHolder.ST_SENT)
            return;  // Already sent
        if (aHolder.getNotificationDate() > System.currentTimeMillis() )
            return;   // have not reached the date yet!

        // *** parepare e-mail message
        UserProfile userProfile = UserProfileManager.getInstance().fetchProfile(aHolder.getCreatedBy());
        if (userProfile != null) {
            String senderEmail, senderName;
            String subject = "Mail Junction Reminder";

            senderEmail = userProfile.getEmail();
            senderName = userProfile.getFullName();

            // The ticket may be missing; the subject keyword then becomes an empty string.
            StatusHolder statusHolder = MessageStatusManager.getInstance().getTicketInfoByNumber(aHolder.getTicketNo(), aHolder.getProfileId());

            // Build a link to the ticket
            String uidStr = TGlob.garber(userProfile.getUid());
            String ticketUrl = "http://" + userProfile.getEmailHost() + ":" +
                    MailJunctionConfig.getInstance().getWebServerPort() + "/MailJunction/FrontController?operation=rl&trackid=" +
                    aHolder.getTicketNo() + "&u=" + uidStr + "&p=" + aHolder.getProfileId();

            // Build a link to snooze this reminder
            String snoozeUrl = "http://" + userProfile.getEmailHost() + ":" +
            MailJunctionConfig.getInstance().getWebServerPort() + "/MailJunction/FrontController?operation=snooze&trackid=" +
            aHolder.getTicketNo() + "&u=" + uidStr + "&p=" + aHolder.getProfileId() + "&h=" + aHolder.getId();



            // Hashtable rejects null values, so the remarks and ticket number must not be null
            // here. getSubject returns "" rather than null.
            Hashtable keywords = new Hashtable(23);
            keywords.put("CreationDate", TGlob.formatDate(aHolder.getCreationDate()));
            keywords.put("CreatedBy", senderName);
            keywords.put("TicketNumber", aHolder.getTicketNo());
            keywords.put("Remarks", aHolder.getRemarks());
            keywords.put("TicketSubject", (statusHolder == null ? "" : statusHolder.getSubject()));
            keywords.put("ViewTicketLink", ticketUrl);
            keywords.put("SnoozeLink", snoozeUrl);


            String reminderFileContents;
            try {
                // The template is read again for each reminder. If that fails, the failure is
                // logged and the reminder stays waiting, so the next run tries again.
                reminderFileContents = getReminderFileContents();
            } catch (VelroniaException ex1) {
                LoggingFW.log(40000, this, "Unable to fetch the contents of reminder file. Cannot send reminder email. Message is " + ex1.getMessage());
                return;
            }
            // The keys above are substituted into the template, with "##" passed as the token
            // marker.
            String mailBody = TGlob.replaceToken(reminderFileContents, keywords, "##");

            JavaMailWrapper sm = new JavaMailWrapper(MailJunctionConfig.getInstance().getSmtpServer(),
                    MailJunctionConfig.getInstance().getSmtpServerUser(), MailJunctionConfig.getInstance().getSmtpServerPassword(),
                    ((MailJunctionConfig.getInstance().getSmtpServerUser().length() > 0)));
            sm.setActualName(senderName);
            sm.setEmail(senderEmail);

            try {

                ArrayList attachments = new ArrayList();
                attachOriginalFile(aHolder,attachments);

                sm.sendMessage(aHolder.getNotifyTo(), "", "", subject, mailBody, true, attachments);
                // The reminder is marked sent and saved only after sendMessage returns. A failed
                // send leaves it waiting, so it is retried on the next run. Each success rewrites
                // the whole file.
                aHolder.setState(ReminderHolder.ST_SENT);
                save();
            } catch (VelroniaException ex) {
                LoggingFW.log(40000, this, "Unable to send reminder email. " + ex.getMessage(), ex);
            }

        } else {
            // A reminder whose creator has no profile stays waiting and is logged again on every
            // run.
            LoggingFW.log(40000, this, "No user id found in the reminder. Cannot send message.");
            return;
        }
    }

    /**
     * This method reads the ReminderManger instance for reminders that are due.
     * If found, these reminders are sent via e-mail.
     */
    public synchronized void sendReminders() {
        ReminderHolder aHolder;
        // Holding the manager lock for the whole loop keeps two scheduler threads from mailing the
        // same reminder twice.
        for (int i=0; i< reminderHolders.size(); i++) {
            aHolder = (ReminderHolder) reminderHolders.get(i);
            sendOneReminder(aHolder);
        }
    }
}
