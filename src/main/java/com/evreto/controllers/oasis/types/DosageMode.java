/*
 * Converts dosage mode to and from its code, 0 VOLUME and 1 TIME; unknown codes read as VOLUME,
 * the only value isVolume accepts.
 */
package com.evreto.controllers.oasis.types;

public enum DosageMode {
	VOLUME,
	TIME;

	public static DosageMode fromIDD(int value) {
		switch (value) {
		case 0:
			return DosageMode.VOLUME;
		case 1:
			return DosageMode.TIME;
		default:
			return DosageMode.VOLUME;
		}
	}

	public int toIDD() {
		switch (this) {
		case VOLUME:
			return 0;
		case TIME:
			return 1;
		default:
			return 0;
		}
	}

	public boolean isVolume() {
		return equals(DosageMode.VOLUME);
	}
}
