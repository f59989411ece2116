/*
 * Holds one ticket's status record, stored as a pipe-separated line. The String constructor parses
 * that line through parseStoredData, and toString writes it back with the fields at the same
 * indexes. status is a set of MessagingEngine flag bits: getStatusString lists every flag that is
 * set, while getStatusStringForDropDown names only a single exact flag. Subject and sender name
 * are MIME-decoded when read, and compareTo puts the most recent activity first.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.mailjunction.engine.MessagingEngine;

import java.io.Serializable;

import javax.mail.internet.MimeUtility;

/**
 *  This class represents the status of the incoming
 *  and outgoing messages.  It is a value-object into which
 *  the data read from the file is stored.
 */
public class StatusHolder implements Comparable, Serializable, Cloneable   {


    protected String assignedUser;
    protected long closeDate;
    protected int countMail;
    protected long date;
    protected long openDate;
    protected String senderName;
    protected int status;
    protected String subject;
    protected String ticketNo;
    protected int tier;
    protected String user;

    public StatusHolder() {
    }

    /**
     * Throws InvalidInputException when there are fewer than 8 tokens or a numeric field fails to
     * parse.
     */
    public StatusHolder(String storedData) throws InvalidInputException {
        parseStoredData(storedData);
    }

    /**
     * assignedUser is not set here and stays null.
     */
    public StatusHolder(String ticketNo, int status, long date, String subject, int countMail, long openDate, long closeDate, String user, int tier, String senderName) {
        this.ticketNo = ticketNo;
        this.status = status;
        this.subject = subject;
        this.date = date;
        this.countMail = countMail;
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.user = user;
        this.tier = tier;
        this.senderName = senderName;
    }

    /**
     * A shallow copy through Object.clone; the fields are primitives or Strings, so the copy
     * shares nothing mutable. Because the class implements Cloneable, the exception branch does
     * not occur.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Implementation of <b>compareTo</b> in <b>Comparable</b> interface.
     *
     * See java.lang.Comparable for a full description
     */
    public int compareTo(Object o1) {
        // Sorts descending by date. Example: this.date = 200 and other.date = 100 give -1, so the
        // newer ticket comes first. A null argument or another type compares as equal.
        if (o1 == null)
            return 0;
        if (o1 instanceof StatusHolder) {
            StatusHolder other = (StatusHolder) o1;
            if (other.date > this.date)
                return +1;
            else if (other.date < this.date)
                return -1;
        }
        return 0;
    }



    public String getAssignedUser() {
        return assignedUser;
    }

    public String getAssignedUserFullName() {
        // Returns "None" both for a blank assignee and for a user id with no profile.
        if (assignedUser == null || assignedUser.trim().length() == 0)
            return "None";
        UserProfile candidate = UserProfileManager.getInstance().fetchProfile(assignedUser);
        if (candidate == null)
            return "None";
        return candidate.getFullName();
    }


    public long getCloseDate() {
        return closeDate;
    }




    public int getCountMail() {
        return countMail;
    }



    public long getDate() {
        return date;
    }

    public String getDateString() {
        return TGlob.formatDate(date);
    }

    public long getOpenDt() {
        return openDate;
    }

    /**
     * @return Returns the senderName.
     */
    public String getSenderName() {
        // Decodes a MIME encoded-word. When the text is not encoded, decodeWord throws, and the
        // raw value is returned.
        if (senderName == null || senderName.trim().length() == 0)
            return "";
        try {
            return MimeUtility.decodeWord(senderName);
        } catch (Exception ex) {
        }
        return senderName;
    }


    public int getStatus() {
        return status;
    }


    public String getStatusString() {
        StringBuffer finalStatus = new StringBuffer();
        // chkPrev records whether a name has been written yet, so every later name gets a comma
        // first. Flags are checked in a fixed order. Example: OPEN and BUG set give "Open,Bug",
        // and no flags give "".
        int chkPrev = 0;
        if ((status & MessagingEngine.MS_OPEN) == MessagingEngine.MS_OPEN) {
            chkPrev = 1;
            finalStatus.append("Open");
        }
        if ((status & MessagingEngine.MS_CLOSED) == MessagingEngine.MS_CLOSED) {
            if (chkPrev == 1) {
                finalStatus.append(",Close");
            } else {
                chkPrev = 1;
                finalStatus.append("Close");
            }
        }
        if ((status & MessagingEngine.MS_OUTGOING) == MessagingEngine.MS_OUTGOING) {
            if (chkPrev == 1) {
                finalStatus.append(",OutGoing");
            } else {
                chkPrev = 1;
                finalStatus.append("OutGoing");
            }
        }
        if ((status & MessagingEngine.MS_BUG) == MessagingEngine.MS_BUG) {
            if (chkPrev == 1) {
                finalStatus.append(",Bug");
            } else {
                chkPrev = 1;
                finalStatus.append("Bug");
            }
        }
        if ((status & MessagingEngine.MS_FEATURE_REQUEST) == MessagingEngine.MS_FEATURE_REQUEST) {
            if (chkPrev == 1) {
                finalStatus.append(",FeatureRequest");
            } else {
                chkPrev = 1;
                finalStatus.append("FeatureRequest");
            }
        }
        if ((status & MessagingEngine.MS_WAITING_FOR_REPLY) == MessagingEngine.MS_WAITING_FOR_REPLY) {
            if (chkPrev == 1) {
                finalStatus.append(",WaitingForReply");
            } else {
                chkPrev = 1;
                finalStatus.append("WaitingForReply");
            }
        }
        return finalStatus.toString();
    }

