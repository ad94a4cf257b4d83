/*
 * Converts main valve mode to and from its code, 0 NO_DELAY, 1 DELAY_BEFORE, 2 DELAY_AFTER;
 * unknown codes read as NO_DELAY, and toIDD returns a long.
 */
package com.evreto.controllers.oasis.types;

public enum MainValveMode {
	NO_DELAY,
	DELAY_BEFORE,
	DELAY_AFTER;

	public static MainValveMode fromIDD(int value) {
		switch (value) {
		case 0:
			return MainValveMode.NO_DELAY;
		case 1:
			return MainValveMode.DELAY_BEFORE;
		case 2:
			return MainValveMode.DELAY_AFTER;
		default:
			return MainValveMode.NO_DELAY;
		}
	}

	public long toIDD() {
		switch (this) {
		case NO_DELAY:
			return 0;
		case DELAY_BEFORE:
			return 1;
		case DELAY_AFTER:
			return 2;
		default:
			return 0;
		}
	}
}
