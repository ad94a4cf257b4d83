/*
 * Maps integer contact-type codes to named contact kinds.
 */
package com.evreto.controllers.dream.types;

public enum ContactType {
	OVERLOAD,
	ALARM,
	ONOFF,
	GENERAL_DRY,
	BOTTOM_LEVEL_FLOAT,
	MIDDLE_LEVEL_FLOAT,
	TOP_LEVEL_FLOAT,
	THERMOSTAT,
	UNKNOWN;
	
	/**
	 * Codes 0 to 7 follow declaration order; any other code, negative included, gives UNKNOWN
	 * rather than an exception.
	 */
	public static ContactType toContactType(int type) {
		switch(type) {
		case 0:
			return OVERLOAD;
		case 1:
			return ALARM;
		case 2:
			return ONOFF;
		case 3:
			return GENERAL_DRY;
		case 4:
			return BOTTOM_LEVEL_FLOAT;
		case 5:
			return MIDDLE_LEVEL_FLOAT;
		case 6:
			return TOP_LEVEL_FLOAT;
		case 7:
			return THERMOSTAT;
		default:
			return UNKNOWN;
		}
	}
}
