package com.velronia.mailjunction.report;

import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;

import java.util.Hashtable;

//
//
//Manager object for admin setting. Each profile/admin specific setting
//is in AdminReportData object. The manager itself has its own settings, 
//called Global.
//
//Data object AdminReportData is populated by AdminReportAdapter class.
//

public class AdminReportManager {

  /**
   * Key of the manager-wide record. It shares the table with profile ids, so a profile with this
   * id would overwrite it.
   */
  public final static String GLOBAL_ADMIN = "Global";
  private static AdminReportManager arm;

  private Hashtable adminData;

  // Private constructor since it is a singleton
  private AdminReportManager() {

    adminData = new Hashtable();

    Profile[] prof = ProfileManager.getInstance().fetchAllProfiles();

    // Create object and read admin info from file
    AdminReportAdapter da = new AdminReportAdapter();

    // If nothing found in file, use defaults

    if (da.readAdminSetting(this) == false) {

      // Defaults are created only when no file exists or it can't be read. With a file, profiles
      // absent from it have no entry, and getAdminDataForAProfile returns null for them.
      for (int i = 0; i < prof.length; i++) {
        adminData.put(prof[i].getProfileId(), new AdminReportData());
      }
      adminData.put(GLOBAL_ADMIN, new AdminReportData());
    }
  }

  public void addProfileAdminSetting(String profileId, AdminReportData ob) {

    adminData.put(profileId, ob);
  }

  /**
   * Returns the live table, so changes go straight into the manager.
   */
  public Hashtable fetchAllAdminSettings() {
    return adminData;
  }

  public AdminReportData getAdminDataForAProfile(String profileId) {
    return (AdminReportData) adminData.get(profileId);
  }

  public static AdminReportManager getInstance() {
    if (arm == null)
      arm = new AdminReportManager();

    return arm;
  }

  public boolean saveSettings() {
    AdminReportAdapter da = new AdminReportAdapter();
    da.saveAdminSetting(this);

    return true;
  }

  public void setAdminDataForAProfile(String profileId, AdminReportData ob) {

    adminData.put(profileId, ob);
  }

}
