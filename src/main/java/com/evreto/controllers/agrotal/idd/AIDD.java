/*
 * Constant-only interface that holds the integer codes shared by the Agrotal classes: container
 * type codes, command codes, and field positions inside each container. AgrotalImageBuilder walks
 * the container codes in numeric order, and AgrotalPreprocessor watches AT_CONFIG_COUNTER. Field
 * positions start again at 1 for each container kind, so a position only has meaning together with
 * its container code.
 */
package com.evreto.controllers.agrotal.idd;

public interface AIDD {

	// containers
	public static final int CONTAINER_CONTROLLER = 1;
	public static final int CONTAINER_MV = 2;
	public static final int CONTAINER_VALVE = 3;
	public static final int CONTAINER_GROUP = 4;
	public static final int CONTAINER_WM = 5;
	public static final int CONTAINER_FERTSITE = 6;
	public static final int CONTAINER_FILTERSITE = 7;
	public static final int CONTAINER_PROGRAM = 8;

	// commands
	public static final int CMD_START_PROGRAM_NORMAL = 1;
	public static final int CMD_START_PROGRAM_FROM = 2;
	public static final int CMD_START_PROGRAM_ALONE = 3;
	public static final int CMD_STOP_PROGRAM = 4;
	public static final int CMD_SKIP = 5;
	public static final int CMD_ACTIVATE_RAIN_DELAY = 6;
	public static final int CMD_DEACTIVATE_RAIN_DELAY = 7;
	public static final int CMD_PAUSE_PROGRAM = 8;
	public static final int CMD_RESUME_PROGRAM = 9;
	public static final int CMD_START_FLUSH = 10;
	public static final int CMD_STOP_FLUSH = 11;
	public static final int CMD_CANCEL_SHORT_ALARM = 12;
	public static final int CMD_CANCEL_HIGH_PRESS_ALARM = 13;
	public static final int CMD_CANCEL_DP_ALARM = 14;
	public static final int CMD_OPEN_OUTPUT = 15;
	public static final int CMD_CLOSE_OUTPUT = 16;
	public static final int CMD_START_OUTPUT_TEST = 17;
	public static final int CMD_STOP_OUTPUT_TEST = 18;
	public static final int CMD_CANCEL_HIGH_OUT_ALARM = 19;
	public static final int CMD_REMOVE_GROUP = 100;
	public static final int CMD_CLEAR_ALARM = 101;
	public static final int CMD_CLEAR_ACCS = 102;
	
	// controller field positions
	public static final int AT_FIRMWARE = 1;
	public static final int AT_ADAPTER_FIRMWARE = 2;
	public static final int AT_NAME = 3;
	public static final int AT_NOF_OUTS = 4;
	public static final int AT_NOF_VALVES = 5;
	public static final int AT_NOF_MV = 6;
	public static final int AT_NOF_FERTS = 7;
	public static final int AT_NOF_FILTERS = 8;
	public static final int AT_NOF_DS = 9;
	public static final int AT_NOF_DP = 10;
	public static final int AT_NOF_WM = 11;
	public static final int AT_NOF_GROUPS = 12;
	public static final int AT_NOF_FERTSITES = 13;
	public static final int AT_NOF_FILTERSITES = 14;
	public static final int AT_NOF_PROGRAMS = 15;
	public static final int AT_OVERLAP_MODE = 16;
	public static final int AT_OVERLAP_DELAY = 17;
	public static final int AT_RLIST_SIZE = 18;
	public static final int AT_PS_DELAY = 19;
	public static final int AT_PERIOD_ENERGIZING = 20;
	public static final int AT_AC_ON_DELAY = 21;
	public static final int AT_CURR_IRRIGATION_DAY = 23;
	public static final int AT_TIME = 24;
	public static final int AT_FROZEN = 25;
	public static final int AT_RAIN_ACTIVE = 26;
	public static final int AT_RAIN_LEFT = 27;
	public static final int AT_PM_STATE = 28;
	public static final int AT_GENERAL_CONTACT_STATE = 29;
	public static final int AT_ACC_VOLUME = 30;
	public static final int AT_HIGH_PRESSURE = 31;
	public static final int AT_NO_AC = 32;
	public static final int AT_SHORTCIRCUIT = 33;
	public static final int AT_TOO_MANY_ACTIVE_OUTPUTS = 34;
	public static final int AT_POWER_UPDELAY = 35;
	public static final int AT_MEASUREMENT_SYSTEM = 36;
	public static final int AT_MODE = 37;
	public static final int AT_DP_LOOPING = 38;
	/**
	 * AgrotalPreprocessor compares the value of this field with the device's last config time. A
	 * difference triggers a full image reload.
	 */
	public static final int AT_CONFIG_COUNTER = 39;
	public static final int AT_ANALOG_PS = 40;
	
