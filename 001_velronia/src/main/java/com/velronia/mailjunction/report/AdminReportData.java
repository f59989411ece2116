package com.velronia.mailjunction.report;

//
//This data object is used by the AdminReportAdapter class to populate admin setting
//for each profile (including GLOBAL admin data for MJ), in AdminReportManager class.
//

public class AdminReportData {

  /**
   * Report options for one profile or for the Global record. Every flag starts off, both through
   * the initializers and through the constructor.
   */
  private boolean showClosedEmails;
  private boolean showIncomingEmails = false;
  private boolean showOpenEmails;
  private boolean showOutgoingEmails = false;
  /**
   * A new record carries an empty address, as does every default record the manager creates when
   * no settings file exists.
   */
  private String adminEmail;

  //
  // Constructor, no need to pass in args.
  //
  public AdminReportData() {

    showOpenEmails = false;
    showClosedEmails = false;
    adminEmail = "";
  }

  // ///////////////////////////////////////////////////////////////
  //
  // Getter methods
  //
  // ///////////////////////////////////////////////////////////////

  public String getAdminEmail() {
    return adminEmail;
  }

  public boolean getShowClosedEmails() {
    return showClosedEmails;
  }

  public boolean getShowIncomingEmails() {
    return showIncomingEmails;
  }

  public boolean getShowOpenEmails() {
    return showOpenEmails;
  }

  public boolean getShowOutgoingEmails() {
    return showOutgoingEmails;
  }

  // ///////////////////////////////////////////////////////////////
  //
  // Setter methods
  //
  // ///////////////////////////////////////////////////////////////

  public void setAdminEmail(String adminEmail) {
    this.adminEmail = adminEmail;
  }

  public void setShowClosedEmails(boolean showClosedEmails) {
    this.showClosedEmails = showClosedEmails;
  }

  public void setShowIncomingEmails(boolean showIncomingEmails) {
    this.showIncomingEmails = showIncomingEmails;
  }

  public void setShowOpenEmails(boolean showOpenEmails) {
    this.showOpenEmails = showOpenEmails;
  }

  public void setShowOutgoingEmails(boolean showOutgoingEmails) {
    this.showOutgoingEmails = showOutgoingEmails;
  }

}
