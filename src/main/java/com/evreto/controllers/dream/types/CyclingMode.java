/*
 * Converts the cycling mode to and from codes 0 and 1.
 */
package com.evreto.controllers.dream.types;

public enum CyclingMode {
	REGULAR,
	RADIATION;
	
	/**
	 * Any code other than 0 or 1 falls back to REGULAR instead of being rejected.
	 */
	public static CyclingMode fromIDD(int type) {
		switch (type) {
		case 0:
			return REGULAR;
		case 1:
			return RADIATION;
		default:
			return REGULAR;
		}
	}
	
	public int toIDD() {
		switch (this) {
		case REGULAR:
			return 0;
		case RADIATION:
			return 1;
		default:
			return 0;
		}
	}
	
	public boolean isRadiation() {
		return equals(RADIATION);
	}
	
	public boolean isRegular() {
		return equals(REGULAR);
	}

}
