/*
 * Loops forever, waking every ten minutes to call runAllNow(false) on the given task manager.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.scheduler.ScheduledTaskManager;

class ScheduledTaskRunner implements Runnable {

  private final ScheduledTaskManager taskManager;

  ScheduledTaskRunner(ScheduledTaskManager taskManager) {
    this.taskManager = taskManager;
  }
  
  public void run() {
    while (true) {
      try {
        // An interrupt only ends this wait early; the loop never exits.
        Thread.sleep(600000);
      } catch (InterruptedException ex) {
        //Ignore
      }
      
    	taskManager.runAllNow(false);
    }
  }
}
