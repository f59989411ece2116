/*
 * Keeps one shared list of ScheduledTask objects and runs them all, either on demand or from a
 * background daemon thread that sleeps for the wake-up interval and then runs every registered
 * task. The first getInstance call creates the instance and starts that thread. Each background
 * pass records its start time, its duration and the longest duration seen so far, which the
 * getters expose. Tasks run in registration order, and an exception from one is logged without
 * stopping the rest.
 */
package com.velronia.commons.util.scheduler;

import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScheduledTaskManager {

	private long lastRanAt;
	private long maxRunOccurredAt;
	private long maxRunTime;
	private Vector scheduledTasks = new Vector(10); // elements are of type ScheduledTask
	private static ScheduledTaskManager instance = null;
	private long totalTimeForLastRun;
	/**
	 * Default is one minute in milliseconds: 1 * 60 * 1000 = 60000.
	 */
	private static int wakeUpInterval = 1 * 60 * 1000;

	private ScheduledTaskManager() {
		startWakeupThread();
	}

	public void forceRun() {
		runAllNow(false);
	}

	public static ScheduledTaskManager getInstance() {
		if (instance == null) {
			instance = new ScheduledTaskManager();
		}
		return instance;
	}

	public long getLastRanAt() {
		return lastRanAt;
	}

	public long getMaxRunOccurredAt() {
		return maxRunOccurredAt;
	}

	public long getMaxRunTime() {
		return maxRunTime;
	}

	public List getNamesOfScheduledTasks() {
		List answer = new ArrayList(scheduledTasks.size());
		for (int i=0; i<scheduledTasks.size(); i++) {
			ScheduledTask st = (ScheduledTask) scheduledTasks.get(i);
			answer.add(st.getScheduledTaskName());
		}
		return answer;
	}

	public long getTotalTimeForLastRun() {
		return totalTimeForLastRun;
	}

	public int getWakeUpInterval() {
		return wakeUpInterval;
	}

	public void register(ScheduledTask aTask) {
		this.scheduledTasks.add(aTask);
	}

	public void remove(ScheduledTask aTask) {
		this.scheduledTasks.remove(aTask);
	}

	/**
	 * Synchronized, so a background pass and a forceRun call cannot run tasks at the same time;
	 * null entries are skipped.
	 */
	public synchronized void runAllNow(boolean programTerminating) {
		for (int i=0; i<scheduledTasks.size(); i++) {
			try {
				ScheduledTask aTask = (ScheduledTask) scheduledTasks.get(i);
				if (aTask != null) {
					aTask.runScheduledTask(programTerminating);
					LoggingFW.log(10000, this, "Successfully ran a scheduled task for "+aTask.getScheduledTaskName());
				}
			} catch (Exception e) {
				LoggingFW.log(40000, this, "Error running scheduled task. "+e.getMessage(), e);
			}
		}
	}

	public static void setWakeupTime(int timeInMinutes) {
		// Converts minutes to milliseconds, e.g. 5 becomes 300000; the loop reads this static
		// field before each sleep, so the new value applies from the next sleep.
		wakeUpInterval = timeInMinutes * 60 * 1000;
	}

	// Background loop: runs all tasks every wake-up interval and records run timings
	private void startWakeupThread() {
		Runnable runnable = new Runnable() {
			public void run() {
				while (true) {
					// An interrupt only ends the sleep early; the pass still runs.
					try { Thread.sleep(wakeUpInterval); } catch (InterruptedException e) { }
					lastRanAt = System.currentTimeMillis();
					runAllNow(false);
					totalTimeForLastRun = System.currentTimeMillis() - lastRanAt;
					// maxRunTime starts at 0, so the first pass always sets it.
					if (totalTimeForLastRun > maxRunTime) {
						maxRunTime = totalTimeForLastRun;
						maxRunOccurredAt = lastRanAt;
					}
				}
			}
		};
		Thread th = new Thread(runnable);
		// A daemon thread does not keep the JVM running once other threads end.
		th.setDaemon(true);
		th.start();
	}

}
