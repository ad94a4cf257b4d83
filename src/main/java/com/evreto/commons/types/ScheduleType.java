/*
 * Converts schedule kinds to and from integer codes; any code other than 1 or 2 decodes to NONE,
 * which encodes back as 0.
 */
package com.evreto.commons.types;

import java.io.Serializable;

public enum ScheduleType implements Serializable {
	NONE,		//  0
	CYCLIC,		//  1
	RUNLIST;	//  2
	
	public static ScheduleType fromIDD(int value) { 
		switch (value) {
			case 1: return CYCLIC;
			case 2: return RUNLIST;
			default: return NONE;
		}
	}
	
	public int toIDD() { 
		switch (this) {
			case CYCLIC:		return 1;
			case RUNLIST:		return 2;
			default:			return 0;
		}
	}	
	
	public boolean isRunlist() 	{ return equals(RUNLIST);	}
	/**
	 * Every kind except NONE counts as defined.
	 */
	public boolean isDefined() 	{ return !equals(NONE);		}
}
