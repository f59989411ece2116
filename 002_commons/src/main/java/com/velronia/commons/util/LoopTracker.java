package com.velronia.commons.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tracks tokens by generated key and reports those that have not been removed within a given
 * number of milliseconds.
 */
public class LoopTracker {
	private static LoopTracker instance = null;
	private Hashtable trackers = new Hashtable(599);

	/**
	 * stackTrace stays null unless requested and is then reported as "None".
	 */
	class LoopTrackerTokenHolder {
		private String stackTrace;
		private long allocationTime;
		private String token;

	}
	
	/**
	 * Do not instantiate this object. Use getInstance() method to get a static, "singleton" object
	 * @see LoopTracker#getInstance()
	 */
	private LoopTracker() {
	}
	
	/**
	 * Adds a token to the stack and start tracking. When the process intends to "remove" the token from 	tracking,
	 * it should call the <i>removeToken()</i> method. If the proces has not "removed" this token within a certain
	 * period of time as specified in the <i>printStuckMembers()</i> method, it will be deemed as "stuck"
	 * @see removeToken()
	 * @see printStuckMembers() 
	 * @param token  The name of the token
	 * @param includeStackTrace  If TRUE, a stack trace is included
	 * @return  A unique ID that can be used to remove this token from tracking. 
	 */
	public String addToken(String token, boolean includeStackTrace) {
		// A null token is not tracked. The empty key returned matches no entry, because real keys
		// always contain "-".
		if (token == null) return "";

		LoopTrackerTokenHolder oneTracker = new LoopTrackerTokenHolder();

		if (includeStackTrace) {
			oneTracker.stackTrace = TGlob.getStackTrace(new Throwable());
		}
		
		oneTracker.token = token;
		oneTracker.allocationTime = System.currentTimeMillis();

		// The key is the allocation time plus a random suffix, for example "123456-42". If two
		// tokens get the same key, the later one replaces the earlier entry.
		String key = oneTracker.allocationTime + "-" + TGlob.getARandomInt(0, 100000);
		trackers.put(key, oneTracker);
		return key;
	}
	
	/**
	 * Singleton for this object
	 */
	public static LoopTracker getInstance() {
		if (instance == null) instance = new LoopTracker();
		return instance;
	}
	
	/**
	 * Returns a string containing a formatted list of processes that have been running for more than 60 seconds (1 minute).
	 */
	public String printStuckMember() {
		return printStuckMembers(60 * 1000);
	}
	

	/**
	 * Returns a string containing a formatted list of processes that have been running for more than <i>stuckForTime</i> 
	 * milliseconds or more.
	 */
	public String printStuckMembers(long stuckForTime) {
		StringBuffer buffer = new StringBuffer(1024);
		int stuckCount = 0;
		int totalEntries = 0;
		// Hashtable enumeration does not follow insertion order, so problem numbers follow the
		// table's internal order.
		Enumeration elements = trackers.elements();
		String NL = "\r\n";
		buffer.append("Displaying processes running for more than ").append(stuckForTime).append(" milliseconds").append(NL);
		buffer.append("-------------------------------------------------------------").append(NL);
		long currentTime = System.currentTimeMillis();
		while (  elements.hasMoreElements()) {
			totalEntries++;
			LoopTrackerTokenHolder oneTracker = (LoopTrackerTokenHolder) elements.nextElement();
			// Only entries strictly older than the threshold are reported. With stuckForTime 60000
			// and now 100000, an entry from 39999 is reported and one from 40000 is not.
			if ( oneTracker.allocationTime < (currentTime - stuckForTime)) {
				stuckCount++;
				buffer.append("------- Problem Number ").append(stuckCount).append(" -----------").append(NL);
				buffer.append("Token: ").append(oneTracker.token.toString()).append(NL);
				buffer.append("Allocation Time: ").append(TGlob.formatDate(oneTracker.allocationTime)).append(NL);
				buffer.append("Stack Trace: ").append((oneTracker.stackTrace == null ? "None" : oneTracker.stackTrace)).append(NL);
				buffer.append(NL);
			}
		}
		buffer.append(NL);
		buffer.append("--------------------------------------------");
		buffer.append(NL).append("Total entries      : ").append(totalEntries);
		buffer.append(NL).append("Total problem count: ").append(stuckCount);
		buffer.append(NL).append("Report Time: ").append(TGlob.formatDate(currentTime));
		
		return buffer.toString();
	}

	public void removeToken(String key) {
		if (key == null) return;
		trackers.remove(key);
	}
}
