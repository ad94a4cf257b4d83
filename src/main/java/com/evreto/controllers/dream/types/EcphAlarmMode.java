/*
 * Maps EC/pH alarm modes to and from codes 0 to 3 in declaration order.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum EcphAlarmMode implements Serializable {
	CONCENTRATION,
	STOP_FERTILIZATION,
	STOP_IRRIGATION,
	INFORM_ONLY;
	
	/**
	 * An unknown code falls back to INFORM_ONLY. toIDD covers every constant, so its trailing
	 * return 0 is reached only by a constant added without a case.
	 */
	public static EcphAlarmMode fromIDD(int value) {
		switch(value) {
		case 0:
			return CONCENTRATION;
		case 1:
			return STOP_FERTILIZATION;
		case 2:
			return STOP_IRRIGATION;
		case 3:
			return INFORM_ONLY;
		default:
			return INFORM_ONLY;
		}
	}
	
	public long toIDD() {
		switch(this) {
		case CONCENTRATION:
			return 0;
		case STOP_FERTILIZATION:
			return 1;
		case STOP_IRRIGATION:
			return 2;
		case INFORM_ONLY:
			return 3;
		}
		return 0;
	}
}
