package com.velronia.mailjunction.domain;

/**
 * This class represents a Profile
 */
public class Profile {
    private String adminEmail = "";
    private boolean emailStatusNotification;
    private String footerFileName;
    private String headerFileName;
    private String hostName;
    private String profileDesc;
    private String profileId;
    private String pwd;
    private String senderMail;
    private String serverType;
    private String uid;

    public String getAdminEmail() {
		return adminEmail;
    }

    public boolean getEmailStatusNotification() {
        return(this.emailStatusNotification);
    }
    
    /**
     * Return File name having some text to append to the tail of the email
     * @return
     */
    public String getFooterFileName() {
        return footerFileName;
    }
    
    /**
     * Returns file name having some text to be prefixed to the email
     * @return Returns headerFileName.
     */
    public String getHeaderFileName() {
        return headerFileName;
    }
    
    public String getHostName() {
        return(this.hostName);
    }

    public String getProfileDesc() {
        return(this.profileDesc);
    }

    public String getProfileId() {
        return profileId;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSenderMail() {
        return senderMail;
    }

    public String getServerType() {
        return serverType;
    }

    public String getUid() {
        return uid;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public void setEmailStatusNotification(boolean emailStatusNotification) {
        this.emailStatusNotification = emailStatusNotification;
    }

    /**
     * Sets the fileName that contains some text to append to the tail of the email
     * @param footerFileName The footerFileName to set.
     */
    public void setFooterFileName(String footerFileName) {
        this.footerFileName = footerFileName;
    }

    
    /**
     * Sets the headerFileName that contains some text to prefix to the email
     * @param headerFileName The headerFileName to set.
     */
    public void setHeaderFileName(String headerFileName) {
        this.headerFileName = headerFileName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setProfileDesc(String profileDesc) {
        this.profileDesc = profileDesc;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSenderMail(String senderMail) {
        this.senderMail = senderMail;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
