/*
 * Converts fertilizer mode to and from its code, 0 BULK and 1 PROP; unknown codes read as BULK,
 * and isVolume is true only for BULK.
 */
package com.evreto.controllers.oasis.types;

public enum FertMode {
	BULK,
	PROP;

	public static FertMode fromIDD(int value) {
		switch (value) {
		case 0:
			return FertMode.BULK;
		case 1:
			return FertMode.PROP;
		default:
			return FertMode.BULK;
		}
	}

	public int toIDD() {
		switch (this) {
		case BULK:
			return 0;
		case PROP:
			return 1;
		default:
			return 0;
		}
	}

	public boolean isVolume() {
		return equals(FertMode.BULK);
	}
}
