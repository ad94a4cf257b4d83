/*
 * Maps fertilizer injector modes to and from codes 0 to 3 in declaration order.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum FertInjectorMode implements Serializable {
	CONCENTRATION,
	EC_CONTROLLED,
	PH_CONTROLLED,
	REGULAR;
	
	/**
	 * An unknown code reads as REGULAR, and toIDD's fallback of 3 encodes REGULAR too.
	 */
	public static FertInjectorMode fromIDD(int value) {
		switch(value) {
		case 0:
			return CONCENTRATION;
		case 1:
			return EC_CONTROLLED;
		case 2:
			return PH_CONTROLLED;
		case 3:
			return REGULAR;
		}
		return REGULAR;
	}
	
	public long toIDD() {
		switch(this) {
		case CONCENTRATION:
			return 0;
		case EC_CONTROLLED:
			return 1;
		case PH_CONTROLLED:
			return 2;
		case REGULAR:
			return 3;
		}
		return 3;
	}
}
