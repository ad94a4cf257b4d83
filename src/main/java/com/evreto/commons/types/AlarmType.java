/*
 * Lists the alarm kinds and converts them to and from the integer codes used for each device type.
 * fromIDD decodes only SAPIR and DREAM codes. toIDD encodes those two device types plus the OASIS
 * valve alarms. NONE, or the code 0, stands for anything without a code, and types() leaves NONE
 * out.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;

import java.util.List;

public enum AlarmType {
    
    NONE,
    
    // general alarms
    // -----------------------------------
    DEVICE_OFFLINE,
    DEVICE_FROZEN,         
    LINE_FROZEN,           
    LOW_BATTERY,
	RTU_LOW_BATTERY,
    RTU_COMM,              
	RTU_OVERLOAD,
    LOW_PRESSURE,
    NO_WATER_PRESSURE,
    DP_LOOPING,            
    NO_FERT,               
    WATER_HIGH_FLOW,         
    WATER_LOW_FLOW,          
    WATER_LEAK,            
    FERT_LEAK,             
    OUT_SHORT,             
    PERIPH_COMM,           
    NO_AC,                 
    PERIPH_NO_AC,          
    NET_PROTECTION,        
    ILLEGAL_CARD,          
	EC_FAILURE,
	PH_FAILURE,
	ECPH_MISMATCH,
	REPEATED_FLOW,
	
	RAIN_DELAY,
	FROST_ACTIVE,
	DEAD_VALVE,
	DISCONNECTED_SOLENOID,
	
	
	// valve alarms
	// -----------------------------------
	VALVE_HIGH_FLOW,
	VALVE_LOW_FLOW,
	VALVE_NO_WATER_FLOW,
	VALVE_NO_FERT_FLOW,
	VALVE_HALT,
	VALVE_FERT_LEAK,
	VALVE_FERT_FAILURE;

	/**
	 * Returns a new mutable list of the constants in declaration order minus NONE, so a caller may
	 * change it without affecting other callers.
	 */
	public static List<AlarmType> types() {
		List<AlarmType> list = Lists.newArrayList(values());
		list.remove(NONE);
		return list;
	}
	
	/**
	 * A device type other than SAPIR or DREAM skips the inner switch and returns NONE, and so do
	 * unused codes such as 7 or 23.
	 */
	public static AlarmType fromIDD(DeviceType dt, int type) {
		switch(dt) {
		case SAPIR: 
		case DREAM: 
			switch(type) {
			case 1: return DEVICE_FROZEN;
			case 2: return LINE_FROZEN;
			case 3: return RTU_OVERLOAD;
			case 4: return LOW_BATTERY;
			case 5: return LOW_PRESSURE;
			case 6: return OUT_SHORT;
			case 8: return PERIPH_COMM;
			case 9: return RTU_COMM;
			case 10: return NO_AC;
			case 11: return ILLEGAL_CARD;
			case 12: return WATER_LEAK; 
			case 13: return FERT_LEAK;
			case 14: return DP_LOOPING;
			case 15: return NO_FERT;
			case 16: return WATER_HIGH_FLOW;
			case 17: return WATER_LOW_FLOW;
			case 18: return REPEATED_FLOW;
			case 19: return NET_PROTECTION;
			case 20: return RTU_LOW_BATTERY;
			case 21: return PH_FAILURE;
			case 22: return EC_FAILURE;
			case 24: return ECPH_MISMATCH;
			case 32: return RAIN_DELAY;
			case 33: return FROST_ACTIVE;
			case 34: return DEAD_VALVE;
			case 35: return DISCONNECTED_SOLENOID;
			default: return NONE;
			}
		}
		return NONE;
	}
	
	/**
	 * The SAPIR and DREAM codes mirror fromIDD: WATER_LEAK encodes to 12, and 12 decodes back to
	 * WATER_LEAK. OASIS uses its own range of 1 to 7 for valve alarms, which overlaps the general
	 * codes, so the same number means different alarms on different device types.
	 */
	public int toIDD(DeviceType dt) {
		switch(dt) {
		case OASIS:
			switch(this) {
			case VALVE_HIGH_FLOW: return 1;
			case VALVE_LOW_FLOW: return 2;
			case VALVE_NO_WATER_FLOW: return 3;
			case VALVE_NO_FERT_FLOW: return 4;
			case VALVE_HALT: return 5;
			case VALVE_FERT_LEAK: return 6;
			case VALVE_FERT_FAILURE: return 7;
			default: return 0;
			} 
		case SAPIR: 
		case DREAM: 
			switch(this) {
			case DEVICE_FROZEN: return 1;
			case LINE_FROZEN: return 2;
			case RTU_OVERLOAD: return 3;
			case LOW_BATTERY: return 4;
			case LOW_PRESSURE: return 5;
			case OUT_SHORT: return 6;
			case PERIPH_COMM: return 8;
			case RTU_COMM: return 9;
			case NO_AC: return 10;
			case ILLEGAL_CARD: return 11;
			case WATER_LEAK: return 12; 
			case FERT_LEAK: return 13;
			case DP_LOOPING: return 14;
			case NO_FERT: return 15;
			case WATER_HIGH_FLOW: return 16;
			case WATER_LOW_FLOW: return 17;
			case REPEATED_FLOW: return 18;
			case NET_PROTECTION: return 19;
			case RTU_LOW_BATTERY: return 20;
			case PH_FAILURE: return 21;
			case EC_FAILURE: return 22;
			case ECPH_MISMATCH: return 24;
			case RAIN_DELAY: return 32;
			case FROST_ACTIVE: return 33;
			case DEAD_VALVE: return 34;
			case DISCONNECTED_SOLENOID: return 35;
			default: return 0;
			}
		}
		// Alarms with no code for the device type, such as DEVICE_OFFLINE, and device types that
		// are not listed both encode as 0.
		return 0;
	}
}
