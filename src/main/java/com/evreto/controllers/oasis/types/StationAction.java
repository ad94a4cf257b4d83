/*
 * Decodes action codes 0 to 4 in declaration order; any other code falls back to CLEAR_ALARMS, the
 * same as 0.
 */
package com.evreto.controllers.oasis.types;

public enum StationAction {
	CLEAR_ALARMS,
	STOP,
	START,
	FREEZE,
	RELEASE;

	public static StationAction fromIDD(int state) {
		switch (state) {
		case 0:
			return CLEAR_ALARMS;
		case 1:
			return STOP;
		case 2:
			return START;
		case 3:
			return FREEZE;
		case 4:
			return RELEASE;
		default:
			return CLEAR_ALARMS;
		}
	}
}
