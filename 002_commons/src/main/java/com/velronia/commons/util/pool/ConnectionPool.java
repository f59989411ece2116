package com.velronia.commons.util.pool;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class needs some work to be done. The synchronization does not work in
 * all cases. For example, if two threads run this class, one could add a new
 * connection to the hashtable while the other could be iterating through the
 * hashtable. Obviously, that is bad.
 */
public class ConnectionPool {
  /**
   * Maps each pooled Connection to Boolean.TRUE while handed out and Boolean.FALSE while free.
   */
  private Hashtable connections;
  /**
   * Latest ConTraceHolder per connection, read by the leak detector thread.
   */
  private Hashtable connTraces;

  private String dbURL;
  private String user;
  private String password;

  private int increment;
  private int activeCount = 0;
  /**
   * The detector acts only past twice this, so 30 minutes means a connection held over 60 minutes.
   */
  private static long leakTimeout = 1000 * 60 * 30; // 30 minutes
  public static ConnectionPool singleton = null;


  public ConnectionPool(String dbURL, String user, String password,
    String driverClassName, int initialConnections, int increment)
    throws SQLException, ClassNotFoundException {
    // Loads the driver class so DriverManager can find it for dbURL.
    Class.forName(driverClassName);
    this.dbURL = dbURL;
    this.user = user;
    this.password = password;
    this.increment = increment;
    connections = new Hashtable(51);
    connTraces = new Hashtable(51);

    // All initial connections open eagerly; any failure throws out of the constructor.
    for (int x = 0; x < initialConnections; x++) {
      connections.put(DriverManager.getConnection(dbURL, user, password),
          Boolean.FALSE); // empty
    }

    // Each pool instance starts its own detector thread.
    startLeakDetector();
  }


  public int getConnCount() {
    return connections.size();
  }


  public Connection getConnection(String parameters) throws SQLException {
    Connection con = null;
    int connNum = 0;
    Boolean b = null;

    Enumeration cons = connections.keys();
    synchronized (connections) {
      while (cons.hasMoreElements()) {
        connNum++;
        con = (Connection) cons.nextElement();
        b = (Boolean) connections.get(con);
        // Identity comparison works because only the Boolean.TRUE and Boolean.FALSE constants are
        // ever stored.
        if (b == Boolean.FALSE) {
          // b= false means not in use currently
          Statement stmt = null;
          try {
            stmt = con.createStatement();
            // Probe query; if it fails, a freshly opened connection is handed out in place of this
            // one.
            stmt.executeQuery("select 'hello world'");
            stmt.close();
          } catch (SQLException e) {
            if (stmt != null) {
              stmt.close();
            }
            // The broken connection leaves the pool and the new one takes its place.
            connections.remove(con);
            try { con.close(); } catch (SQLException ex) { }
            con = DriverManager.getConnection(dbURL, user, password);
            LoggingFW.log(30000, this,
              "Reestablishing database connection due to an error. Error: "
                + e.getMessage());
          }
          connections.put(con, Boolean.TRUE); // in use now
          // Records the caller's stack and time, so the detector can report where a held
          // connection was taken.
          connTraces.put(con, new ConTraceHolder(ConTraceHolder.GETTING_CONNECTION, parameters));
          activeCount++;
          return con;
        }
      }
    }

    // if you are here means, all connections are in use, add more connections
    // to the pool - do this outside of the synchronized block
    for (int i = 0; i < increment; i++) {
      connections.put(DriverManager.getConnection(dbURL, user, password),
        Boolean.FALSE); // Available
    }

    // Since we added a bunch more connections, re-do this method
    return getConnection(parameters);
  }


  public Connection getConnection() throws SQLException {
    return getConnection(null);
  }


  public int getInUseCount() {
    Iterator bools = connections.values().iterator();
    Boolean b = null;
    int count = 0;
    while (bools.hasNext()) {
      b = (Boolean) bools.next();
      if (b.booleanValue()) {
        count++;
      }
    }
    return count;
  }

  public static ConnectionPool getInstance(String dbURL, String user,
      String password, String driverClassName, int initialConnections,
      int increment) throws SQLException, ClassNotFoundException {
    // Created only on the first call; later calls return the same pool and ignore their arguments.
    if (singleton == null) {
      singleton = new ConnectionPool(dbURL, user, password, driverClassName,
          initialConnections, increment);
    }

    return singleton;
  }


  /**
   * Returns null until the parameterized getInstance has run.
   */
  public static ConnectionPool getInstance() {
    return singleton;
  }


