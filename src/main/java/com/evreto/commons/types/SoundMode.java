/*
 * Three sound modes, each with its own equality test.
 */
package com.evreto.commons.types;

public enum SoundMode {
	OFF,
	ALARMS,
	ALL;
	
	public boolean isOFF() 		{ return equals(OFF);		}
	public boolean isAll() 		{ return equals(ALL);		}
	public boolean isAlarms() 	{ return equals(ALARMS);	}
}
