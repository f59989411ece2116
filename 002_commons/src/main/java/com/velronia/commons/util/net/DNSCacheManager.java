package com.velronia.commons.util.net;

import com.velronia.commons.contract.CacheContract;
import com.velronia.commons.util.CacheManager;
import com.velronia.commons.util.TGlob;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This class is NOT thread safe.
 *
 * All the records get saved in a Hashtable keyed off [DomainName]
 */

public class DNSCacheManager  implements CacheContract {
  /**
   * One record per domain, keyed by the domain string exactly as given, so "Example.com" and
   * "example.com" are separate entries and the A, TXT and MX data for a domain share one record.
   */
  private Hashtable records = new Hashtable (997);
  private String creationStack;
  private static DNSCacheManager instance = null;

  // ---------------------------------------------------------------------------
  private DNSCacheManager() {
    // Registration happens in the constructor, so the single instance is added to the CacheManager
    // as soon as getInstance first creates it.
    registerWithCacheManager();
  }

  // ---------------------------------------------------------------------------
  public void addACacheRecord(DNSCacheRecord aRecord) {
    // The key is toString(), which for DNSCacheRecord is its domain, so this replaces any record
    // already stored for that domain, including its MX list.
    records.put (aRecord.toString(), aRecord);
  }

  // ---------------------------------------------------------------------------
  public void addARecord(String domain, String ip) {
    // The record is created on first use. A later call overwrites only the A value and keeps the
    // MX and TXT data already stored.
    DNSCacheRecord aRecord = (DNSCacheRecord) records.get(domain);
    if (aRecord == null) {
      aRecord = new DNSCacheRecord(domain);
      aRecord.setA(ip);
      records.put(domain, aRecord);
    } else {
      aRecord.setA(ip);
    } // if
  } // addARecord

  // ---------------------------------------------------------------------------
  public void addMXRecord (String domain, String hostName) {
    // MX host names accumulate in arrival order. Adding the same host twice stores it twice.
    DNSCacheRecord aRecord = (DNSCacheRecord) records.get(domain);
    if (aRecord == null) {
      aRecord = new DNSCacheRecord(domain);
      aRecord.addMXRecord(hostName);
      records.put(domain, aRecord);
    } else {
      aRecord.addMXRecord(hostName);
    } // if
  } // addMXRecord

  // ---------------------------------------------------------------------------
  public void addTXTRecord (String domain, String txt) {
    // Only one TXT value is kept per domain, and a later call replaces it.
    DNSCacheRecord aRecord = (DNSCacheRecord) records.get(domain);
    if (aRecord == null) {
      aRecord = new DNSCacheRecord(domain);
      aRecord.setTXT(txt);
      records.put(domain, aRecord);
    } else {
      aRecord.setTXT(txt);
    } // if
  } // addTXTRecord

  // ---------------------------------------------------------------------------
  // @see com.velronia.commons.contract.CacheContract#clearCache()
  public boolean clearCache() {
    records.clear();
    records = new Hashtable(997);
    return true;
  }

  // ---------------------------------------------------------------------------
  public String getARecord(String domain) {
    // Null means either that the domain has no record or that its record has no A value.
    DNSCacheRecord aRecord = (DNSCacheRecord) records.get(domain);
    if (aRecord == null) {
      return null;
    }
    return aRecord.getA();
  } // getARecord

  // ---------------------------------------------------------------------------
  // @see com.velronia.commons.contract.CacheContract#getCacheName()
  public String getCacheName() {
    return "DNSCacheManager";
  }

  // ---------------------------------------------------------------------------
  // @see com.velronia.commons.contract.CacheContract#getCacheSize()
  public int getCacheSize() {
    return records.size();
  }

  // ---------------------------------------------------------------------------
  // @see com.velronia.commons.contract.CacheContract#getCreationStack()
  public String getCreationStack() {
    if (creationStack == null) {
      return "";
    }
    return creationStack;
  }

  // ---------------------------------------------------------------------------
  public static DNSCacheManager getInstance() {
    // Created on first call. The constructor also records the creation stack and registers with
    // the CacheManager.
    if (instance == null) {
      instance = new DNSCacheManager();
    }
    return instance;
  }