	// mv
	public static final int MV_OUTPUT = 1;
	public static final int MV_OUTPUT_STATE = 2;
	public static final int MV_MODE = 3;
	public static final int MV_OPEN_DELAY = 4;
	public static final int MV_CLOSE_DELAY = 5;
	public static final int MV_CLOSE_MODE = 6;
	
	// valve
	public static final int VALVE_OUTPUT = 1;
	public static final int VALVE_OUTPUT_STATE = 2;	
	public static final int VALVE_IRR_STATE = 3;
	public static final int VALVE_ACC_TIME = 4;
	public static final int VALVE_WB = 5;
	public static final int VALVE_WA = 6;
	
	// group
	public static final int GROUP = 1;
	
	// water meters
	public static final int WM_TYPE = 1;
	public static final int WM_RATIO = 2;
	public static final int WM_FLOW = 3;
	public static final int WM_INPUT_STATE = 4;
	
	// ferts
	public static final int FERTSITE_OUTPUT = 1;
	public static final int FERTSITE_MODE = 2;
	public static final int FERTSITE_ORDER = 3;
	public static final int FERTSITE_FLUSH_MODE = 4;
	public static final int FERTSITE_STATE = 5;
	
	// filters
	public static final int FLT_FIRST_OUT = 1;
	public static final int FLT_DS_OUT = 2;
	public static final int FLT_BETWEEN = 3;
	public static final int FLT_DWELL = 4;
	public static final int FLT_FLUSH_TIME = 5;
	public static final int FLT_DS_DELAY = 6;
	public static final int FLT_DP_DELAY = 7;
	public static final int FLT_AFTER_FERT = 8;
	public static final int FLT_INDIVIDUAL_TIME = 9;
	public static final int FLT_VALVE_FLUSH_TIME = 10;
	public static final int FLT_STATE = 11;
	public static final int FLT_CURRENT_FILTER = 12;
	public static final int FLT_DP_THRESHOLD = 13;
	public static final int FLT_CYCLE = 14;
	public static final int FLT_DP_INPUT_STATE = 15;
	public static final int FLT_DP_VALUE = 16;
	public static final int FLT_TIME_SINCE_LAST = 17;
	public static final int FLT_VALVE_STATE = 18;
	public static final int FLT_DS_VALVE_STATE = 19;
	public static final int FLT_ACC_DP = 20;
	public static final int FLT_ACC_TIME = 21;
	
	// programs
	public static final int PROGRAM_START_TIME = 1;
	public static final int PROGRAM_STOP_TIME = 2;
	public static final int PROGRAM_RUNLIST_DAYS = 3;
	public static final int PROGRAM_TIMING_MODE = 4;
	public static final int PROGRAM_WATER_BUDGET = 5;
	public static final int PROGRAM_PAUSE_TIME = 6;
	public static final int PROGRAM_MAX_CYCLE = 7;
	public static final int PROGRAM_WATER_DOSE = 8;
	public static final int PROGRAM_FERT1_DOSE = 9;
	public static final int PROGRAM_FERT2_DOSE = 10;
	public static final int PROGRAM_FERT3_DOSE = 11;
	public static final int PROGRAM_STATE = 12;
	public static final int PROGRAM_CONTACT = 13;
	public static final int PROGRAM_CURRENT_VALVE = 14;
	public static final int PROGRAM_WATER_LEFT = 15;
	public static final int PROGRAM_FERT_LEFT = 16;
	public static final int PROGRAM_CURRENT_CYCLE = 17;

	/**
	 * These codes start at 1000, above every command and field value defined here, so they cannot
	 * collide with those codes.
	 */
	public static final int ADD_ITEM = 1000;
	public static final int REMOVE_ITEMS = 1001;
	public static final int CHANGE_ITEM = 1002;

}