    public String getStatusStringForDropDown() {
        String answer = null;
        // Matches only when status equals exactly one constant. A combination of flags falls to
        // "Unknown" unless it equals one of the listed constants.
        switch (status) {
            case MessagingEngine.MS_OPEN :
                answer = "Open";
                break;

            case MessagingEngine.MS_CLOSED :
                answer = "Closed";
                break;

            case MessagingEngine.MS_WAITING_FOR_REPLY :
                answer = "Waiting for response";
                break;

            case MessagingEngine.MS_BUG :
                answer = "Bug";
                break;

            case MessagingEngine.MS_FEATURE_REQUEST :
                answer = "Feature request";
                break;

            case MessagingEngine.MS_OUTGOING :
                answer = "Outgoing message";
                break;

            default :
                answer = "Unknown";
        }
        return answer;
    }



    public String getSubject() {
        if (subject == null || subject.trim().length() == 0)
            return "";
        // Decoded the same way as getSenderName; the raw subject is returned when decoding fails.
        try {
            return MimeUtility.decodeWord(subject);
        } catch (Exception ex) {
        }
        return subject;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public int getTier() {
        return tier;
    }

    public String getUser() {
        return user;
    }

    /**
     * @param storedData is a pipe separated string with the following elements:
     * <li>Ticket no.
     * <li>Status(can be any combination of NEW, CLOSED, WAITING, BUG , OUTGOING, FEATURE_REQUEST)
     * <li>UNIX timestamp of latest/last activity/action on the ticket
     * <li>Latest e-mail subject.
     * <li>Number of emails associated with this ticket.
     * <li>UNIX timestamp when mail was created.
     * <li>UNIX timestamp when mail was closed.
     * <li>User currently associated with this e-mail.
     * <li>Tier = level of importance
     * <li>Sender name
     * <li>Assigned user (optional)
     *
     */
    private void parseStoredData(String storedData) throws InvalidInputException {
        // Token positions: 0 ticket, 1 status, 2 last-activity date, 3 subject, 4 mail count, 5
        // open date, 6 close date, 7 user, 8 tier, 9 sender name, 10 optional assigned user.
        TokenHolder tokens = new TokenHolder(storedData,"|");
        if (tokens.getTokenCount() < 8)
            throw new InvalidInputException("Number of tokens must at least be 8.");
        ticketNo = tokens.getTokenAt(0);
        // tier is set to 1 before parsing and then replaced by the value at index 8.
        tier=1;
        try {
            status = Integer.parseInt(tokens.getTokenAt(1));
            date = Long.parseLong(tokens.getTokenAt(2));


            countMail = Integer.parseInt(tokens.getTokenAt(4));
            openDate = Long.parseLong(tokens.getTokenAt(5));
            closeDate = Long.parseLong(tokens.getTokenAt(6));

            tier =  Integer.parseInt(tokens.getTokenAt(8));
        } catch (NumberFormatException ex) {
            // A NumberFormatException from any numeric field is turned into InvalidInputException,
            // so callers handle a single exception type.
            throw new InvalidInputException("The input string does not match required format. " + ex.getMessage());
        }


        subject = tokens.getTokenAt(3);
        user = tokens.getTokenAt(7);
        senderName = tokens.getTokenAt(9);
        // The assigned user is read only when there are more than 10 tokens; otherwise the field
        // keeps its current value, which is null on a new instance.
        if (tokens.getTokenCount() > 10) {
            assignedUser = tokens.getTokenAt(10);
        }
    }


    public void setAssignedUser(String assignedUser) {
        this.assignedUser = assignedUser;
    }


    public void setCloseDate(long closeDate) {
        this.closeDate = closeDate;
    }

    public void setCountMail(int countMail) {
        this.countMail = countMail;
    }


    /**
     * @param senderName The senderName to set.
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setStatus(int newStatus) {
        this.status = newStatus;
    }




    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setUser(String user) {
        this.user = user;
    }


    public String toString() {
        String modSubject;
        // Line breaks in the subject are replaced with spaces so the record stays on one line;
        // CRLF is replaced first so it becomes one space. Example: "a\r\nb" becomes "a b".
        if (subject.indexOf('\r') >= 0) {
            modSubject = TGlob.replaceStr(subject,"\r\n"," ");
            modSubject = TGlob.replaceStr(modSubject,"\r"," ");
        } else if (subject.indexOf('\n') >= 0) {
            modSubject = TGlob.replaceStr(subject,"\n"," ");
        } else {
            modSubject = subject;
        }
        // Fields are written at the indexes parseStoredData reads. A null assignedUser is written
        // as the text "null", which is read back as that string.
        return ticketNo + "|" + status + "|" + date + "|" + modSubject + "|" + countMail + "|" + openDate + "|" + closeDate + "|" + user + "|" + tier + "|" + senderName + "|" + assignedUser;
    }
}
