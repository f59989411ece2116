package com.velronia.mailjunction.webapp;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.scheduler.ScheduledTaskManager;

/**
 * This is a singleton (every sense of the word) class
 */
public class AppStatus {
    private long appStartTime = System.currentTimeMillis();
    private long nextEmailCheck; // When is the next time the application wakes up and tried to check mail?

    /**
     * Created lazily on the first call to getInstance, and then shared by all later callers.
     */
    private static AppStatus singleton = null;

    private int totalInboundEmails = 0;
    private int totalOutboundEmails = 0;

    private AppStatus() {
        // The first check time is one wake-up interval after this object is created.
        resetNextEmailCheckTime();
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public static AppStatus getInstance() {
        if (singleton == null) {
            singleton = new AppStatus();
        }
        return singleton;
    }

    public long getNextEmailCheck() {
        return nextEmailCheck;
    }
    /**
     * Returns time remaining in the next check, in nicely formatted time span.
     */
    public String getNextEmailCheckSpan()
    {
    	// The difference becomes negative once the check time has passed without a reset.
    	return TGlob.formatTimeWithUnits(nextEmailCheck - System.currentTimeMillis());
    }

    public int getTotalInboundEmails() {
        return totalInboundEmails;
    }
    public int getTotalOutboundEmails() {
        return totalOutboundEmails;
    }

    public void incInboundEmails() { totalInboundEmails++; }
    public void incOutboundEmails() { totalOutboundEmails++; }

    /**
     * Sets the next email check to one scheduler wake-up interval from now.
     */
    public void resetNextEmailCheckTime() {
        // The interval is added to a millisecond clock, so it is taken to be in milliseconds.
        nextEmailCheck = System.currentTimeMillis() + ScheduledTaskManager.getInstance().getWakeUpInterval();
    }
}