  /**
   * This method starts a separate thread, which looks for connection leaks. If
   * connections are found to be in use for longer than twice the leak timeout,
   * they are logged and forcefully returned to the pool.
   */
  private void startLeakDetector() {
    Runnable task = new Runnable() {

      public void run() {
        while (true) {
          try {
            Thread.sleep(1000 * 60 * 2); // 2 minutes
          } catch (InterruptedException ex) {
          }

          Enumeration allCons = connTraces.keys();

          while (allCons.hasMoreElements()) {
            Connection dbConn = (Connection) allCons.nextElement();
            ConTraceHolder oneHolder = (ConTraceHolder) connTraces.get(dbConn);
            // Only connections handed out and not yet returned are checked.
            if (oneHolder.status == ConTraceHolder.RETURNING_CONNECTION) {
              // Ignore these. We want only those connections,
              // which have been obtained but not returned back.
              continue;
            }

            if (oneHolder.createTime < (System.currentTimeMillis() - (leakTimeout * 2))) {
              LoggingFW.log(40000, "LEAK_DETECTOR",
                "DB Connection leak encountered. Parameters = "
                  + (oneHolder.parameters == null ? "Not provided"
                      : oneHolder.parameters) + "\n\nStack trace = \n\n"
                  + oneHolder.stackTrace);

            }

            // Once forced back, the trace becomes RETURNING, so the next scan two minutes later
            // skips it.
            if (oneHolder.createTime < (System.currentTimeMillis() - (leakTimeout * 2))) {
              LoggingFW.log(30000, "LEAK_DETECTOR",
                "Forcefully returning a connection back to the pool.");
              returnConnection(dbConn);
            }
          }
        }
      }
    };
    Thread detector = new Thread(task);
    detector.setDaemon(true);
    detector.start();
  }


  /**
   * This method does nothing but run an innocuous query on each connection in
   * the pool that is not currently in use. If the query fails, a new
   * connection is opened and the error is logged.
   *
   * @throws SQLException
   */
  public void recycle() throws SQLException {
    Connection con = null;
    int connNum = 0;
    Boolean b = null;
    Enumeration cons = connections.keys();
    synchronized (connections) {
      while (cons.hasMoreElements()) {
        connNum++;
        con = (Connection) cons.nextElement();
        b = (Boolean) connections.get(con);
        if (b == Boolean.FALSE) {
          // b= false means not in use currently
          Statement stmt = null;
          try {
            stmt = con.createStatement();
            stmt.executeQuery("select 'hello world'");
            stmt.close();
          } catch (SQLException e) {
            if (stmt != null) {
              stmt.close();
            }
            connections.remove(con);
            try { con.close(); } catch (SQLException ex) { }
            con = DriverManager.getConnection(dbURL, user, password);
            connections.put(con, Boolean.FALSE);
            LoggingFW.log(30000, this,
              "Reestablishing database connection due to an error. Error: "
                + e.getMessage());
          }
        }
      }
    }
  }


  /**
   * Matching is by identity; a connection not in the pool leaves both maps unchanged but still
   * decrements activeCount.
   */
  public void returnConnection(Connection returned) {
    Connection con = null;
    Enumeration cons = connections.keys();
    while (cons.hasMoreElements()) {
      con = (Connection) cons.nextElement();
      if (con == returned) {
        // A RETURNING trace has no create time or stack and is skipped by the detector.
        connTraces.put(con, new ConTraceHolder(ConTraceHolder.RETURNING_CONNECTION));
        connections.put(con, Boolean.FALSE);
        break;
      }
    }

    synchronized (connections) {
      activeCount--;
    }
  }

  /**
   * An instance of this class is created every time a DB Connection is obtained
   * from or returned to the pool
   *
   */
  class ConTraceHolder {
    /**
     * parameters may be null; the leak report then prints "Not provided".
     */
    String parameters, stackTrace;
    long createTime;
    static final int RETURNING_CONNECTION = 2;
    static final int GETTING_CONNECTION = 1;

    // When a connection is returned then only status and parameters fields are set.
    // But when a connection is obtained, then stack trace and create time is set too
    // in addition to the status and parameters field
    int status;

    ConTraceHolder(int status) {
      this(status, null);
    }

    ConTraceHolder(int status, String parameters) {
      this.status = status;
      this.parameters = parameters;

      // Time and stack are captured only when a connection is taken, since only those can leak.
      if (status == GETTING_CONNECTION) {
        createTime = System.currentTimeMillis();
        Throwable strace = new Throwable();
        strace.fillInStackTrace();
        StringWriter sw = new StringWriter();
        strace.printStackTrace(new PrintWriter(sw));
        stackTrace = sw.toString();
      }
    }
  }
}
