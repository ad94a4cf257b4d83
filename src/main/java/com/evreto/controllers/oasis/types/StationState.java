/*
 * Station states coded 0 to 25 in declaration order; fromIDD maps any other code to FINISHED, and
 * the either helpers test membership by value or by code.
 */
package com.evreto.controllers.oasis.types;

public enum StationState {
	FINISHED, 			// :0
	WAIT_MV, 			// :1
	IRR_NO_FERT, // :2
	FERT, 					// :3
	WB, 							// :4
	WA, 							// :5
	WAIT_FERT, 			// :6
	BETWEEN, // :7
	WAIT, // :8
	HIGH_FLOW, // :9
	LOW_FLOW, // :10
	NO_FERT, // :11
	RESET, // :12
	AFTER, // :13
	SUSPEND_FLUSH, // :14
	FROZEN, // :15
	SUSPEND_PRESSURE, // :16
	WATER_BURST, // :17
	FERT_BURST, // :18
	ALONE,
	ALONE_FERT,
	ALONE_WB,
	ALONE_WA,
	LOWBATT,
	DISABLED,
	NO_PULSES;

	/**
	 * Code 26 or -1 both give FINISHED, the same as code 0.
	 */
	public static StationState fromIDD(int state) {
		switch (state) {
		case 0:
			return StationState.FINISHED;
		case 1:
			return StationState.WAIT_MV;
		case 2:
			return StationState.IRR_NO_FERT;
		case 3:
			return StationState.FERT;
		case 4:
			return StationState.WB;
		case 5:
			return StationState.WA;
		case 6:
			return StationState.WAIT_FERT;
		case 7:
			return StationState.BETWEEN;
		case 8:
			return StationState.WAIT;
		case 9:
			return StationState.HIGH_FLOW;
		case 10:
			return StationState.LOW_FLOW;
		case 11:
			return StationState.NO_FERT;
		case 12:
			return StationState.RESET;
		case 13:
			return StationState.AFTER;
		case 14:
			return StationState.SUSPEND_FLUSH;
		case 15:
			return StationState.FROZEN;
		case 16:
			return StationState.SUSPEND_PRESSURE;
		case 17:
			return StationState.WATER_BURST;
		case 18:
			return StationState.FERT_BURST;
		case 19:
			return StationState.ALONE;
		case 20:
			return StationState.ALONE_FERT;
		case 21:
			return StationState.ALONE_WB;
		case 22:
			return StationState.ALONE_WA;
		case 23:
			return StationState.LOWBATT;
		case 24:
			return StationState.DISABLED;
		case 25:
			return StationState.NO_PULSES;
		default:
			return StationState.FINISHED;
		}
	}

	public boolean isIrrigating() {
		// True for thirteen states, including WAIT_MV, WAIT_FERT, SUSPEND_FLUSH, SUSPEND_PRESSURE,
		// FROZEN and all four ALONE variants; false for FINISHED, BETWEEN, WAIT, HIGH_FLOW,
		// LOW_FLOW, NO_FERT, RESET, AFTER, both BURST states, LOWBATT, DISABLED and NO_PULSES.
		switch (this) {
		case WAIT_MV:
		case IRR_NO_FERT:
		case FERT:
		case WB:
		case WAIT_FERT:
		case SUSPEND_FLUSH:
		case SUSPEND_PRESSURE:
		case FROZEN:
		case ALONE:
		case ALONE_FERT:
		case ALONE_WB:
		case ALONE_WA:
		case WA:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Matches against any listed state; with no arguments the result is false.
	 */
	public boolean either(StationState... states) {
		for (StationState state : states) {
			if (equals(state)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each code is decoded first, so an unknown code such as 99 matches FINISHED, and
	 * FINISHED.either(99) is true.
	 */
	public boolean either(int... states) {
		for (int state : states) {
			if (this == StationState.fromIDD(state)) {
				return true;
			}
		}
		return false;
	}
}
