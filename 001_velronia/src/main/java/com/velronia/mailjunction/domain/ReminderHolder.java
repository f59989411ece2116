/*
 * A value object for one reminder: its creator, creation and due times, recipient, profile and
 * ticket, remarks, id, sent state, whether to attach the original message, and the ticket file
 * name. ReminderAdapter fills it from XML and writes it back, ReminderManager moves its state from
 * ST_WAITING to ST_SENT after mailing, and compareTo orders reminders by creation time.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.TGlob;

/**
 * This class keeps track of reminders set for each message.
 */
public class ReminderHolder implements Comparable {

    /**
     * ReminderManager.sendOneReminder skips reminders in ST_SENT; ST_WAITING is the state that
     * still allows sending.
     */
    public static final int ST_SENT = 1;
    public static final int ST_WAITING = 0;

    private String createdBy;
    /**
     * Both dates are millisecond timestamps, compared directly with System.currentTimeMillis for
     * the 30-day window and the due check.
     */
    private long creationDate;
    private long notificationDate;
    private String notifyTo;
    private String profileId;
    private String ticketNo;
    private String remarks;
    /**
     * Matched by ReminderManager.getReminder, and carried as the h parameter of the snooze link.
     */
    private int id;  // used to uniquely id each reminder
    private int state;
    private boolean attachOriginal;
    private String ticketFile;



    /**
     * Sorts ascending by creation date. Example: creation dates 100 and 200 give -1, so the older
     * reminder comes first. Any object that is not a ReminderHolder compares as equal.
     */
    public int compareTo(Object o) {
        if (o instanceof ReminderHolder) {
            ReminderHolder comparee = (ReminderHolder) o;
            if (this.creationDate < comparee.creationDate)
                return -1;
            if (this.creationDate > comparee.creationDate)
                return +1;
            return 0;
        }
        return 0;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getCreationDate() {
        return creationDate;
    }

    /**
     * Formats through TGlob.formatDateOnly; getNotificationDateStr below does the same for the due
     * date.
     */
    public String getCreationDateStr() {
        return TGlob.formatDateOnly(creationDate);

    }

    public int getId() {
        return id;
    }

    public long getNotificationDate() {
        return notificationDate;
    }

    public String getNotificationDateStr() {
        return TGlob.formatDateOnly(notificationDate);
    }

    public String getNotifyTo() {
        return notifyTo;
    }

    public String getProfileId() {
        return profileId;
    }



    public String getRemarks() {
        return remarks;
    }

    public int getState() {
        return state;
    }


    public String getTicketFile() {
        return ticketFile;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public boolean isAttachOriginal() {
        return attachOriginal;
    }

    public void setAttachOriginal(boolean attachOriginal) {
        this.attachOriginal = attachOriginal;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }


    public void setId(int id) {
        this.id = id;
    }



    public void setNotificationDate(long notificationDate) {
        this.notificationDate = notificationDate;
    }

    public void setNotifyTo(String notifyTo) {
        this.notifyTo = notifyTo;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTicketFile(String ticketFile) {
        this.ticketFile = ticketFile;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

}
