package com.velronia.commons.util.net;

import java.util.ArrayList;

/**
 * This class is NOT thread safe.
 */

  public class DNSCacheRecord {
  private ArrayList mxRecords;
  private String a;
  private String txt;
  private String domain;

  // ---------------------------------------------------------------------------
  public DNSCacheRecord(String domain) {
    this.domain = domain;
    this.a = null;
    // The MX list always exists, so addMXRecord needs no null check. An empty list is reported as
    // null by getAllMx.
    this.mxRecords = new ArrayList(10);
  }

  // ---------------------------------------------------------------------------
  public void addMXRecord(String hostName) {
    mxRecords.add(hostName);
  }

  // ---------------------------------------------------------------------------
  public String getA() {
    return a;
  }

  // ---------------------------------------------------------------------------
  public ArrayList getAllMx() {
    // Returns null rather than an empty list, so callers must test for null before calling size().
    if (mxRecords.size() == 0) {
      return null;
    }
    return mxRecords;
  }

  // ---------------------------------------------------------------------------
  public String getDomain() {
    return domain;
  }

  // ---------------------------------------------------------------------------
  public String getTXT() {
    return txt;
  }

  // ---------------------------------------------------------------------------
  public void setA(String newA) {
    a = newA;
  }

  // ---------------------------------------------------------------------------
  public void setTXT(String newTXT) {
    txt = newTXT;
  }

  // ---------------------------------------------------------------------------
  public String toString() {
    // DNSCacheManager.addACacheRecord uses this value as the map key.
    return domain;
  }
}
