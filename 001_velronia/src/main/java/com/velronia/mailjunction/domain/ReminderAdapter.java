/*
 * Loads and stores reminders as XML in config/Reminders.xml, using the DOM helpers it inherits
 * from ConfigurationAdapter. readReminders parses each element child of the "reminders" node into
 * a ReminderHolder through readOneReminder. It adds only reminders created within the last 30 days
 * to the manager's list. saveReminders replaces the inherited `document` with a fresh tree and
 * writes each recent reminder through saveOneReminder, so saveOneReminder must only run after that
 * replacement. Whitespace nodes from extraPadding are placed between elements to indent the file,
 * and the reader skips them.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReminderAdapter extends ConfigurationAdapter {

    /**
     * Relative path, resolved against the working directory; the existence check, the read and the
     * save all use it, so they always refer to the same file.
     */
    private static final String REMINDER_FILE_NAME = "config/Reminders.xml";

    /**
     * Reads single instance of Reminder (those stored in Reminders.xml file)
     */
    private void readOneReminder(ReminderHolder target, Node aNode) {
        // Each field is looked up by element name, so the order of children in the file does not
        // matter on read.
        target.setCreatedBy(getEmbeddedNodeValue(aNode,"createdBy"));
        try {
            // Both dates are reset to 0 if either one fails to parse, even when creationDate was
            // read. A creation date of 0 falls outside the 30-day window in readReminders, so such
            // a reminder is dropped on load.
            target.setCreationDate(Long.parseLong(getEmbeddedNodeValue(aNode,"creationDate")));
            target.setNotificationDate(Long.parseLong(getEmbeddedNodeValue(aNode,"notificationDate")));
        } catch (NumberFormatException e) {
            target.setCreationDate(0L);
            target.setNotificationDate(0L);
        }

        target.setNotifyTo(getEmbeddedNodeValue(aNode,"notifyTo"));
        target.setProfileId(getEmbeddedNodeValue(aNode,"profileId"));
        target.setRemarks(getEmbeddedNodeValue(aNode,"remarks"));
        target.setTicketNo(getEmbeddedNodeValue(aNode,"ticketNo"));
        // Any text other than exactly "false" (for example "False" or "no") yields true.
        target.setAttachOriginal(!getEmbeddedNodeValue(aNode,"attachOriginal").equals("false"));
        target.setState(getEmbeddedNodeValueInt(aNode,"state",ReminderHolder.ST_WAITING));
        target.setTicketFile(getEmbeddedNodeValue(aNode,"ticketFileName"));
        // The sequence generator is called for the argument on every read, even when the file
        // already holds an id, because Java evaluates arguments before getEmbeddedNodeValueInt
        // runs.
        target.setId(getEmbeddedNodeValueInt(aNode,"id",SequenceGenerator.getInstance().nextNumber("ReminderKey")));
    }

    /**
     * Reads Reminders.xml file and build ReminderManager object
     */
    public void readReminders(ReminderManager target) {
        Node candidateNode;
        File reminderFile = new File(REMINDER_FILE_NAME);
        // Without a file, nothing is loaded and the manager's list stays as it was.
        if (!reminderFile.exists())
            return;
        if (readConfigFile(REMINDER_FILE_NAME)) {
            candidateNode = goDeepAndGetElementNode("reminders",5);
            // If no "reminders" element is found, nothing is loaded.
            if (candidateNode != null) {
                NodeList reminderNodes = candidateNode.getChildNodes();
                for (int i = 0; i < reminderNodes.getLength(); i++) {
                    candidateNode = reminderNodes.item(i);
                    // Text nodes, such as the padding written by saveReminders, are skipped so
                    // that only real reminder elements are parsed.
                    if (candidateNode.getNodeType() == Node.ELEMENT_NODE) {
                        ReminderHolder oneHolder = new ReminderHolder();
                        readOneReminder(oneHolder,candidateNode);
                        // Reminders are kept only if created strictly after now minus 30 days.
                        // Example: with now = 3,000,000,000 ms the cutoff is 408,000,000, so a
                        // creationDate of 0 from a parse failure is dropped.
                        if (oneHolder.getCreationDate() > System.currentTimeMillis() - 2592000000L )  // 30 days
                            target.getReminderHolders().add(oneHolder);
                    }
                }
            }
        }
    }

    /**
     * Saves one instance of reminder
     */
    private void saveOneReminder(ReminderHolder source, Node parentNode) {
        // Writes eleven child elements, each preceded by three-level padding, and closes with
        // two-level padding. The element names must match the ones readOneReminder looks up.
        Node aNode = document.createElement("createdBy");
        aNode.appendChild(document.createTextNode(source.getCreatedBy()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("creationDate");
        aNode.appendChild(document.createTextNode("" + source.getCreationDate()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("notificationDate");
        aNode.appendChild(document.createTextNode("" + source.getNotificationDate()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("attachOriginal");
        aNode.appendChild(document.createTextNode("" + source.isAttachOriginal()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("notifyTo");
        aNode.appendChild(document.createTextNode(source.getNotifyTo()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("profileId");
        aNode.appendChild(document.createTextNode(source.getProfileId()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("id");
        aNode.appendChild(document.createTextNode("" + source.getId()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("remarks");
        // Remarks go into a CDATA section, so free text is kept literally in the file instead of
        // being escaped.
        aNode.appendChild(document.createCDATASection(source.getRemarks()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("ticketNo");
        aNode.appendChild(document.createTextNode(source.getTicketNo()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("state");
        aNode.appendChild(document.createTextNode("" + source.getState()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        aNode = document.createElement("ticketFileName");
        // String concatenation writes a null ticket file as the text "null", and that text is read
        // back as the file name.
        aNode.appendChild(document.createTextNode("" + source.getTicketFile()));
        parentNode.appendChild(extraPadding(3));
        parentNode.appendChild(aNode);

        parentNode.appendChild(extraPadding(2));
    }

    /**
     * Writes all reminders younger than 30 days to Reminders.xml
     */
    public boolean saveReminders(ReminderManager rManager) {

        boolean retVal=true;
        LoggingFW.log(10000, this, "About to a save a Reminders. File name is " + REMINDER_FILE_NAME);
        // Replaces the inherited document, which saveOneReminder writes into, so no content from
        // an earlier read survives the save.
        document = createNewDocument();

        /* Create file root */
        Node rootNode = document.createElement("MailJunctionReminders");
        document.appendChild(rootNode);
        Node aNode = document.createElement("reminders");

        List allHolders = rManager.getReminderHolders();
        for (int i = 0; i < allHolders.size(); i++) {
            ReminderHolder oneHolder = (ReminderHolder) allHolders.get(i);
            // Uses >= where readReminders uses >. Reminders older than 30 days are left out here
            // and so drop out of the file.
            if (oneHolder.getCreationDate() >= System.currentTimeMillis() - 2592000000L ) {   // 30 days = age of Reminders
                Node tNode = document.createElement("reminder");
                saveOneReminder(oneHolder,tNode);
                aNode.appendChild(extraPadding(2));
                aNode.appendChild(tNode);
                // The shorter padding is chosen by list position, so it is only used when the last
                // list entry is itself written.
                aNode.appendChild(extraPadding( (i == allHolders.size()-1 ? 1 : 2)) );   // less padding after the last reminder
            }
        }
        rootNode.appendChild(extraPadding(1));
        rootNode.appendChild(aNode);
        rootNode.appendChild(extraPadding(0));

        // Save file
        saveDocument(REMINDER_FILE_NAME);
        return retVal;
    }
}
