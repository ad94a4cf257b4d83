/*
 * Maps controller subtypes to and from numeric codes, which carry meaning only for SAPIR devices.
 * Other device types and unmatched codes give UNKNOWN or 0.
 */
package com.evreto.commons.types;

public enum DeviceSubtype {
	UNKNOWN, 
	SAPIR2_MINI;
	
	public static DeviceSubtype fromIDD(DeviceType type, int value) {
		if (type.isSapir()) {
			switch (value) {
			case 0: return UNKNOWN;
			case 1: return SAPIR2_MINI;
			}			
		}
        return UNKNOWN;
	}

	public int toIDD(DeviceType type) {
		if (type.isSapir()) {
			switch (this) {
			case UNKNOWN: return 0;
			case SAPIR2_MINI: return 1;	
			}			
		}
        return 0;
	}
	
	public boolean isSapir2Mini() {
		return this.equals(DeviceSubtype.SAPIR2_MINI);
	}
	
	public boolean isUnknown() {
		return this.equals(DeviceSubtype.UNKNOWN);
	}
	
	/**
	 * E.g. SAPIR2_MINI becomes "SAPIR2 MINI".
	 */
	public String toName() {
		return name().replaceAll("_", " ");
	}
}
