/*
 * Names how a station is scheduled, decoding codes by ordinal.
 */
package com.evreto.controllers.oasis.types;

public enum Schedule {
	MANUAL,
	CYCLIC,
	RUNLIST,
	AFTER_STATION;

	public static Schedule toSchedule(int value) {
		// Only 1 to 3 index values(), so 2 gives RUNLIST while 0, negatives and 4 or more give
		// MANUAL.
		return value > 0 && value < Schedule.values().length ? Schedule.values()[value] : MANUAL;
	}

	public boolean isRunlist() {
		return equals(Schedule.RUNLIST);
	}

	public boolean isManual() {
		return equals(Schedule.MANUAL);
	}

	public boolean isCyclic() {
		return equals(Schedule.CYCLIC);
	}

	public boolean isAfterStation() {
		return equals(Schedule.AFTER_STATION);
	}
}