  // ---------------------------------------------------------------------------
  public ArrayList getMXRecords(String domain) {
    // Returns null both for an unknown domain and for a known domain with no MX hosts, because
    // getAllMx returns null for an empty list.
    DNSCacheRecord aRecord = (DNSCacheRecord) records.get(domain);
    if (aRecord == null) {
      return null;
    }
    return aRecord.getAllMx();
  } // getMXRecords

  // ---------------------------------------------------------------------------
  public String getTXTRecord(String domain) {
    DNSCacheRecord aRecord = (DNSCacheRecord) records.get(domain);
    if (aRecord == null) {
      return null;
    }
    return aRecord.getTXT();
  } // getTXTRecord

  // ---------------------------------------------------------------------------
  // @see com.velronia.commons.contract.CacheContract#isCacheClearable()
  public boolean isCacheClearable() {
    return true;
  }

  // ---------------------------------------------------------------------------
  public String printCachedData() {
    StringBuffer answer = new StringBuffer(32768);
    Enumeration allRecs  = records.elements();
    DNSCacheRecord oneRec;
    int totalA = 0;
    int totalMX = 0;
    while (allRecs.hasMoreElements()) {
      oneRec = (DNSCacheRecord) allRecs.nextElement();
      // Each domain prints as a block: A, then TXT, then one line per MX host. Continuation lines
      // are indented with spaces to the domain's length, and a missing A or TXT prints as "null".
      answer.append(oneRec.getDomain()).append(" - A   ==>").append(oneRec.getA()).append(TGlob.LINE_SEP);
      answer.append(TGlob.padString("", oneRec.getDomain().length(), ' ')).append(" - TXT  ==>").append(oneRec.getTXT()).append(TGlob.LINE_SEP);
      if (oneRec.getAllMx() != null) {
        for (int i = 0; i < oneRec.getAllMx().size(); i++) {
          answer.append(TGlob.padString("", oneRec.getDomain().length(), ' ')).append(" - MX   ==>").append(oneRec.getAllMx().get(i).toString()).append(TGlob.LINE_SEP);
        }
      } else {
        // This line has no separator of its own. The separator appended just below ends it.
        answer.append(TGlob.padString("", oneRec.getDomain().length(), ' ')).append(" - MX   ==> None");
      }
      answer.append(TGlob.LINE_SEP);
      if (oneRec.getAllMx() != null) {
        totalMX = totalMX + (oneRec.getAllMx().size());
      }
      // Counts domain entries, not A values, so a record holding only MX or TXT data still adds
      // one.
      totalA++;
    }
    answer.append(TGlob.LINE_SEP).append("---------------------------------------------------------").append(TGlob.LINE_SEP).append("Total A records are ").append(totalA).append(" and MX are ").append(totalMX);
    return answer.toString();
  }

  //---------------------------------------------------------------------------
  public String printCachedSize() {
    // Gives the same totals as printCachedData without building the listing.
    Enumeration allRecs  = records.elements();
    DNSCacheRecord oneRec;
    int totalA = 0;
    int totalMX = 0;
    while (allRecs.hasMoreElements()) {
      oneRec = (DNSCacheRecord) allRecs.nextElement();
      if (oneRec.getAllMx() != null) {
        totalMX = totalMX + (oneRec.getAllMx().size());
      }
      totalA++;
    }
    return "Total A records are " + totalA + " and MX are " + totalMX;
  }

  //---------------------------------------------------------------------------
  public void registerWithCacheManager() {
    // The stack at creation time is kept so that getCreationStack can show where the instance was
    // made.
    creationStack = TGlob.getStackTrace(new Throwable());
    CacheManager.getInstance().add(this);
  }

  //---------------------------------------------------------------------------
  public void removeFromCacheManager() {
    CacheManager.getInstance().remove(this);
  }

  //---------------------------------------------------------------------------
  // @see com.velronia.commons.contract.CacheContract#trimCache()
  public void trimCache() {
    // Trimming empties the whole cache. Nothing is partially evicted.
    clearCache();
  }
}
