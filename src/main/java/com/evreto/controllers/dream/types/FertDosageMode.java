/*
 * Describes fertilizer dosage modes. It converts them to and from codes 1 to 7, with NONE as 0,
 * and picks an option field number for each mode. It also gives the numeric class that holds the
 * dosage amount and the time format used to show it.
 */
package com.evreto.controllers.dream.types;

import com.evreto.commons.types.TimeFormat;

import java.io.Serializable;

public enum FertDosageMode implements Serializable {
	NONE,
	LITRE_M3,
	SEC_MIN,
	MIN_SEC_M3,
	LITRE_MIN,
	LITRE,
	BULK_TIME,
	BULK_LITRE;
	
	public long toIDD() {
		switch (this) {
		case LITRE_M3:
			return 1;
		case SEC_MIN:
			return 2;
		case MIN_SEC_M3:
			return 3;
		case LITRE_MIN:
			return 4;
		case LITRE:
			return 5;
		case BULK_TIME:
			return 6;
		case BULK_LITRE:
			return 7;
		}
		return 0;
	}
	
	/**
	 * Codes 1 to 7 follow declaration order after NONE; 0 and any unknown code give NONE.
	 */
	public static FertDosageMode fromIDD(int type) {
		switch (type) {
		case 1:
			return LITRE_M3;
		case 2:
			return SEC_MIN;
		case 3:
			return MIN_SEC_M3;
		case 4:
			return LITRE_MIN;
		case 5:
			return LITRE;
		case 6:
			return BULK_TIME;
		case 7:
			return BULK_LITRE;
		}
		return NONE;
	}

	/**
	 * Central numbers run 176 to 182 and the others 169 to 175, in dosage-code order, so each
	 * central number is the other one plus 7. Example: LITRE_M3 gives 176 when central, 169
	 * otherwise. NONE gives 0 either way.
	 */
	public int toOptionField(boolean central) {
		switch(this) {
		case LITRE_M3:
			return central ? 176 : 169;
		case SEC_MIN:
			return central ? 177 : 170;
		case MIN_SEC_M3:
			return central ? 178 : 171;
		case LITRE_MIN:
			return central ? 179 : 172;
		case LITRE:
			return central ? 180 : 173;
		case BULK_TIME:
			return central ? 181 : 174;
		case BULK_LITRE:
			return central ? 182 : 175;
		case NONE:
			return 0;
		}
		return 0;
	}
	
	/**
	 * Time-based modes hold their amount as a Long and all others, NONE included, as a Float. This
	 * matches isTimeBased case by case.
	 */
	public Class<?> toType() {
		switch(this) {
		case BULK_LITRE:
			return Float.class;
		case BULK_TIME:
			return Long.class;
		case LITRE:
		case LITRE_M3:
		case LITRE_MIN:
			return Float.class;
		case MIN_SEC_M3:
			return Long.class;
		case SEC_MIN:
			return Long.class;
		case NONE:
			return Float.class;
		}
		return Float.class;
	}
	
	public boolean isTimeBased() {
		switch(this) {
		case BULK_TIME:
		case MIN_SEC_M3:
		case SEC_MIN:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Only the two bulk modes count as continuous, one measured by time and one by volume.
	 */
	public boolean isContinuous() {
		switch(this) {
		case BULK_TIME:
		case BULK_LITRE:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Only the three time-based modes get a format: hours-minutes-seconds for bulk time,
	 * minutes-seconds for MIN_SEC_M3 and seconds for SEC_MIN.
	 */
	public TimeFormat toTimeFormat() {
		switch(this) {
		case BULK_TIME:
			return TimeFormat.HMS;
		case MIN_SEC_M3:
			return TimeFormat.MS;
		case SEC_MIN:
			return TimeFormat.S;
		default:
			return TimeFormat.NONE;
		}
	}
}
