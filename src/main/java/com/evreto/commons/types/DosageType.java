/*
 * Names dosage kinds and maps each one to a numeric code through toIDD.
 */
package com.evreto.commons.types;

import java.io.Serializable;

public enum DosageType implements Serializable {
	NONE,
	WATER,
	LFERT,
	CFERT, 
	LFERT_LEFT,
	CFERT_LEFT,
	FERT, // generic
	FERT_LEFT, // generic
	WBL,
	WBC,
	WBS,
	WA,
	WL,
	WCALC,
	WBSA;
	
	/**
	 * Needs an exact, case-sensitive name match; null, empty or unmatched text yields NONE rather
	 * than an exception as valueOf would throw.
	 */
	public static DosageType fromString(String string) {
		if (string == null || string.isEmpty())
			return DosageType.NONE;
		for (DosageType type : DosageType.values()) {
			if (type.name().equals(string))
				return type;
		}
		return DosageType.NONE;
	}
	
	public boolean isWater() {
		return this == DosageType.WATER;
	}
	
	/**
	 * NONE, FERT and FERT_LEFT have no code here and return 0.
	 */
	public int toIDD() {
		switch (this) {
			case WATER : return 106;
			case WL    : return 108;
			case WA    : return 112;
			case WCALC : return 107;
			case WBL   : return 109;
			case WBC   : return 111;
			case WBS   : return 110;
			case WBSA  : return 137;
			case LFERT : return 114;
			case CFERT : return 118;
			case LFERT_LEFT : return 115;
			case CFERT_LEFT : return 119;
		}
		return 0;
	}

}
