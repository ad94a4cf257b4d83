/*
 * Numeric codes for the Oasis protocol: container numbers, field indexes within each container,
 * and command identifiers. Field indexes restart at 1 in every container, so a field is identified
 * only by container and index together. For example, 1 means OASIS_NOF_OUTPUTS in container 1 but
 * MV_OUT in container 2. Command codes form a separate numbering, from 1 to 15, which
 * OasisCommandBuilder reads.
 */
package com.evreto.controllers.oasis.idd;

public interface OIDD {
	// @formatter:off

	int CONTAINER_CONTROLLER  = 1;
	/**
	 * Container numbers run from 1 to 8; each block of fields below is labelled with the container
	 * it belongs to.
	 */
	int CONTAINER_MV  = 2;
	int CONTAINER_FERT  = 3;
	int CONTAINER_FILTER  = 4;
	int CONTAINER_STATION  = 5;
	int CONTAINER_OUTPUT  = 6;
	int CONTAINER_RTU  = 7;
	int CONTAINER_INPUT  = 8;
				
	//CONTAINER_CONTROLLER (1) fields
	int OASIS_NOF_OUTPUTS  = 1; 
	/**
	 * Controller fields run from 1 to 48 without gaps.
	 */
	int OASIS_NOF_STATIONS  = 2;
	int OASIS_NOF_MV  = 3;
	int OASIS_NOF_FERTS  = 4;
	int OASIS_NOF_FILTERS  = 5;
	int OASIS_CYCLES  = 6;
	int OASIS_FTG_TIME_FORMAT  = 7;
	int OASIS_CYCLES_TIME_FORMAT  = 8;
	int OASIS_NO_FERT_CONTINUE  = 9;
	int OASIS_STOP_ON_PROBLEM  = 10;
	int OASIS_GROUPS  = 11;
	int OASIS_ACC_VOLUME_ENABLED  = 12;
	int OASIS_KEEP_CONCENTRATION  = 13;
	int OASIS_SKIP_STATION  = 14;
	int OASIS_WM_RATIO  = 15;
	int OASIS_IRR_PERIOD  = 16;
	int OASIS_STOP_TIME  = 17;
	int OASIS_BURST_LIMIT = 18;
	int OASIS_ADDRESS  = 19;
	int OASIS_LEAK_ACC  = 20;
	int OASIS_WATER_BUDGET  = 21; 
	int OASIS_NO_WATER_DELAY  = 22;
	int OASIS_FLOW_TOLERANCE  = 23;
	int OASIS_SOLENOID_VOLTAGE  = 24;
	int OASIS_SOLENOID_PULSE_DUR  = 25;
	int OASIS_START_CONTACT  = 26;
	int OASIS_LOW_PRESSURE_ACC  = 27;
	int OASIS_HAS_RF  = 28;
	int OASIS_RF_POLLING_RATE  = 29;
	int OASIS_RF_CHANNEL  = 30;
	int OASIS_CONTENT_ID  = 31;
	int OASIS_TIME  = 32;
	int OASIS_BATTERY_VOLTAGE  = 33;
	int OASIS_BATTERY_STATE  = 34;
	int OASIS_CURR_IRR_DAY  = 35;
	int OASIS_INPUT_STATES  = 36;
	int OASIS_WATER_FLOW  = 37;
	int OASIS_FERT_FLOW  = 38;

	int OASIS_ALARM_WATER_LEAK  = 39;
	int OASIS_ALARM_FERT_LEAK  = 40;
	int OASIS_ALARM_LOW_PRESSURE  = 41;
	int OASIS_ALARM_FROZEN  = 42;

	int OASIS_TIME_SET  = 43;
	int OASIS_NAME  = 44;
	int OASIS_USA_METRICS  = 45;
    int OASIS_ANALOG1  = 46;
    int OASIS_ANALOG2  = 47;
    int OASIS_DEALER  = 48;

    //Object specific fields
    int OASIS_ALARM_SUBSCRIPTION  = 1000;
    /**
     * Values from 1000 up sit far above the highest numbered controller field, 48, so they cannot
     * collide with it.
     */
    int OASIS_HIGH_FLOW_BEHAVIOR  = 1001;
    int OASIS_EVENT_SUBSCRIPTION  = 1002;

