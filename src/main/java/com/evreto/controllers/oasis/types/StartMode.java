/*
 * Decodes start mode, 0 NORMAL, 1 SINGLE, 2 LEFTS, with unknown codes as NORMAL; it has no
 * encoder.
 */
package com.evreto.controllers.oasis.types;

public enum StartMode {
	NORMAL,
	SINGLE,
	LEFTS;

	public static StartMode fromIDD(int mode) {
		switch (mode) {
		case 0:
			return NORMAL;
		case 1:
			return SINGLE;
		case 2:
			return LEFTS;
		default:
			return NORMAL;
		}
	}
}
