/*
 * Converts the day action to and from its code: 1 IRRIGATION, 2 FERTIGATION, any other code
 * NOTHING, which encodes as 0.
 */
package com.evreto.controllers.oasis.types;

import java.io.Serializable;

public enum DayAction implements Serializable {
	NOTHING,
	IRRIGATION,
	FERTIGATION;

	public static DayAction fromIDD(int type) {
		switch (type) {
		case 1:
			return DayAction.IRRIGATION;
		case 2:
			return DayAction.FERTIGATION;
		default:
			return DayAction.NOTHING;
		}
	}

	public int toIDD() {
		switch (this) {
		case IRRIGATION:
			return 1;
		case FERTIGATION:
			return 2;
		default:
			return 0;
		}
	}
}
