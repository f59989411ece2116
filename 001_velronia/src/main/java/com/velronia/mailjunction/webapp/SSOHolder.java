/*
 * Per-session record kept by SingleSignOnEnforcer: creation time, session ID, user name and IP
 * address, and a flag set when a later login with the same name kicks this session out.
 */
package com.velronia.mailjunction.webapp;

public class SSOHolder
{
    private long creationTime;
    private String ipAddress;
    private String sessionID;
    private String userName;
    private boolean duplicate = false;
    private boolean kickOut = false;

    public SSOHolder()
    {
        creationTime = System.currentTimeMillis();
        // Starts empty rather than null, so searchHolderByUsername can compare names before login.
        userName = "";
        ipAddress = "";
    }

    public long getCreationTime() { return creationTime; }
    public String getIpAddress() { return ipAddress; }
    public String getSessionID() {  return sessionID; }
    public String getUserName() { return userName; }
    public boolean isDuplicate() { return duplicate; }
    public boolean isKickOut() { return kickOut; }

    public void setDuplicate(boolean v) { duplicate = v; }
    public void setIpAddress(String ip) { ipAddress = ip; }
    public void setKickOut(boolean v) { kickOut = v; }
    public void setSessionID(String sessionID) {  this.sessionID = sessionID;  }
    public void setUserName(String uname) { userName = uname; }
}
