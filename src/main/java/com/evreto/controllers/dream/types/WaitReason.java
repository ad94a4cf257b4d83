/*
 * Converts between WaitReason values and integer codes 0 to 12, which follow declaration order;
 * codes outside that range read back as NONE, so fromIDD never returns null.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum WaitReason implements Serializable {
	NONE,
	LINE_BUSY,
	VALVE_ACTIVE,
	LINE_FROZEN,
	LINE_HALTED,
	WS_LIMIT,
	FLUSHING,
	LOW_PRESSURE,
	FROZEN,
	FF_LOCAL,
	WF_LOCAL,
	FF_CENTRAL,
	WF_CENTRAL;
	
	public static WaitReason fromIDD(int value){
		switch(value){
			case 0:
				return NONE;
			case 1:
				return LINE_BUSY;
			case 2:
				return VALVE_ACTIVE;
			case 3:
				return LINE_FROZEN;
			case 4:
				return LINE_HALTED;
			case 5:
				return WS_LIMIT;
			case 6:
				return FLUSHING;
			case 7:
				return LOW_PRESSURE;
			case 8:
				return FROZEN;
			case 9:
				return FF_LOCAL;
			case 10:
				return WF_LOCAL;
			case 11:
				return FF_CENTRAL;
			case 12:
				return WF_CENTRAL;
		}

		return NONE;
	}
	
	/**
	 * Returns a long although fromIDD takes an int; the return after the switch is required
	 * because Java does not treat a switch over an enum as exhaustive.
	 */
	public long toIDD(){
		switch(this){
			case NONE:
				return 0;
			case LINE_BUSY:
				return 1;
			case VALVE_ACTIVE:
				return 2;
			case LINE_FROZEN:
				return 3;
			case LINE_HALTED:
				return 4;
			case WS_LIMIT:
				return 5;
			case FLUSHING:
				return 6;
			case LOW_PRESSURE:
				return 7;
			case FROZEN:
				return 8;
			case FF_LOCAL:
				return 9;
			case WF_LOCAL:
				return 10;
			case FF_CENTRAL:
				return 11;
			case WF_CENTRAL:
				return 12;
		}
		return 0;
	}
	
}
