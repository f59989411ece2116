package com.velronia.commons.util.net;

/**
 * Holds one MX entry with the host's resolved address. The no-argument constructor leaves priority
 * 0 and all strings null.
 */
public class MXRecord {
  private String domainName;
  private String hostName;
  private int priority;
  private String ip;

  // ---------------------------------------------------------------------------
  public MXRecord(int priority, String domainName, String hostName, String ip) {
    this.priority = priority;
    this.domainName = domainName;
    this.hostName = hostName;
    this.ip = ip;
  }

  // ---------------------------------------------------------------------------
  public MXRecord() {
  }

  // ---------------------------------------------------------------------------
  public String getDomainName() {
    return domainName;
  }

  // ---------------------------------------------------------------------------
  public String getHostName() {
    return hostName;
  }

  // ---------------------------------------------------------------------------
  public String getIp() {
    return ip;
  }

  // ---------------------------------------------------------------------------
  public int getPriority() {
    return priority;
  }

  // ---------------------------------------------------------------------------
  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  // ---------------------------------------------------------------------------
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  // ---------------------------------------------------------------------------
  public void setIp(String ip) {
    this.ip = ip;
  }

  // ---------------------------------------------------------------------------
  public void setPriority(int priority) {
    this.priority = priority;
  }

  // ---------------------------------------------------------------------------
  public String toString() {
    // Gives only the IP, or an empty string when none is set, so a list of these prints as
    // addresses.
    if (ip == null) {
      return "";
    }
    return ip;
  }
}
