/*
 * Loads and stores per-profile admin report settings as XML in config/AdminReportSetting.xml,
 * exchanging AdminReportData records with AdminReportManager keyed by profile id. Reading treats
 * each element child of the root as one record and turns each count flag into true only when its
 * text is exactly "true". Saving builds a new document that has one Profile element for each
 * profile known to ProfileManager, followed by the Global record, and then overwrites the file.
 * Indentation comes from extraPadding whitespace nodes placed between the elements.
 */
package com.velronia.mailjunction.report;

import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;

import java.io.File;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdminReportAdapter extends ConfigurationAdapter {

  private static final String ADMIN_REPORT_SETTING_FILE_NAME = "config/AdminReportSetting.xml";

  /**
   * Returns false when the file is missing or can't be read, which makes the manager fill in
   * defaults. Otherwise it returns true.
   */
  public boolean readAdminSetting(AdminReportManager theManager) {

    // The relative path is resolved against the process working directory; a missing file returns
    // false so that the manager creates default records.
    File f = new File(ADMIN_REPORT_SETTING_FILE_NAME);
    // if doc is not available

    if ( !f.exists())
      return false;

    // otherwise

    try {
      // A false result from readConfigFile also makes the manager fall back to defaults.
      if (this.readConfigFile(ADMIN_REPORT_SETTING_FILE_NAME) == false)
        return false;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // The first child of the document is taken as the root element; the ELEMENT_NODE check below
    // skips the whitespace padding written between records.
    NodeList rNode = document.getChildNodes();      // Get root, which is AdminReportSetting

    for (int i = 0; i < rNode.item(0).getChildNodes().getLength(); i++) {
      Node currNode = rNode.item(0).getChildNodes().item(i);
      if (currNode.getNodeType() == Node.ELEMENT_NODE) {
        AdminReportData oneRec = new AdminReportData();

        // The element names read here must match those written by saveAdminSetting, including the
        // capital G in OutGoingCount.
        oneRec.setAdminEmail(getEmbeddedNodeValue(currNode, "AdminEmail"));

        // The comparison is case-sensitive, so "TRUE" or "yes" reads as false, as does an empty
        // value.
        if (this.getEmbeddedNodeValue(currNode, "CloseCount").equals("true"))
          oneRec.setShowClosedEmails(true);
        else
          oneRec.setShowClosedEmails(false);

        if (this.getEmbeddedNodeValue(currNode, "OpenCount").equals("true"))
          oneRec.setShowOpenEmails(true);
        else
          oneRec.setShowOpenEmails(false);

        if (this.getEmbeddedNodeValue(currNode, "IncomingCount").equals("true"))
          oneRec.setShowIncomingEmails(true);
        else
          oneRec.setShowIncomingEmails(false);

        if (this.getEmbeddedNodeValue(currNode, "OutGoingCount").equals("true"))
          oneRec.setShowOutgoingEmails(true);
        else
          oneRec.setShowOutgoingEmails(false);

        // Records are keyed by their ProfileId text, and the Global record comes back by the same
        // path under GLOBAL_ADMIN. If two records share an id, the later one replaces the earlier
        // one in the manager's table.
        theManager.addProfileAdminSetting(this.getEmbeddedNodeValue(currNode, "ProfileId"), oneRec);

      }
    }
    return true;
  }

  public boolean saveAdminSetting(AdminReportManager theManager) {

    // The document is rebuilt from scratch, so the saved file holds only what this method writes
    // and nothing carried over from the file that was read.
    document = createNewDocument();
    Node rootNode = document.createElement("AdminReportSetting");
    document.appendChild(rootNode);

    Node aProfile, profileId, adminEmail, openCount, closeCount, incomingCount, outgoingCount;

    Hashtable data = theManager.fetchAllAdminSettings();

    // The loop follows the profile list rather than the settings table, so table entries whose ids
    // match no current profile, other than Global, are not written.
    Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();

    for (int i = 0; i < prof.length; i++) {
      aProfile = document.createElement("Profile");
      profileId = document.createElement("ProfileId");
      adminEmail = document.createElement("AdminEmail");
      openCount = document.createElement("OpenCount");
      closeCount = document.createElement("CloseCount");
      incomingCount = document.createElement("IncomingCount");
      outgoingCount = document.createElement("OutGoingCount");

      // A profile with no entry in the settings table yet (added after the file was read) is
      // written with the defaults.
      AdminReportData oneRec = (AdminReportData) data.get(prof[i].getProfileId());
      if (oneRec == null) oneRec = new AdminReportData();

      // The padding levels follow the nesting: level 2 before each field, and level 1 before the
      // Profile closes and around each Profile under the root.
      aProfile.appendChild(extraPadding(2));
      aProfile.appendChild(profileId);
      profileId.appendChild(document.createTextNode(prof[i].getProfileId()));

      aProfile.appendChild(extraPadding(2));
      aProfile.appendChild(adminEmail);
      adminEmail.appendChild(document.createTextNode(oneRec.getAdminEmail()));

      aProfile.appendChild(extraPadding(2));
      aProfile.appendChild(openCount);
      // String.valueOf writes "true" or "false", which is exactly what the equals("true") test
      // accepts when the file is read back.
      openCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowOpenEmails())));

      aProfile.appendChild(extraPadding(2));
      aProfile.appendChild(closeCount);
      closeCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowClosedEmails())));

      aProfile.appendChild(extraPadding(2));
      aProfile.appendChild(incomingCount);
      incomingCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowIncomingEmails())));

      aProfile.appendChild(extraPadding(2));
      aProfile.appendChild(outgoingCount);
      outgoingCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowOutgoingEmails())));

      aProfile.appendChild(extraPadding(1));

      rootNode.appendChild(extraPadding(1));
      rootNode.appendChild(aProfile);
      rootNode.appendChild(extraPadding(1));
    }

    // The Global record is written after all profiles, outside the loop, so it is always the last
    // Profile element in the file.
    aProfile = document.createElement("Profile");
    profileId = document.createElement("ProfileId");
    adminEmail = document.createElement("AdminEmail");
    openCount = document.createElement("OpenCount");
    closeCount = document.createElement("CloseCount");
    incomingCount = document.createElement("IncomingCount");
    outgoingCount = document.createElement("OutGoingCount");

    // The Global record is always written, and it must exist in the table.
    AdminReportData oneRec = (AdminReportData) data.get(AdminReportManager.GLOBAL_ADMIN);

    aProfile.appendChild(extraPadding(2));
    aProfile.appendChild(profileId);
    profileId.appendChild(document.createTextNode(AdminReportManager.GLOBAL_ADMIN));

    aProfile.appendChild(extraPadding(2));
    aProfile.appendChild(adminEmail);
    adminEmail.appendChild(document.createTextNode(oneRec.getAdminEmail()));

    aProfile.appendChild(extraPadding(2));
    aProfile.appendChild(openCount);
    openCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowOpenEmails())));

    aProfile.appendChild(extraPadding(2));
    aProfile.appendChild(closeCount);
    closeCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowClosedEmails())));

    aProfile.appendChild(extraPadding(2));
    aProfile.appendChild(incomingCount);
    incomingCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowIncomingEmails())));

    aProfile.appendChild(extraPadding(2));
    aProfile.appendChild(outgoingCount);
    outgoingCount.appendChild(document.createTextNode(String.valueOf(oneRec.getShowOutgoingEmails())));

    aProfile.appendChild(extraPadding(1));
    rootNode.appendChild(aProfile);
    // Level 0 padding puts the closing root tag back at the left margin.
    rootNode.appendChild(extraPadding(0));

    saveDocument(ADMIN_REPORT_SETTING_FILE_NAME);

    return true;
  }
}
