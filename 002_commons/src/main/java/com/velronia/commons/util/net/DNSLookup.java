package com.velronia.commons.util.net;

import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Finds the mail servers of a domain: its MX records, ordered by preference, and the address of
 * each MX host. The look-ups go through the JDK's JNDI DNS provider to the DNS server the caller
 * names ("host" or "host:port"). With an empty name the provider chooses: the server that the
 * JNDI setting java.naming.provider.url names (e.g. dns://127.0.0.1:5353), else the system's own
 * resolvers. The answers are kept in the DNSCacheManager, so each domain and host is asked once.
 */
public class DNSLookup {

  private static DNSLookup instance = null;

  // ---------------------------------------------------------------------------
  private DNSLookup() {
  }

  // ---------------------------------------------------------------------------
  public static DNSLookup getInstance() {
    if (instance == null) {
      instance = new DNSLookup();
    }
    return instance;
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the address of the preferred mail server of the domain, or null when it has none.
   */
  public static String getIpFromMXRecord(String dnsServer, String domain) {
    ArrayList all = getAllIpFromMXRecord(dnsServer, domain);
    if (all.size() == 0) {
      return null;
    }
    return (String) all.get(0);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the addresses (Strings) of the domain's mail servers, the most preferred first. A
   * domain without MX records, or a failed look-up, gives an empty list; an MX host without an
   * address is left out.
   */
  public static synchronized ArrayList getAllIpFromMXRecord(String dnsServer, String domain) {
    ArrayList answer = new ArrayList();
    DNSCacheManager cache = DNSCacheManager.getInstance();
    DirContext context = null;
    try {
      ArrayList hosts = cache.getMXRecords(domain);
      if (hosts == null) {
        context = openContext(dnsServer);
        // Each value reads "preference host.", e.g. "10 mail.example.com."
        ArrayList mxValues = lookup(context, domain, "MX");
        Collections.sort(mxValues, new MXComparator());
        for (int i = 0; i < mxValues.size(); i++) {
          String host = ((String) mxValues.get(i)).trim();
          host = host.substring(host.indexOf(' ') + 1);
          if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
          }
          cache.addMXRecord(domain, host);
        }
        hosts = cache.getMXRecords(domain);
        if (hosts == null) {
          return answer;
        }
      }

      for (int i = 0; i < hosts.size(); i++) {
        String host = (String) hosts.get(i);
        String ip = cache.getARecord(host);
        if (ip == null) {
          if (context == null) {
            context = openContext(dnsServer);
          }
          ArrayList addresses = lookup(context, host, "A");
          if (addresses.size() > 0) {
            ip = (String) addresses.get(0);
            cache.addARecord(host, ip);
          }
        }
        if (ip != null) {
          answer.add(ip);
        }
      }
    } catch (NamingException ex) {
      LoggingFW.log(30000, "DNSLookup", "Unable to reach the DNS server " + dnsServer + ". " + ex.getMessage());
    } finally {
      if (context != null) {
        try {
          context.close();
        } catch (NamingException ex) {
          // Nothing is left to release
        }
      }
    }
    return answer;
  }

  // ---------------------------------------------------------------------------
  private static DirContext openContext(String dnsServer) throws NamingException {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
    if (dnsServer != null && dnsServer.trim().length() > 0) {
      env.put(Context.PROVIDER_URL, "dns://" + dnsServer.trim());
    }
    return new InitialDirContext(env);
  }

  // ---------------------------------------------------------------------------
  /**
   * Returns the values of one record type of the name; none when the name or the record is
   * unknown.
   */
  private static ArrayList lookup(DirContext context, String name, String type) {
    ArrayList values = new ArrayList();
    try {
      Attribute records = context.getAttributes(name, new String[] { type }).get(type);
      if (records != null) {
        NamingEnumeration all = records.getAll();
        while (all.hasMore()) {
          values.add(all.next().toString());
        }
      }
    } catch (NamingException ex) {
      LoggingFW.log(10000, "DNSLookup", "No " + type + " record for " + name + ". " + ex.getMessage());
    }
    return values;
  }
}
