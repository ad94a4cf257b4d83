/*
 * Translates numeric event codes into named event constants and back. It also lists which events
 * each device type offers and classifies events as program starts or program ends. fromIDD and
 * toIDD are kept as mirrored switch tables, so adding an event means adding a case to both. types
 * rebuilds candidate lists by feeding fromIDD a range of codes, which depends on UNKNOWN being the
 * first declared constant.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;

import java.util.List;

public enum SystemEventType
{
	/**
	 * UNKNOWN must stay first: types() filters with ordinal() > 0 to drop codes that fromIDD could
	 * not map.
	 */
	UNKNOWN
	,NO_AC
	,LOWBATT
	,OVERLOAD
	,SYS_FREEZE
	,SYS_RELEASE
	,LINE_FREEZE
	,LINE_RELEASE
	,MANUAL_PROG_START
	,MANUAL_PROG_START_LEFT
	,MANUAL_STOP
	,START_BY_TIME
	,START_BY_CYCLE
	,END_CYCLE
	,STARTED_BY_COND
	,STOPPED_BY_COND
	,ENABLED_BY_COND
	,DISABLED_BY_COND
	,INTERRUPTED_BY_TIME
	,INTERRUPTED_BY_DAY
	,VALVE_OPENED
	,VALVE_CLOSED
	,PROGRAM_FINISHED
	,LOW_PRESSURE
	,HIGH_FLOW
	,LOW_FLOW
	,START_LFERT
	,STOP_LFERT
	,WAIT_CONFLICT
	,LOCAL_LEACK
	,LOCAL_LEACK_END
	,SOURCE_LEACK
	,SOURCE_LEACK_END
	,FERT_LEACK
	,FERT_LEACK_END
	,FERT_NO_FLOW
	,FLUSH_MANUAL_START
	,FLUSH_START_TIME
	,FLUSH_START_DP
	,DP_LOOP
	,NETWORK_LEAK
	,NETWORK_LEAK_END
	,AC_POWER
	,EC_HIGH
	,EC_LOW
	,PH_HIGH
	,PH_LOW
	,EC_DIFF
	,PH_DIFF
	,FERT_LIMIT
	,SYSTEM_RESTART
	,RAIN_SHUTDOWN
	,FROST_PROTECTION_START
	,FROST_PROTECTION_WARN
	,FROST_PROTECTION_STOP
	,REPEATED_FLOW
	,TARGET_ONLINE
	,TARGET_OFFLINE
	,UNCONTROLLED_VALVE_ON
	,UNCONTROLLED_VALVE_OFF
	,OUTPUT_OPENED_MANUALLY
	,OUTPUT_CLOSED_MANUALLY
	,CONDITION_ACTIVE
	,PRORGAM_FREEZE
	,PRORGAM_RELEASE
	,VALVE_DISABLED
	,VALVE_ENABLED
	,FINISHED_WITH_FERTS
	,SHORTCIRCUIT
	
	,OFFLINE_WATCHDOG
	,FIREWALL_BLOCK
	,FIREWALL_RELEASE
	
	,PROGRAM_STARTED
	,RTU_LOW_BATTERY
	,RTU_COMM_ERROR
	,WATER_NO_FLOW
	,WATER_LEAK
	,START_FERT
	,END_FERT
	,START_FLUSH
	,END_FLUSH
	,CONTROLLER_RESET
	;
	
	/**
	 * Codes are not contiguous, so values such as 9, 12, 17, 22 or 36 fall to default and return
	 * UNKNOWN. For example, fromIDD(35) gives START_LFERT but fromIDD(36) gives UNKNOWN.
	 */
	public static SystemEventType fromIDD(int value)
	{
		switch(value)
		{
			case 5 : return NO_AC;
			case 6: return LOWBATT;
			case 7: return OVERLOAD;	

			case 8: return SYS_FREEZE;
			case 10: return SYS_RELEASE;

			case 11: return LINE_FREEZE;
			case 13: return LINE_RELEASE;
			case 14 : return MANUAL_PROG_START;
			case 15: return MANUAL_PROG_START_LEFT;
			case 16 : return MANUAL_STOP;
			case 19 : return START_BY_TIME;
			case 20 : return START_BY_CYCLE;
			case 21 : return END_CYCLE;
			
			case 27 : return INTERRUPTED_BY_TIME;
			case 28 : return INTERRUPTED_BY_DAY;
			
			case 23 : return STARTED_BY_COND;
			case 24 : return STOPPED_BY_COND;
			case 25 : return ENABLED_BY_COND;
			case 26 : return DISABLED_BY_COND;
			case 29 : return VALVE_OPENED;
			case 30 : return VALVE_CLOSED;
			case 31 : return PROGRAM_FINISHED;
			case 32 : return LOW_PRESSURE;
			case 33 : return HIGH_FLOW;
			case 34 : return LOW_FLOW;
			case 35 : return START_LFERT; // line  
			case 37 : return STOP_LFERT;  // line
			case 40 : return WAIT_CONFLICT;
			
			//Leaks
		
			case 42 : return LOCAL_LEACK;
			case 43 : return LOCAL_LEACK_END;
			case 44 : return SOURCE_LEACK;
			case 45 : return SOURCE_LEACK_END;
			case 46 : return FERT_LEACK;
			case 48 : return FERT_LEACK_END;
			case 50 : return FERT_NO_FLOW;
			
			//General
			case 52: return FLUSH_MANUAL_START;
									
			case 56: return FLUSH_START_TIME;
			case 58: return FLUSH_START_DP;
			case 60: return DP_LOOP;
		
			//Net
			case 64 : return NETWORK_LEAK;
			case 65 : return NETWORK_LEAK_END;
			case 66 : return AC_POWER;
		
			//Ferts
			case 67 : return EC_HIGH;
			case 68 : return EC_LOW;
			case 69 : return PH_HIGH;
			case 70 : return PH_LOW;
			case 71 : return EC_DIFF;
			case 72 : return PH_DIFF;
			case 73 : return FERT_LIMIT;
			
			case 75: return SYSTEM_RESTART;
			
			case 76: return RAIN_SHUTDOWN;
			case 77: return FROST_PROTECTION_START;
			case 78: return FROST_PROTECTION_WARN;
			case 79: return FROST_PROTECTION_STOP;
			
			case 80: return REPEATED_FLOW;
			
			case 81: return TARGET_ONLINE;
			case 82: return TARGET_OFFLINE;
		
			case 83: return UNCONTROLLED_VALVE_ON;
			case 84: return UNCONTROLLED_VALVE_OFF;
			
			case 85: return OUTPUT_OPENED_MANUALLY;
			case 86: return OUTPUT_CLOSED_MANUALLY;
			
			case 87: return CONDITION_ACTIVE;
			
			case 88: return PRORGAM_FREEZE;
			case 89: return PRORGAM_RELEASE;
			
			case 90: return VALVE_DISABLED;
			case 91: return VALVE_ENABLED;

			case 92: return FINISHED_WITH_FERTS;
			case 93: return SHORTCIRCUIT;
			//1000
			case 1000: return PROGRAM_STARTED;
			case 1001: return RTU_LOW_BATTERY;
			case 1002: return RTU_COMM_ERROR;
			case 1003: return WATER_NO_FLOW;
			case 1004: return WATER_LEAK;
			case 1005: return START_FERT;
			case 1006: return END_FERT;
			case 1007: return START_FLUSH;
			case 1008: return END_FLUSH;
			case 1009: return CONTROLLER_RESET;
			//Fire Wall
			
			case 1100: return OFFLINE_WATCHDOG;
			case 1101: return FIREWALL_BLOCK;
			case 1102: return FIREWALL_RELEASE;
			
			
			// Any code outside the table, including 0 and negatives, lands here rather than
			// throwing.
			default: return UNKNOWN;
		}//switches
	}//fromIDD
	
	/**
	 * The values match fromIDD case by case, so toIDD(fromIDD(n)) returns n for every mapped n.
	 * The return type is long although fromIDD takes an int.
	 */
	public long toIDD()
	{
		switch(this)
		{
			case NO_AC: return 5;
			case LOWBATT: return 6;
			case OVERLOAD: return 7;
			case SYS_FREEZE: return 8;
			case SYS_RELEASE: return 10;
			case LINE_FREEZE: return 11;
			case LINE_RELEASE: return 13;
			case MANUAL_PROG_START: return 14;
			case MANUAL_PROG_START_LEFT: return 15;
			case MANUAL_STOP: return 16;
			case START_BY_TIME: return 19;
			case START_BY_CYCLE: return 20;
			case END_CYCLE: return 21;
			case STARTED_BY_COND: return 23;
			case STOPPED_BY_COND: return 24;
			case ENABLED_BY_COND: return 25;
			case DISABLED_BY_COND: return 26;
			case INTERRUPTED_BY_TIME: return 27;
			case INTERRUPTED_BY_DAY: return 28;
			case VALVE_OPENED: return 29;
			case VALVE_CLOSED: return 30;
			case PROGRAM_FINISHED: return 31;
			case LOW_PRESSURE: return 32;
			case HIGH_FLOW: return 33;
			case LOW_FLOW: return 34; 
			case START_LFERT: return 35;
			case STOP_LFERT: return 37;
			case WAIT_CONFLICT: return 40;
			case LOCAL_LEACK: return 42;
			case LOCAL_LEACK_END: return 43;
			case SOURCE_LEACK: return 44;
			case SOURCE_LEACK_END: return 45;
			case FERT_LEACK: return 46;
			case FERT_LEACK_END: return 48;
			case FERT_NO_FLOW: return 50;
			case FLUSH_MANUAL_START: return 52;
			case FLUSH_START_TIME: return 56;
			case FLUSH_START_DP: return 58;
			case DP_LOOP: return 60;
			case NETWORK_LEAK: return 64;
			case NETWORK_LEAK_END: return 65;
			case AC_POWER: return 66;
			case EC_HIGH: return 67;
			case EC_LOW: return 68;
			case PH_HIGH: return 69;
			case PH_LOW: return 70;
			case EC_DIFF: return 71;
			case PH_DIFF: return 72;
			case FERT_LIMIT: return 73;
			case SYSTEM_RESTART: return 75;
			case RAIN_SHUTDOWN: return 76;
			case FROST_PROTECTION_START: return 77;
			case FROST_PROTECTION_WARN: return 78;
			case FROST_PROTECTION_STOP: return 79;
			case REPEATED_FLOW: return 80;
			case TARGET_ONLINE: return 81;
			case TARGET_OFFLINE: return 82;
			case UNCONTROLLED_VALVE_ON: return 83;
			case UNCONTROLLED_VALVE_OFF: return 84;
			case OUTPUT_OPENED_MANUALLY: return 85;
			case OUTPUT_CLOSED_MANUALLY: return 86;
			case CONDITION_ACTIVE: return 87;
			case PRORGAM_FREEZE: return 88;
			case PRORGAM_RELEASE: return 89;
			case VALVE_DISABLED: return 90;
			case VALVE_ENABLED: return 91;
			case FINISHED_WITH_FERTS: return 92;
			case SHORTCIRCUIT: return 93;
			//1000
			case PROGRAM_STARTED: return 1000;
			case RTU_LOW_BATTERY: return 1001;
			case RTU_COMM_ERROR: return 1002;
			case WATER_NO_FLOW: return 1003;
			case WATER_LEAK: return 1004;
			case START_FERT: return 1005;
			case END_FERT: return 1006;
			case START_FLUSH: return 1007;
			case END_FLUSH: return 1008;
			case CONTROLLER_RESET: return 1009;
			//Fire Wall
			
			case OFFLINE_WATCHDOG: return 1100;
			case FIREWALL_BLOCK: return 1101;
			case FIREWALL_RELEASE: return 1102;
			
			// Only UNKNOWN reaches here, and fromIDD(0) maps back to UNKNOWN, so the round trip
			// still holds for it.
			default: return 0;
		}
	}
	
	private SystemEventType()
	{
		
	}
	
	/**
	 * Every result starts with the three firewall and watchdog events, so device types without a
	 * case get just those three. The list is new on each call, so callers may modify it.
	 */
	public static List<SystemEventType> types(DeviceType dt)
	{
		List<SystemEventType> list = Lists.newArrayList();
		
		list.add(OFFLINE_WATCHDOG);
		list.add(FIREWALL_BLOCK);
		list.add(FIREWALL_RELEASE);
		
		switch(dt)
		{
			
			case DREAM: 
				// Walks codes 5 to 93 in numeric order, so the result follows code order and not
				// declaration order. Codes from 1000 upward are not in this range and are not
				// added here.
				for(int i = 5; i <= 93; i++)
				{
					SystemEventType t = fromIDD(i);
					// Gaps in the code table return UNKNOWN, whose ordinal is 0, so they are
					// skipped.
					if (t.ordinal() > 0) list.add(t);
				}
				
				break;
			
			case SAPIR: 
				// Same scan as the DREAM branch, then specific events are taken out below.
				for(int i = 5; i <= 93; i++)
				{
					SystemEventType t = fromIDD(i);
					if (t.ordinal() > 0) list.add(t);
				}
			
				// remove(Object) drops only the first match, which is enough because the scan adds
				// each event once.
				list.remove(SOURCE_LEACK);
				list.remove(SOURCE_LEACK_END);
				list.remove(EC_DIFF);
				list.remove(EC_HIGH);
				list.remove(EC_LOW);
				list.remove(PH_DIFF);
				list.remove(PH_HIGH);
				list.remove(PH_LOW);
				list.remove(FERT_LIMIT);
				
				break;
			case OASIS:
				// Hand-picked set that mixes codes from the 1000 range, such as PROGRAM_STARTED
				// and WATER_LEAK, with older codes like LOW_PRESSURE.
				list.add(TARGET_OFFLINE);
				list.add(TARGET_ONLINE);
				
				list.add(PROGRAM_STARTED);
				list.add(PROGRAM_FINISHED);
				list.add(START_BY_CYCLE);
				list.add(END_CYCLE);
				
				list.add(INTERRUPTED_BY_TIME);
				
				list.add(START_FERT);
				list.add(END_FERT);
				
				list.add(START_FLUSH);
				list.add(END_FLUSH);
				
				list.add(LOW_PRESSURE);
				list.add(WATER_LEAK);
				list.add(WAIT_CONFLICT);
				list.add(DP_LOOP);
				list.add(FERT_LEACK);
				list.add(HIGH_FLOW);
				list.add(LOW_FLOW);
				list.add(WATER_NO_FLOW);
				list.add(FERT_NO_FLOW);
				list.add(RTU_COMM_ERROR);
				list.add(RTU_LOW_BATTERY);
				list.add(SYS_FREEZE);
				list.add(SYS_RELEASE);
				list.add(LOWBATT);
				list.add(CONTROLLER_RESET);
			// OASIS falls through to here, and this branch only breaks, so its list is returned
			// unchanged.
			default:
				break;
		}
		
		return list;
	}
	
	/**
	 * Manual, timed, cycle and condition starts all count, as does PROGRAM_STARTED from the 1000
	 * range. ENABLED_BY_COND and START_LFERT do not count.
	 */
	public boolean isProgramStart()
	{
		switch(this)
		{
			case MANUAL_PROG_START:
			case MANUAL_PROG_START_LEFT:
			case START_BY_TIME:
			case START_BY_CYCLE:
			case STARTED_BY_COND:
			case PROGRAM_STARTED:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * No constant is both a start and an end. INTERRUPTED_BY_TIME, INTERRUPTED_BY_DAY and
	 * FINISHED_WITH_FERTS are not counted as ends here.
	 */
	public boolean isProgramEnd()
	{
		switch(this)
		{
			case MANUAL_STOP:
			case END_CYCLE:
			case STOPPED_BY_COND:
			case PROGRAM_FINISHED:
				return true;
			default:
				return false;
		}
	}
	
}