	/**
	 * Builds the address of the controller's time field: with container 1 and field 32 the format
	 * gives 1:0.32:0.
	 */
	String OASIS_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_CONTROLLER, OASIS_TIME);
	
	//CONTAINER_MV (2) fields
	int MV_OUT  = 1;
	int MV_MODE  = 2;
	int MV_DELAY  = 3;
	
	//CONTAINER_FERT (3) fields
	int FRT_OUT  = 1;
	int FRT_INJECTOR_MODE  = 2;
	int FRT_DOSAGE_MODE  = 3;
	int FRT_FM_RATIO  = 4;
	int FRT_HOLD_TIME  = 5;
	int FRT_LEAK_ACC  = 6;
	
	//CONTAINER_FILTER (4) fields
	int FLT_OUT  = 1;
	int FLT_MODE  = 2;
	int FLT_INTERVAL_FLUSH  = 3;
	int FLT_INTERVAL_VALVE  = 4;
	int FLT_FLUSH_TIME  = 5;
	/**
	 * No constant uses index 6 in the filter container, so its indexes jump from 5 to 7.
	 */
	int FLT_ACC  = 7;
	int FLT_MAX_LOOPS  = 8;
	int FLT_STATE  = 9;
	int FLT_INTERVAL_LEFT  = 10;
	int FLT_VALVE_INTERVAL_LEFT  = 11;
	int FLT_FLUSHING_LEFT  = 12;
	int FLT_LOOPS_LEFT  = 13;
	int FLT_CURRENT_FILTER  = 14;
	int FLT_ENABLED_IN_FILL  = 15;
	int FLT_DP_LOOPING  = 16;
	
	//CONTAINER_STATION (5) fields
	int STA_MODE  = 1;
	int STA_FLOW_CONTROL  = 2;
	int STA_FILL_TIME  = 3;
	int STA_MIN_FLOW  = 4;
	int STA_NOM_FLOW  = 5;
	int STA_MAX_FLOW  = 6;
	int STA_DAY_CYCLES  = 7;
	int STA_WATER_DAYS  = 8;
	int STA_FERT_DAYS  = 9;
	int STA_START_TIME  = 10;
	int STA_AFTER_STATION  = 11;
	int STA_STATIONS  = 12;
	int STA_WATER_PLANNED  = 13;
	int STA_WATER_BEFORE  = 14;
	int STA_WATER_AFTER  = 15;
	int STA_FERT_PLANNED  = 16;
	int STA_NOF_CYCLES  = 17;
	int STA_CYCLES_INTERVAL  = 18;
	int STA_WATER_ACC  = 19;
	int STA_FERT_ACC  = 20;
	int STA_LOW_FLOW_PERIOD  = 21;
	int STA_HIGH_FLOW_PERIOD  = 22;
	int STA_WATER_BUDGET  = 23;	
	/**
	 * Station fields 24 to 29 have no constants; numbering resumes at 30.
	 */
	int STA_STAGE  = 30;
	int STA_ALARMS  = 31;
    int STA_HALT_REASON  = 32;
    int STA_STATE  = 33;
    int STA_ACTIONS  = 34;
	int STA_CYCLES_LEFT  = 35;
	int STA_LEFT_TO_NEXT_CYCLE  = 36;
	int STA_WATER_LEFT  = 37;
	int STA_FERT_LEFT  = 38;
	int STA_LEFT_DAY_CYCLES  = 39;
	int STA_LAST_FLOW  = 40;
	int STA_LEFT_AUTO_CLOSE  = 41;
	int STA_DISABLED  = 42;

	/**
	 * Like the controller's object-specific fields, these station entries start at 1000.
	 */
	int STA_SCHEDULE_TYPE  = 1000;
    int STA_RUNLIST  = 1001;
    int STA_GROUP  = 1002;

	
	//CONTAINER_OUTPUT (6) fields
	int OUT_RFID  = 1;
	int OUT_RTU_OUTPUT  = 2;
	int OUT_ASSOCIATED  = 3;
	int OUT_COMM_ERROR  = 4;
	int OUT_BATT_ERROR  = 5;
	int OUT_STATE  = 6;
	
	//CONTAINER_RTU (7) fields
	int RTU_DEFINED  = 1;
	int RTU_COMM_ERROR  = 2;
	int RTU_LOW_BATTERY  = 3;
	int RTU_RSSI_RTU  = 4;
	int RTU_RSSI_MASTER  = 5;
	
	//CONTAINER_INPUT (8) fields
	int IN_RFID  = 1;
	int IN_RTU_INPUT  = 2;
	
	//	Commands
	int CMD_START_PROGRAM  = 1;
	/**
	 * OasisCommandBuilder sends start-program with the object's IDD index and a mode; it sends
	 * stop-program, open and close output, and station-alarm clearing with the index alone.
	 */
	int CMD_STOP_PROGRAM  = 2;
	int CMD_FREEZE  = 3;
	int CMD_RELEASE  = 4;
	int CMD_START_FLUSH  = 5;
	int CMD_STOP_FLUSH  = 6;
	int CMD_ENABLE  = 7;
	int CMD_DISABLE  = 8;
	int CMD_OPEN_OUTPUT  = 9;
	int CMD_CLOSE_OUTPUT  = 10;
	int CMD_CLEAR_ALARMS  = 11;
	int CMD_CLEARSTATION_ALARMS  = 12;
	int CMD_RESET_WATER_ACC  = 13;
	int CMD_RESET_FERT_ACC  = 14;
	/**
	 * A reset built with a non-null parameter array is marked as not needing acknowledgement.
	 */
	int CMD_RESET  = 15;

	// @formatter:on
}
