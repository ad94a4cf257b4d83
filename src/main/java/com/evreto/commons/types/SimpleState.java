/*
 * Lists shared named states and translates each into several separate integer code spaces
 * (irrigation, flushing, communication, hardware and battery), where a state with no code in that
 * space maps to 0. It also classifies states for the GenericState interface: which count as
 * problems, connected, enabled or open. toIDD always returns -1 and canOpen and canClose always
 * return false, so these states carry no device code or command of their own.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum SimpleState implements GenericState {
	UNUSED,
	UNKNOWN,
	NORMAL,
	NONE,
	OK,
	FALSE,
	TRUE,
	ON,
	OFF,
	ONLINE,
	OFFLINE,
	YES,
	NO,
	LOOP, 
	LOOPING,
	CLOSED,
	OPENED,
	OPEN,
	ACTIVE,
	ACTIVE_PRB,
	NOT_ACTIVE,
	NO_PULSES,
	NOT_CONNECTED,
	COMM_ERROR,
	OPENED_MANUALLY,
	OPENED_BY_PROGRAM,
	LEACKAGE,
	WATER_BEFORE,
	NO_FLOW,
	FLOW,
	FERTIGATION,
	FERTIGATING,
	FLUSHING,
	IRRIGATING,
	RTU_ERROR,
	LOWBATT,
	DEADBATT,
	RF_TEST,
	IRRIGATION,
	WATER_AFTER,
	NO_PRESSURE,
	FROZEN,
	IDLE,
	IDLE_WITH_ALARMS,
	WATER_BURST,
	FERT_LEAK,
	NOT_READY, 
	WAIT_PRESSURE, 
	WAIT,
	FINISHED_WITH_PROBELMS,
	RUNNING,
	RUNNING_WITH_PROBLEMS,
	BETWEEN_CYCLES,
	WAIT_CONDITION,
	FINISHED_WITH_LEFT,
	SCHEDULED_TODAY,
	SCHEDULED,
	READY_CONDITION,
	FINISHED,
	INCOMPLETE, 
	CYCLING_ERROR,
	MAIN_DELAY, 
	NO_FERT_PULS,
	LOW_FLOW,
	HIGH_FLOW, 
	UNRESPONSIVE_ON,
	UNRESPONSIVE_OFF,
	FERT_LEAKAGE,
	FERT_FAILURE,
	WAIT_FLUSH,
	ECPH_ALARM,
	FLUSHING_WITH_ALARMS,
	IRRIGATING_WITH_ALARMS,
	ERROR,
	MEASUREMENT_ERROR, 
	ALARM, 
	LOW_PRESSURE,
	WAIT_CONFLICT,
	BURST,
	WORKING,
	FROZEN_RAIN,
	FROZEN_RAIN_PRB,
	INTF_ERROR,
	SHORTED,
	DISABLED, 
	OPENING, 
	CLOSING, ABOVE_THRESHOLD, BELOW_THRESHOLD;

	
	@Override
	public int toIDD() 				{ return -1;																						}
	/**
	 * Unlike isOpened, which checks only OPEN, this returns 1 for OPENED as well; every other
	 * state gives 0.
	 */
	public int toInput() 			{ return this == SimpleState.OPENED || this == SimpleState.OPEN ? 1 : 0;  							}
	@Override
	public boolean canOpen() 		{ return false;																						}
	@Override
	public boolean canClose() 		{ return false;																						}
	public int toIrrigation() 		{ 
		switch (this) {
			case IDLE:						return 1;
			case IDLE_WITH_ALARMS:			return 2;
			case IRRIGATING:				return 3;
			case IRRIGATING_WITH_ALARMS:	return 4;
			case FROZEN:					return 5;
			case FINISHED:					return 6;
			case FINISHED_WITH_PROBELMS:	return 7;
			case SCHEDULED:					return 8;
			default:						return 0;
		}
	}
	
	/**
	 * Here NOT_CONNECTED is 1 and IDLE is 2, unlike toIrrigation where IDLE is 1, so codes from
	 * different methods must not be compared with each other.
	 */
	public int toFlushing() {
		switch (this) {
			case IDLE:						return 2;
			case NOT_CONNECTED:				return 1;
			case FLUSHING:					return 3;
			case LOOPING:					return 4;
			default:						return 0;
		}
	}

	public int toComm() {
		switch (this) {
			case NOT_CONNECTED:				return 1;
			case OK:						return 2;
			// COMM_ERROR falls through, so it and ERROR both encode as 3.
			case COMM_ERROR: 
			case ERROR:						return 3;
			case LOWBATT:					return 4;
			default:						return 0;
		}
	}

	@Override
	public boolean isConnected() 	{ return this != SimpleState.NOT_CONNECTED;   }

	public int toHardware() { 
		switch (this) {
			case NOT_CONNECTED:				return 3;
			case OK:						return 1;			
			case ERROR:
			case ALARM:						return 2;
			default:						return 0;
		}
	}

	/**
	 * OK and any unlisted state both give 0, so a 0 cannot tell a healthy battery from a state
	 * with no battery meaning.
	 */
	public int toBattery() {
		switch (this) {
			case NOT_CONNECTED:				return 3;
			case OK:						return 0;
			case LOWBATT:					return 1;
			case DEADBATT:					return 2;
			default: 						return 0;
		}
	}	

	@Override
	public boolean isEnabled() 	{ return this != SimpleState.FROZEN; }
	@Override
	public boolean isError() 	{ return isProblem(); }

	/**
	 * The switch has no default: any state not listed, such as OK, IDLE, NORMAL or RUNNING, falls
	 * out of it and returns false.
	 */
	public boolean isProblem() { 
		switch (this) {
			case IDLE_WITH_ALARMS:
			case IRRIGATING_WITH_ALARMS:			
			case FROZEN:			
			case FINISHED_WITH_PROBELMS:
			case LOOPING:
			case ERROR:
			case COMM_ERROR:
			case LOWBATT:
			case ALARM:
			case DEADBATT:
			case CYCLING_ERROR:
			case FLUSHING_WITH_ALARMS: 
			case FINISHED_WITH_LEFT: 
			case RUNNING_WITH_PROBLEMS:
			case RTU_ERROR:
			case MEASUREMENT_ERROR:
			case LEACKAGE:
			case NO_FLOW:
			case NO_PRESSURE:
			case WATER_BURST:
			case FERT_LEAK:
			case NOT_READY:
			case NO_FERT_PULS:
			case LOW_FLOW:
			case HIGH_FLOW:
			case FERT_LEAKAGE:
			case FERT_FAILURE:
			case LOW_PRESSURE:
			case ECPH_ALARM:
			case WAIT_CONFLICT:
			case BURST:
			case FROZEN_RAIN:
			case FROZEN_RAIN_PRB:
			case INTF_ERROR:
			case SHORTED:
			case ABOVE_THRESHOLD:
			case BELOW_THRESHOLD:
				return true;
		}
		return false;
	}

	@Override
	public boolean isOpened() {
		return this == OPEN;
	}

	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (SimpleState state : values()) {
			list.add(state);
		}
		return list;
	}
}
