package com.velronia.commons.util.logging.perfmon;

import com.velronia.commons.util.logging.PerformanceInfo;

/**
 * A row of the performance monitor: the record of a step's start, completed by the exit time of
 * its end, and the grid row that shows it.
 */
public class GridRowEntry extends PerformanceInfo {

	private int gridRow = -1;

	public GridRowEntry(PerformanceInfo aRecord) {
		super(aRecord.getSourceIP(), aRecord.getThreadName(), aRecord.getSerialNumber(), aRecord.getStackNumber(),
				aRecord.getEnterTime(), aRecord.getExitTime(), aRecord.getName(), "");
	}

	public void setExitTime(long exitTime) {
		super.setExitTime(exitTime);
	}

	/** Milliseconds from start to end, or -1 while either is unknown */
	public long getElapsedTime() {
		if (getEnterTime() < 0L || getExitTime() < 0L) {
			return -1L;
		}
		return getExitTime() - getEnterTime();
	}

	public int getGridRow() {
		return gridRow;
	}

	public void setGridRow(int gridRow) {
		this.gridRow = gridRow;
	}
}
