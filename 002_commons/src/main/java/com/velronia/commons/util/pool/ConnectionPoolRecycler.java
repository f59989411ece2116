package com.velronia.commons.util.pool;

import com.velronia.commons.util.logging.LoggingFW;

import java.sql.SQLException;

/**
 * This is used by the connection pool and sets up a separate thread whose job
 * is to warm up the database connections on a regular interval - This has also
 * been implemented as a singleton
 *
 */
public class ConnectionPoolRecycler {
  /**
   * Read on every loop pass, so a change takes effect at the next sleep.
   */
  public static int SLEEP_INTERVAL = 1000 * 60 * 30; // 30 minutes
  private static ConnectionPoolRecycler instance = null;

  private ConnectionPoolRecycler() {
    /** Not to be used by outside this class */
  }


  public static ConnectionPoolRecycler getInstance() {
    if (instance == null) {
      instance = new ConnectionPoolRecycler();
    }
    return instance;
  }


  /**
   * Each call starts another thread. The first recycle runs one full interval after start, not
   * immediately.
   */
  public void startRecycling() {

    LoggingFW.log(20000, this,
      "Starting connection recycler. Will run every "
        + (SLEEP_INTERVAL / 1000) + " seconds");
    Runnable task = new Runnable() {
      public void run() {
        while (true) {
          try {
            Thread.sleep(SLEEP_INTERVAL);

            // get the instance of the connection pool
            // invoke recycle
            try {
              // Relies on the pool singleton having been created through the parameterized
              // getInstance.
              ConnectionPool.getInstance().recycle();
              LoggingFW.log(20000, this, "Recycling database connections");
            } catch (SQLException ex1) {
            	LoggingFW.log(40000, this, "Could not get connection in the recycler");
            }
          } catch (InterruptedException ex) {
          }
        }
      }
    };
    Thread recycler = new Thread(task);
    recycler.setDaemon(true);
    recycler.start();
  }

}
