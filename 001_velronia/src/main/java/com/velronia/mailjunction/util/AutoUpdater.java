package com.velronia.mailjunction.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.scheduler.ScheduledTask;
import com.velronia.commons.util.scheduler.ScheduledTaskManager;

import java.util.Date;

/**
 * Registers with the scheduler on construction, so creating an instance is enough to schedule it.
 */
public class AutoUpdater implements ScheduledTask {

	public AutoUpdater() {
		ScheduledTaskManager.getInstance().register(this);
	}

	private void downloadUpdates() {
		// Skips while a download is running, so repeated scheduler calls inside the window start
		// only one download thread.
		if ( AutoUpdateStatus.getInstance().getStatus() == AutoUpdateStatus.DOWNLOADING ) {
			// Don't run this more than once
			return;
		}

		Runnable task = new Runnable() {
			public void run() {
				try {
					// There is at least one component that needs to be downloaded.
					// Get the updates.
					VersionManager vMan = new VersionManager();

					LoggingFW.log(20000, this, "Downloading new files"); //$NON-NLS-1$
					vMan.isUpdateRequired(null);
					vMan.downloadRequiredResourcesST(AutoUpdateStatus.getInstance(), false);

					// Once download is complete, re-start the server
					LoggingFW.log(20000, this, "Restarting rules engine after update"); //$NON-NLS-1$
					// Reached only if the download throws nothing; on failure the error is logged
					// and the process keeps running.
					restartServer();
				} catch (Exception e) {
					LoggingFW.log(40000, this, e.getMessage(), e);
				}
			}
		};
		new Thread(task).start();
	}

	/* (non-Javadoc)
	 * @see com.velronia.commons.util.scheduler.ScheduledTask#getScheduledTaskName()
	 */
	public String getScheduledTaskName() {
		return "Auto update process";
	}

	/**
	 * Flags the engine as restarting and exits the process on a separate thread.
	 */
	private void restartServer() {
		Runnable task = new Runnable() {
			public void run() {
				System.exit(0);
			}
		};
		// Flags are set before System.exit runs on its own thread, so they are in place during
		// shutdown.
		EngineStarter.restarting			= true;
		EngineStarter.shutdownInProgress	= true;
		EngineStarter.requestIP				= "Auto Udpate";
		new Thread(task).start();

	}

	/* (non-Javadoc)
	 * @see com.velronia.commons.util.scheduler.ScheduledTask#runScheduledTask(boolean)
	 */
	public void runScheduledTask(boolean programTerminating) {
		// Updates are only checked between 00:00 and 00:15, when the server's auto update is on
		Date dt = new Date();
		// Checks only from 00:00 through 00:15 local time; how often that window is hit depends on
		// the scheduler's interval.
		if ( MailJunctionConfig.getInstance().getAutoUpdate() && (dt.getHours() == 0) && (dt.getMinutes() >= 0 ) && (dt.getMinutes() <= 15 ) ) {
			VersionManager verMgr = new VersionManager();
			if ( verMgr.isUpdateRequired(null) ) {
				downloadUpdates();
			}
		}
	}

}
