package com.velronia.commons.util.scheduler;

/**
 * A piece of work that ScheduledTaskManager runs at each wake-up.
 */
public interface ScheduledTask {
	String getScheduledTaskName();

	/**
	 * @param programTerminating true on the last run, when the program is shutting down
	 */
	void runScheduledTask(boolean programTerminating);
}
