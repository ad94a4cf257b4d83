/*
 * Gathers the numeric codes and request names of the DREAM API as interface constants, all
 * implicitly public, static and final, so callers read them as IDD.NAME or by implementing IDD.
 * The numbers are grouped by kind: command codes, container type ids, device-wide property ids,
 * one property block per container type, and finally request name strings. Values repeat across
 * groups. For example, 100 opens most property blocks, and 201 to 205 reappear as card, RTU,
 * output or input and plug-number ids, so a number only means something together with the
 * container it is used with. The five index strings are built from CONTAINER_DEVICE and device
 * property ids when IDD is first initialized.
 */
package com.evreto.controllers.dream.idd;

/**
 * Constant enumerations for DREAM API
 */

public interface IDD {

    /**
     * Every int here is set from a literal, so each is a compile-time constant that Java inlines
     * into the classes reading it; a changed value reaches those classes only once they are
     * recompiled. Command codes run from 1 to 19 with 7 and 8 not declared, so not every value in
     * that range is a command.
     */
    int CMD_PROGRAM_START = 1;
    int CMD_PROGRAM_STOP = 2;
    int CMD_FREEZE = 3;
    int CMD_RELEASE = 4;
    int CMD_FLUSH_START = 5;
    int CMD_FLUSH_STOP = 6;
    int CMD_OUTPUT_OPEN = 9;
    int CMD_OUTPUT_CLOSE = 10;
    int CMD_SYSTEM_TIME = 11;
    int CMD_CANCEL_ALARM = 12;
    int CMD_OBJECT_CREATE = 13;
    int CMD_OBJECT_DELETE = 14;
    int CMD_RESET_ACCUMULATIONS = 15;
    int CMD_SKIP = 16;
    int CMD_RELEASE_TERMINATE = 17;
    int CMD_RF_TEST = 18;
    int CMD_CANCEL_ERROR = 19;
    /**
     * CMD_SYNC shares 1000 with CONTAINER_CROP, DREAM_ALARM_SUBSCRIPTION and DP_CURRENT. Constants
     * from these groups therefore cannot all be case labels in one switch, because Java rejects
     * duplicate labels, and a bare int cannot show which group it came from.
     */
    int CMD_SYNC = 1000;
    int CMD_OPEN_OUTPUT_FOR = 1001;
    int CMD_TELNET_SMS_CALLBACK = 1002;

    /*** OBJECTS ***/

    int OFFSET = 100;

    /**
     * OFFSET (100) equals the first id of most property blocks below. Container type ids skip 2
     * and 3, then 38 to 42, 44, 49 and 50. CONTAINER_DEVICE (1) is the container every index
     * string further down is built with.
     */
    int CONTAINER_ROOT = 0;
    int CONTAINER_DEVICE = 1;
    int CONTAINER_LINE = 4;
    int CONTAINER_MV = 5;
    int CONTAINER_WM = 6;
    int CONTAINER_SRC = 7;
    int CONTAINER_PUMP = 8;
    int CONTAINER_SRC_PROG = 9;
    int CONTAINER_STAGE = 10;
    int CONTAINER_VALVE = 11;
    int CONTAINER_FILTERSITE = 12;
    int CONTAINER_FILTER = 13;
    int CONTAINER_DS = 14;
    int CONTAINER_DP = 15;
    int CONTAINER_FERTSITE = 16;
    int CONTAINER_FERT = 17;
    int CONTAINER_FM = 18;
    int CONTAINER_BOOST = 19;
    int CONTAINER_AGIT = 20;
    int CONTAINER_ECPH = 21;
    int CONTAINER_PM = 22;
    int CONTAINER_FSET = 23;
    int CONTAINER_GROUP = 24;
    int CONTAINER_VWM = 25;
    int CONTAINER_CARD = 26;
    int CONTAINER_CONDITION = 27;
    int CONTAINER_SATTELITE = 28;
    int CONTAINER_AOUT = 29;
    int CONTAINER_REPORT = 30;
    int CONTAINER_ANALOG = 31;
    int CONTAINER_PROGRAM = 32;
    int CONTAINER_SEQUENCE = 33;
    int CONTAINER_DAVIS = 34;
    int CONTAINER_CONTACT = 35;
    int CONTAINER_USER = 36;
    int CONTAINER_BATTERY = 37;
    int CONTAINER_RSET = 43;
    int CONTAINER_RTU = 45;
    int CONTAINER_ALARM = 46;
    int CONTAINER_DRAINAGESITE = 47;
    int CONTAINER_INFLUENCE = 48;
    int CONTAINER_PLUGIN = 51;

    /*** DREAM RELATED OBJECTS ***/

    int CONTAINER_CROP = 1000;
    /**
     * DREAM-related container types run without gaps from 1000 to 1007, above the highest
     * controller container (51), so as the values stand an id of 1000 or more belongs to this set.
     */
    int CONTAINER_PLOT = 1001;
    int CONTAINER_SENSOR_SITE = 1002;
    int CONTAINER_FERT_RECIPE = 1003;
    int CONTAINER_PIPE = 1004;
    int CONTAINER_POLYGON = 1005;
    int CONTAINER_MODEM = 1006;
    int CONTAINER_BAG = 1007;


    /** DREAM SYSTEM CONFIGURATION DEFINITIONS */

    int DREAM_DEALER_GROUPS = 100;
    /**
     * Device-wide property ids start at 100 and are not contiguous: 140 to 149, 187, 204 to 209,
     * 277 to 283, 285, 286 and 288 are not declared. Code walking this range must not assume each
     * number has a name.
     */
    int DREAM_DEALER_PROGS = 101;
    int DREAM_DEALER_WATER_JOBS = 102;
    int DREAM_DEALER_FERT_JOBS = 103;
    int DREAM_REPORTS = 104;
    int DREAM_TOTAL_LINES = 105;
    int DREAM_TOTAL_PUMPS = 106;
    int DREAM_TOTAL_FERTSITES = 107;
    int DREAM_TOTAL_VALVES = 108;
    int DREAM_TOTAL_FERTS = 109;
    int DREAM_TOTAL_MAIN_VALVES = 110;
    int DREAM_TOTAL_FILTERSITES = 111;
    int DREAM_TOTAL_FILTERS = 112;
    int DREAM_TOTAL_CONTACTS = 113;
    int DREAM_TOTAL_SATELLITES = 114;
    int DREAM_TOTAL_WATERMETERS = 115;
    int DREAM_TOTAL_FERTMETERS = 116;
    int DREAM_TOTAL_PRESSMETERS = 117;
    int DREAM_TOTAL_BOOSTERS = 118;
    int DREAM_TOTAL_WATERSOURCES = 119;
    int DREAM_TOTAL_CARDS = 120;
    int DREAM_TOTAL_DPS = 121;
    int DREAM_TOTAL_DS = 122;
    int DREAM_TOTAL_CONDITIONS = 123;
    int DREAM_TOTAL_ALARMS = 124;
    int DREAM_TOTAL_VWM = 125;
    int DREAM_TOTAL_SRC_PROGRAMS = 126;
    int DREAM_TOTAL_ANALOG_INPUTS = 127;
    int DREAM_TOTAL_ANALOG_OUTPUTS = 128;
    int DREAM_TOTAL_FERT_SETS = 129;
    int DREAM_TOTAL_GEN_OUTS = 130;
    int DREAM_TOTAL_AGITATORS = 131;
    int DREAM_MAX_LINK_CELLS = 132;
    int DREAM_MAX_GROUP_SIZE = 133;
    int DREAM_SATELLITE_SIZE = 134;
    int DREAM_VWM_SIZE = 135;
    int DREAM_TOTAL_ECPH_UNITS = 136;
    int DREAM_TOTAL_SMS_RECIPEINTS = 137;
    int DREAM_TOTAL_WEATHER_STATIONS = 138;
    int DREAM_TOTAL_RSETS = 139;
    int DREAM_CYCLES = 150;
    int DREAM_PRIORITY = 151;
    int DREAM_CONDITIONS = 152;
    int DREAM_UNNAMED_GROUPS = 153;
    int DREAM_NAMED_GROUPS = 154;
    int DREAM_TOGETHER = 155;
    int DREAM_DOSAGE_PER_AREA = 156;
    int DREAM_EVAPORATION_ENABLED = 157;
    int DREAM_SPECIAL_WATER = 158;
    int DREAM_SAME_VALVE = 159;
    int DREAM_FERT_SETS = 160;
    int DREAM_FERT_LIMITS = 161;
    int DREAM_PARALLEL_PROG = 162;
    int DREAM_HALT_FLOW = 163;
    int DREAM_DP_FILL_CONTROL = 164;
    int DREAM_FROST_PROTECTION = 165;
    int DREAM_RAIN_DELAY = 166;
    int DREAM_ALARM_SOUND = 167;
    int DREAM_GRADUAL_DELAY = 168;
    int DREAM_LOCAL_FERT_VV = 169;
    int DREAM_LOCALFERT_TT = 170;
    int DREAM_LOCAL_FERT_TV = 171;
    int DREAM_LOCAL_FERT_VT = 172;
    int DREAM_LOCAL_FERT_PROP = 173;
    int DREAM_LOCAL_FERT_TBULK = 174;
    int DREAM_LOCAL_FERT_VBULK = 175;
    int DREAM_CENTRAL_FERT_VV = 176;
    int DREAM_CENTRAL_FERT_TT = 177;
    int DREAM_CENTRAL_FERT_TV = 178;
    int DREAM_CENTRAL_FERT_VT = 179;
    int DREAM_CENTRAL_FERT_PROP = 180;
    int DREAM_CENTRAL_FERT_TBULK = 181;
    int DREAM_CENTRAL_FERT_VBULK = 182;
    int DREAM_AGITATOR_MODE = 183;
    int DREAM_AGITATOR_ON = 184;
    int DREAM_AGITATOR_OFF = 185;

    int DREAM_WATER_PULSE_BEFORE = 186;

    /**
     * DREAM_RESET_TIME (188) is not the id behind DREAM_RESET_TIME_INDEX, which is built from
     * DREAM_RESET_TIME2 (246).
     */
    int DREAM_RESET_TIME = 188;
    int DREAM_NO_PRESS_DELAY = 189;
    int DREAM_FERT_LEAK_LIMIT = 190;
    int DREAM_COMMON_FACTOR = 191;
    int DREAM_MIN_FLOW_DIVIATION = 192;
    int DREAM_MAX_FLOW_DIVIATION = 193;
    int DREAM_FILL_TIME = 194;
    int DREAM_USA_UNITS = 195;
    int DREAM_VERSION = 196;
    int DREAM_REVISION = 197;
    int DREAM_LAST_CONF_TIME = 198;
    int DREAM_EVAPORATION = 199;
    int DREAM_NOM_FLOW_DEFAULT = 200;
    int DREAM_LOGGER_SAMPLING = 201;
    int DREAM_DREAM_NAME = 202;

    /**
     * DREAM_SOURCE_SEQ_OPTION is 203, the number that marks an output in the binding ids of later
     * blocks. Inside the device block it is only a property id.
     */
    int DREAM_SOURCE_SEQ_OPTION = 203;

    /**
     * DREAM_CURRENT_TIME (210) is the id that DREAM_CURR_TIME_INDEX formats into its string.
     */
    int DREAM_CURRENT_TIME = 210;
    int DREAM_BATTERY_VOLTAGE = 211;
    int DREAM_ALARM_FROZEN = 212;
    int DREAM_ALARM_LOWBATT = 213;
    int DREAM_ALARM_SHORT_CIRCUIT = 214;
    int DREAM_ALARM_COMM_PEREPH = 215;
    int DREAM_ALARM_COMM_RTU = 216;
    int DREAM_ALARM_NO_PRESSURE = 217;
    int DREAM_ALARM_WATER_BURST = 218;
    int DREAM_ALARM_FERT_BURST = 219;
    int DREAM_ALARM_DP_LOOP = 220;
    int DREAM_ALARM_NO_FERT = 221;
    int DREAM_ALARM_HIGHFLOW = 222;
    int DREAM_ALARM_LOWFLOW = 223;
    int DREAM_ALARM_RTU_OVERLOAD = 224;
    int DREAM_ALARM_NO_PC = 225;
    int DREAM_ALARM_NO_PERIPH_AC = 226;
    int DREAM_ALARM_NET_PROTECT = 227;
    int DREAM_ALARM_WRONG_PERIPH = 228;
    int DREAM_ALARM_EC = 229;
    int DREAM_ALARM_PH = 230;
    int DREAM_ALARM_ECPH = 231;
    int DREAM_ALARM_RPT_FLOW = 232;
    int DREAM_ALARM_RTU_LOWBATT = 233;
    int DREAM_ALARM_RAIN_DELAY = 234;
    int DREAM_ALARM_FROST = 235;
    int DREAM_DOSAGE_MODE = 236;
    int DREAM_AREA_UNITS = 237;
    int DREAM_PROGRAM_STOP_TIME = 238;
    int DREAM_PUMP_FAIL_DETECT = 239;
    int DREAM_SMS_ENABLED = 240;
    int DREAM_SMS_OFF_PERIOD = 241;
    int DREAM_MODEM_STATE = 242;
    int DREAM_LOG_RATE_BAT = 243;
    int DREAM_LOG_RATE_ACC = 244;
    int DREAM_CONFIG_TIME = 245;
    int DREAM_RESET_TIME2 = 246;
    int DREAM_RLIST_CURR_DAY = 247;
    int DREAM_RLIST_SIZE = 248;
    int DREAM_SERIAL_NUMBER = 249;
    int DREAM_DEFAULT_FERT_MODE = 250;
    int DREAM_SYSTEM_LANG = 251;
    int DREAM_TIME_ZONE = 252;
    int DREAM_LONG_GROUPS = 253;
    int DREAM_SHOW_IO_COMM_ERRORS = 254;
    int DREAM_SEQUENTIAL_FERT = 255;
    int DREAM_VALVE_CTRL_DELAY = 256;
    int DREAM_ALARM_DEAD_VALVE = 257;
    int DREAM_VALVE_CTRL_ENABLED = 258;
    int DREAM_ACC_RADIATION_ENABLED = 259;
    int DREAM_RADIATION_LOG_PERIOD = 260;
    int DREAM_WATER_ACC_UNITS = 261;
    int DREAM_LOG_HYST = 262;
    int DREAM_COMM_LOG_ENABLED = 263;
    int DREAM_APP_TYPE = 264;
    int DREAM_SENSORS_LOG_HYST = 265;
    int DREAM_FLUSH_FROM_LAST = 266;
    int DREAM_TIME_ACC_ENABLED = 267;
    int DREAM_FREEZE_REASON = 268;
    int DREAM_NO_FERT_DELAY = 269;
    int DREAM_SUBVERSION = 270;
    int DREAM_RTU_LOG = 271;
    int DREAM_BOOSTER_MODE = 272;
    int DREAM_STOP_WITH_FERT = 273;
    int DREAM_LINE_FILL_CONTROL = 274;
    int DREAM_SEQUENTIAL_MODE = 275;
    int DREAM_RESET_LEAK_DAILY = 276;
    /**
     * DREAM_DIFF_MAIN_VALVE_DELAY jumps from 276 to 284, leaving 277 to 283 free.
     */
    int DREAM_DIFF_MAIN_VALVE_DELAY = 284;

    int DREAM_AREA_RESOLUTION_EXT = 287;
    int DREAM_SUBTYPE = 289;
    int DREAM_USE_USER_DEFINED_ID = 290;
    int DREAM_SPECIAL_WATER_ADD = 291;

    /**
     * The two subscription ids sit at 1000 and 1001, outside the 100 to 291 span of the other
     * device properties, and they equal CONTAINER_CROP and CONTAINER_PLOT.
     */
    int DREAM_ALARM_SUBSCRIPTION = 1000;
    int DREAM_EVENT_SUBSCRIPTION = 1001;

    /**
     * String.format replaces each %d with its argument in decimal, so CONTAINER_DEVICE 1 and
     * DREAM_CURRENT_TIME 210 give "1:0.210:0". Because the value comes from a method call, these
     * fields are not compile-time constants: they are computed when IDD is initialized, are not
     * inlined into other classes, and cannot be case labels in a switch on strings.
     */
    String DREAM_CURR_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_CURRENT_TIME);
    /**
     * With 1 and DREAM_CONFIG_TIME 245 the same pattern gives "1:0.245:0".
     */
    String DREAM_CONFIG_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_CONFIG_TIME);
    /**
     * Built from DREAM_RESET_TIME2, so 1 and 246 give "1:0.246:0"; using DREAM_RESET_TIME instead
     * would give "1:0.188:0".
     */
    String DREAM_RESET_TIME_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_RESET_TIME2);
    /**
     * With 1 and DREAM_SERIAL_NUMBER 249 the result is "1:0.249:0".
     */
    String DREAM_SERIAL_NUMBER_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_SERIAL_NUMBER);
    /**
     * With 1 and DREAM_TIME_ZONE 252 the result is "1:0.252:0". All five strings repeat the
     * "%d:0.%d:0" layout, so a change of layout must be made in each line.
     */
    String DREAM_TZ_INDEX = String.format("%d:0.%d:0", CONTAINER_DEVICE, DREAM_TIME_ZONE);


    /** LINE DEFINITIONS */

    int LINE_SECOND_INDEX = 100;
    /**
     * Line property ids form one unbroken run from 100 to 117, and this block declares no
     * hardware-binding ids.
     */
    int LINE_NOF_VALVES = 101;
    int LINE_MAIN_VALVE = 102;
    int LINE_CENTRAL_FERTSITE = 103;
    int LINE_CENTRAL_FILTERSITE = 104;
    int LINE_LOW_FLOW_OPT = 105;
    int LINE_HIGH_FLOW_OPT = 106;
    int LINE_LOW_FLOW_RESP = 107;
    int LINE_HIGH_FLOW_RESP = 108;
    int LINE_BURST_LIMIT = 109;
    int LINE_DEFAULT_WATER_SOURCE = 110;
    int LINE_ALIAS = 111;
    int LINE_STATE = 112;
    int LINE_WM = 113;
    int LINE_PM = 114;
    int LINE_LOCAL_FERTSITE = 115;
    int LINE_LOCAL_FILTERSITE = 116;
    int LINE_FREEZE_REASON = 117;


    /** MAIN VALVE */

    int MV_CARD = 201;
    /**
     * The binding ids 201 (card), 202 (RTU), 203 (output) and 205 (plug number) are declared
     * before the ordinary properties 100 to 105, so declaration order does not follow numeric
     * order. This block leaves 204 unused.
     */
    int MV_RTU = 202;
    int MV_OUT = 203;
    int MV_PLUG_NUM = 205;
    int MV_MODE = 100;
    int MV_DELAY = 101;
    int MV_ALIAS = 102;
    int MV_STATE = 103;
    int MV_CLOSE_MODE = 104;
    int MV_CLOSE_DELAY = 105;

    /** WATERMETER */

    int WM_CARD = 201;
    /**
     * WM_OUT is 204, not the 203 used by MV_OUT and the other *_OUT ids. It is the same value as
     * DP_INP, FM_INP, PM_INPUT, ANALOG_INP and CONTACT_INP. The water meter properties run from
     * 100 to 111 with 108 not declared.
     */
    int WM_RTU = 202;
    int WM_OUT = 204;
    int WM_PLUG_NUM = 205;
    int WM_RATIO = 100;
    int WM_TYPE = 101;
    int WM_ALIAS = 102;
    int WM_STATE = 103;
    int WM_ACCUMULATION = 104;
    int WM_FLOW = 105;
    int WM_LINE = 106;
    int WM_DAQ_RATE = 107;
    int WM_SENSOR_ID = 109;
    int WM_MAX_FLOW = 110;
    int WM_USER_DEFINED_ID = 111;

    /** WATER SOURCE  */

    int WS_MODE = 100;
    /**
     * Water source properties run unbroken from 100 to 109, and the block has no binding ids.
     */
    int WS_POWER = 101;
    int WS_NOF_PUMPS = 102;
    int WS_WM = 103;
    int WS_MASK = 104;
    int WS_DELAY = 105;
    int WS_ALAIS = 106;
    int WS_STATE = 107;
    int WS_PROGRAM = 108;
    int WS_FIRST_PUMP = 109;

    /* PUMP */
    int PUMP_CARD = 201;
    /**
     * Pump binding ids follow the same 201, 202, 203 and 205 layout as the main valve block.
     */
    int PUMP_RTU = 202;
    int PUMP_OUT = 203;
    int PUMP_PLUG_NUM = 205;

    /**
     * Pump properties restart at 100 after the binding ids and end at 103.
     */
    int PUMP_STATE = 100;
    int PUMP_ALIAS = 101;
    int PUMP_SOURCE_INDEX = 102;
    int PUMP_POSITION_IN_SOURCE = 103;

    /* WATER SOURCE PROGRAM */
    int WS_PROGRAM_HIGH_DELAY = 100;
    /**
     * These ids overlap the water source ids above (WS_PROGRAM_HIGH_DELAY and WS_MODE are both
     * 100), so the container in use decides which meaning applies.
     */
    int WS_PROGRAM_LOW_DELAY = 101;
    int WS_PROGRAM_CURRENT_STAGE = 102;
    int WS_STAGE_MAP = 103;
    int WS_STAGE_HIGH_LIMIT = 104;

    /* VALVE */
    int VALVE_CARD = 201;
    /**
     * Valve binding ids use the shared 201, 202, 203 and 205 layout.
     */
    int VALVE_RTU = 202;
    int VALVE_OUT = 203;
    int VALVE_PLUG_NUM = 205;

    /**
     * Valve properties form one unbroken run from 100 to 124.
     */
    int VALVE_MIN_FLOW = 100;
    int VALVE_MAX_FLOW = 101;
    int VALVE_FILL_DELAY = 102;
    int VALVE_DOSAGE_METHOD = 103;
    int VALVE_AREA = 104;
    int VALVE_FACTOR = 105;
    int VALVE_ACCUMULATION = 106;
    int VALVE_ACCUMULATION_TIME = 107;
    int VALVE_CENTRAL_FERT_ACC = 108;
    int VALVE_LOCAL_FERT_ACC = 109;
    int VALVE_CENTRAL_FERT_LIMITS = 110;
    int VALVE_LOCAL_FERT_LIMITS = 111;
    int VALVE_LINE = 112;
    int VALVE_ALIAS = 113;
    int VALVE_STATE = 114;
    int VALVE_NOMINAL_FLOW = 115;
    int VALVE_POSITION_IN_LINE = 116;
    int VALVE_LAST_ACCUMULATION = 117;
    int VALVE_LAST_ACCUMULATION_TIME = 118;
    int VALVE_LAST_CF_ACCUMULATION = 119;
    int VALVE_LAST_LF_ACCUMULATION = 120;
    int VALVE_CONTROL_CONTACT = 121;
    int VALVE_SPECIAL_FUNC = 122;
    int VALVE_DRAINAGESITE = 123;
    int VALVE_USER_DEFINED_ID = 124;

    /* FILTERSITE */
    int FILTERSITE_NOF_FILTERS = 100;
    /**
     * Filter site properties run unbroken from 100 to 123, with no binding ids.
     */
    int FILTERSITE_ID = 101;
    int FILTERSITE_MODE = 102;
    int FILTERSITE_DP_DELAY = 103;
    int FILTERSITE_LOOP_LIMITS = 104;
    int FILTERSITE_BETWEEN_TIME = 105;
    int FILTERSITE_FLUSH_TIME = 106;
    int FILTERSITE_PAUSE_TIME = 107;
    int FILTERSITE_PREDWELL_TIME = 108;
    int FILTERSITE_SPECIAL_TIME = 109;
    int FILTERSITE_BETWEEN_VOLUME = 110;
    int FILTERSITE_ALIAS = 111;
    int FILTERSITE_STATE = 112;
    int FILTERSITE_BETWEEN_LEFT = 113;
    int FILTERSITE_FLUSH_LEFT = 114;
    int FILTERSITE_PAUSE_LEFT = 115;
    int FILTERSITE_ACC_TIME = 116;
    int FILTERSITE_ACC_DP = 117;
    int FILTERSITE_CURR_FILTER = 118;
    int FILTERSITE_DS = 119;
    int FILTERSITE_DP = 120;
    int FILTERSITE_PREDWELL_LEFT = 121;
    int FILTERSITE_DP_COUNT = 122;
    int FILTERSITE_SATID = 123;

    /* FILTER */
    int FILTER_CARD = 201;
    /**
     * Filter binding ids, then properties 100 to 104.
     */
    int FILTER_RTU = 202;
    int FILTER_OUT = 203;
    int FILTER_PLUG_NUM = 205;
    int FILTER_STATE = 100;
    int FILTER_ALIAS = 101;
    int FILTER_SITE = 102;
    int FILTER_SITE_POSITION = 103;
    int FILTER_INDIVIDUAL_TIME = 104;

    /* DS */
    int DS_CARD = 201;
    /**
     * Binding ids 201 to 203 and 205, then properties 100 to 102.
     */
    int DS_RTU = 202;
    int DS_OUT = 203;
    int DS_PLUG_NUM = 205;
    int DS_STATE = 100;
    int DS_ALIAS = 101;
    int DS_SITE = 102;

    /* DP */
    int DP_CARD = 201;
    /**
     * DP_INP takes 204, the value the input-side blocks share.
     */
    int DP_RTU = 202;
    int DP_INP = 204;
    int DP_PLUG_NUM = 205;
    int DP_STATE = 100;
    int DP_ALIAS = 101;
    int DP_SITE = 102;
    int DP_SENSOR_ID = 103;
    int DP_LEVEL = 104;
    /**
     * DP_CURRENT stands apart at 1000, outside the 100 range, and equals CMD_SYNC and
     * CONTAINER_CROP.
     */
    int DP_CURRENT = 1000;

    /* FERTSITE */
    int FERTSITE_NOF_FERTS = 100;
    /**
     * Fert site properties run unbroken from 100 to 107.
     */
    int FERTSITE_NO_FERT_OPT = 101;
    int FERTSITE_ALIAS = 102;
    int FERTSITE_STATE = 103;
    int FERTSITE_BOOSTER = 104;
    int FERTSITE_ECPH = 105;
    int FERTSITE_BOOSTER_MAP = 106;
    int FERTSITE_FM_MAP = 107;

    /* FERT */
    int FERT_CARD = 201;
    /**
     * After the binding ids, fert properties run from 100 to 110, then jump to 114 and 116, so 111
     * to 113 and 115 are not declared.
     */
    int FERT_RTU = 202;
    int FERT_OUT = 203;
    int FERT_PLUG_NUM = 205;
    int FERT_STATE = 100;
    int FERT_ALIAS = 101;
    int FERT_ACCUMULATION = 102;
    int FERT_SHORTEST_PULSE = 103;
    int FERT_RATIO = 104;
    int FERT_FLOW = 105;
    int FERT_SITE = 106;
    int FERT_FM = 107;
    int FERT_AGITATOR = 108;
    int FERT_SITE_POSITION = 109;
    int FERT_DAQ_RATE = 110;
    int FERT_MAX_FLOW = 114;
    int FERT_USER_DEFINED_ID = 116;

    /* BOOSTER */
    int BOOSTER_CARD = 201;
    /**
     * Booster binding ids, then properties 100 to 102.
     */
    int BOOSTER_RTU = 202;
    int BOOSTER_OUT = 203;
    int BOOSTER_PLUG_NUM = 205;
    int BOOSTER_STATE = 100;
    int BOOSTER_ALIAS = 101;
    int BOOSTER_SITE = 102;

    /* AGITATOR */
    int AGITATOR_CARD = 201;
    /**
     * Agitator binding ids, then properties 100 and 101.
     */
    int AGITATOR_RTU = 202;
    int AGITATOR_OUT = 203;
    int AGITATOR_PLUG_NUM = 205;
    int AGITATOR_STATE = 100;
    int AGITATOR_ALIAS = 101;

    /* FERTMETER */
    int FM_CARD = 201;
    /**
     * FM_ALIAS is 100 and FM_STATE is 101, the reverse of blocks such as PM (PM_STATE 100,
     * PM_ALIAS 101). State and alias ids therefore cannot be carried from one block to another.
     */
    int FM_RTU = 202;
    int FM_INP = 204;
    int FM_PLUG_NUM = 205;
    int FM_ALIAS = 100;
    int FM_STATE = 101;
    int FM_FERT = 102;
    int FM_SENSOR_ID = 103;
    int FM_FLOW = 104;

    /* ECPH */
    int ECPH_CARD = 201;
    /**
     * ECPH_CARD is the only binding id in this block. Its properties start at 101, since 100 is
     * not declared, and run to 125.
     */
    int ECPH_LOW_VALUE = 101;
    int ECPH_LOW_DELAY = 102;
    int ECPH_LOW_ALARM = 103;
    int ECPH_HIGH_VALUE = 104;
    int ECPH_HIGH_DELAY = 105;
    int ECPH_HIGH_ALARM = 106;
    int ECPH_INJECTOR_MODE = 107;
    int ECPH_NOMINAL_FLOW = 108;
    int ECPH_TARGET_EC = 109;
    int ECPH_TARGET_PH = 110;
    int ECPH_BASIS = 111;
    int ECPH_CURRENT_EC = 112;
    int ECPH_AVERAGE_EC = 113;
    int ECPH_CURRENT_PH = 114;
    int ECPH_AVERAGE_PH = 115;
    int ECPH_TEMPERATURE = 116;
    int ECPH_ALARM_FLAGS = 117;
    int ECPH_STATE_EC = 118;
    int ECPH_STATE_PH = 119;
    int ECPH_ALIAS = 120;
    int ECPH_WATER = 121;
    int ECPH_CONTROL = 122;
    int ECPH_CONCENTRATION_LOW = 123;
    int ECPH_CONCENTRATION_HIGH = 124;
    int ECPH_DAQ_RATE = 125;

    /* PRESSMETER */
    int PM_CARD = 201;
    /**
     * PM_INPUT takes 204 like the other input ids, then properties 100 to 103 follow.
     */
    int PM_RTU = 202;
    int PM_INPUT = 204;
    int PM_PLUG_NUM = 205;
    int PM_STATE = 100;
    int PM_ALIAS = 101;
    int PM_SENSOR_ID = 102;
    int PM_LEVEL = 103;

    /* FERT SET  */
    int FSET_MODE = 100;
    /**
     * Fert set properties run from 100 to 104.
     */
    int FSET_DOSAGE = 101;
    int FSET_TARGET_EC = 102;
    int FSET_TARGET_PH = 103;
    int FSET_ALIAS = 104;

    /* GROUP */
    int GROUP_VALVES = 100;
    /**
     * Group properties are just 100 and 101.
     */
    int GROUP_ALIAS = 101;

    /* VIRTUAL WATER METER */
    int VWM_RATIO = 100;
    /**
     * Virtual water meter properties run unbroken from 100 to 111, with no binding ids.
     */
    int VWM_LINE = 101;
    int VWM_FUNC = 102;
    int VWM_OUT_TYPE = 103;
    int VWM_OUT_INDEX = 104;
    int VWM_RESPONSE = 105;
    int VWM_ACCUMULATION = 106;
    int VWM_ALIAS = 107;
    int VWM_FLOW = 108;
    int VWM_FORMULA = 109;
    int VWM_DAQ_RATE = 110;
    int VWM_USER_DEFINED_ID = 111;

    /* CARD */
    int CARD_TYPE = 100;
    /**
     * Within the card block, 100 to 112 are the card's own properties, while other blocks refer to
     * a card with 201.
     */
    int CARD_ADDRESS = 101;
    int CARD_PARAM = 102;
    int CARD_ALIAS = 103;
    int CARD_STATE = 104;
    int CARD_RTU_MAP = 105;
    int CARD_ERR_MAP = 106;
    int CARD_PROBLEM_MAP = 107;
    int CARD_MODE = 108;
    int CARD_ERROR_COUNT = 109;
    int CARD_PARAM2 = 110;
    int CARD_DISABLED_MAP = 111;
    int CARD_FIRMWARE = 112;

    /* CONDITION */
    int COND_TYPE = 100;
    /**
     * Condition properties run unbroken from 100 to 111.
     */
    int COND_TARGET_INDEX = 101;
    int COND_ACTIVE_STATE = 102;
    int COND_REACTION_TIME = 103;
    int COND_ENABLED = 104;
    int COND_VALUE = 105;
    int COND_STATE = 106;
    int COND_EXPRESSION = 107;
    int COND_ALIAS = 108;
    int COND_TIME_RANGE_FROM = 109;
    int COND_TIME_RANGE_UNTIL = 110;
    int COND_PRODUCE_EVENTS = 111;

    /* SATELLITE */
    int SAT_CARD = 201;
    /**
     * Satellite binding ids, then properties 100 to 102.
     */
    int SAT_RTU = 202;
    int SAT_OUT = 203;
    int SAT_PLUG_NUM = 205;
    int SAT_STATE = 100;
    int SAT_ALIAS = 101;
    int SAT_OBJECTS = 102;

    /* AOUT */
    int AOUT_CARD = 201;
    /**
     * Analog output binding ids use the 201, 202, 203 and 205 layout.
     */
    int AOUT_RTU = 202;
    int AOUT_OUT = 203;
    int AOUT_PLUG_NUM = 205;
    /**
     * Analog output properties run unbroken from 100 to 114.
     */
    int AOUT_NO_POWER = 100;
    int AOUT_IO_COMM = 101;
    int AOUT_SHORT = 102;
    int AOUT_RTU_COMM = 103;
    int AOUT_NO_PRESSURE = 104;
    int AOUT_WATER_BURST = 105;
    int AOUT_FERT_BURST = 106;
    int AOUT_FILTER_LOOP = 107;
    int AOUT_NO_FERT_FLOW = 108;
    int AOUT_WATER_OVERFLOW = 109;
    int AOUT_WATER_LOW_FLOW = 110;
    int AOUT_PUMP_FAILURE = 111;
    int AOUT_MODE = 112;
    int AOUT_STATE = 113;
    int AOUT_ALIAS = 114;

    /* REPORT */
    int REPORT_CODE = 100;
    /**
     * Report properties run from 100 to 104.
     */
    int REPORT_ID1 = 101;
    int REPORT_ID2 = 102;
    int REPORT_VALUE = 103;
    int REPORT_TIME = 104;

    /* ANALOG*/
    int ANALOG_CARD = 201;
    /**
     * ANALOG_INP is 204, matching the other input ids.
     */
    int ANALOG_RTU = 202;
    int ANALOG_INP = 204;
    int ANALOG_PLUG_NUM = 205;
    /**
     * Analog properties form one unbroken run from 100 to 120.
     */
    int ANALOG_TYPE = 100;
    int ANALOG_UNITS = 101;
    int ANALOG_BASE = 102;
    int ANALOG_MIN = 103;
    int ANALOG_MAX = 104;
    int ANALOG_VALUE = 105;
    int ANALOG_STATE = 106;
    int ANALOG_ALIAS = 107;
    int ANALOG_DAQ_RATE = 108;
    int ANALOG_METEO = 109;
    int ANALOG_MANTISSA = 110;
    int ANALOG_TH_LOW = 111;
    int ANALOG_TH_HIGH = 112;
    int ANALOG_MEASUREMENT_DELAY = 113;
    int ANALOG_MEASUREMENT_RATE = 114;
    int ANALOG_DATA_SOURCE = 115;
    int ANALOG_OVERSAMPLING = 116;
    int ANALOG_CALC_TYPE = 117;
    int ANALOG_BASE_SENSORS = 118;
    int ANALOG_UNITS_DESCR = 119;
    int ANALOG_VALUE_TS = 120;

    /* PROGRAM */
    int PROGRAM_PRIORITY = 100;
    /**
     * Program properties are not contiguous: 111, 112, 114 and 133 to 136 are not declared, and
     * the last two ids are 137 and 138.
     */
    int PROGRAM_COND_START = 101;
    int PROGRAM_COND_STOP = 102;
    int PROGRAM_COND_ENABLE = 103;
    int PROGRAM_COND_DISABLE = 104;
    int PROGRAM_TIME_START = 105;
    int PROGRAM_TIME_STOP = 106;
    int PROGRAM_CYCLES_PER_START = 107;
    int PROGRAM_TIME_BETWEEN_CYCLES = 108;
    int PROGRAM_DAYS_CYCLE = 109;
    int PROGRAM_LEFT_DAY = 110;
    int PROGRAM_RUN_LIST = 113;
    int PROGRAM_STATE = 115;
    int PROGRAM_CURRENT_UNIT = 116;
    int PROGRAM_CURRENT_DAY_CYCLE = 117;
    int PROGRAM_LEFT_BETW_CYCLE = 118;
    int PROGRAM_LEFT_CYCLES = 119;
    int PROGRAM_ALIAS = 120;
    int PROGRAM_SEQUENCE = 121;
    int PROGRAM_COMPLETION = 122;
    int PROGRAM_WAIT_REASON = 123;
    int PROGRAM_CYCLING_MODE = 124;
    int PROGRAM_RADSET = 125;
    int PROGRAM_TIME_SINCE_CYCLE_START = 126;
    int PROGRAM_RAD_ACC = 127;
    int PROGRAM_LAST_STOP = 128;
    int PROGRAM_NEXT_RUN = 129;
    int PROGRAM_LAST_STATE = 130;
    int PROGRAM_START_REASON = 131;
    int PROGRAM_STOP_REASON = 132;
    int PROGRAM_LOG_OPTION = 137;
    int PROGRAM_LAST_RUN = 138;

    /*DREAM */
    int PROGRAM_MODIFICATION = 200;
    /**
     * PROGRAM_MODIFICATION (200) and PROGRAM_SCHEDULE_TYPE (201) form a separate range. 201 is the
     * card id in other blocks, but the program block declares no card id, so the two do not clash
     * within it.
     */
    int PROGRAM_SCHEDULE_TYPE = 201;

    /* SEQUENCE */
    int SEQ_STATE = 100;
    /**
     * Sequence properties start at 100, skip 101 to 103, then run unbroken from 104 to 137.
     */
    int SEQ_SOURCE = 104;
    int SEQ_WATER_MODE = 105;
    int SEQ_WATER_PLANNED = 106;
    int SEQ_WATER_CALC = 107;
    int SEQ_WATER_LEFT = 108;
    int SEQ_WATER_BEFOR_LOCAL = 109;
    int SEQ_WATER_BEFOR_SPECIAL = 110;
    int SEQ_WATER_BEFOR_CENTRAL = 111;
    int SEQ_WATER_AFTER = 112;
    int SEQ_LF_MODE = 113;
    int SEQ_LF_PLANNED = 114;
    int SEQ_LF_LEFT = 115;
    int SEQ_LF_SCALE = 116;
    int SEQ_CF_MODE = 117;
    int SEQ_CF_PLANNED = 118;
    int SEQ_CF_LEFT = 119;
    int SEQ_CF_SCALE = 120;
    int SEQ_EC_LOCAL_PLANNED = 121;
    int SEQ_EC_LOCAL_LAST = 122;
    int SEQ_EC_LOCAL_AVG = 123;
    int SEQ_PH_LOCAL_PLANNED = 124;
    int SEQ_PH_LOCAL_LAST = 125;
    int SEQ_PH_LOCAL_AVG = 126;
    int SEQ_EC_CENTRAL_PLANNED = 127;
    int SEQ_EC_CENTRAL_LAST = 128;
    int SEQ_EC_CENTRAL_AVG = 129;
    int SEQ_PH_CENTRAL_PLANNED = 130;
    int SEQ_PH_CENTRAL_LAST = 131;
    int SEQ_PH_CENTRAL_AVG = 132;
    int SEQ_FLOW = 133;
    int SEQ_FSET_LOCAL = 134;
    int SEQ_FSET_CENTRAL = 135;
    int SEQ_WATER_BEFORE_MODE = 136;
    int SEQ_WATER_BEFOR_SPECIAL_ADD = 137;

    /* WEATHER */
    int WEATHER_RAIN_LIMIT = 100;
    /**
     * Weather properties run unbroken from 100 to 115.
     */
    int WEATHER_RAIN_DELAY = 101;
    int WEATHER_RAIN_DELAY_LEFT = 102;
    int WEATHER_RAIN_DAYS = 103;
    int WEATHER_RAIN_SENSOR = 104;
    int WEATHER_RAIN_CONTACT = 105;
    int WEATHER_FROST_PROGRAM_TYPE = 106;
    int WEATHER_FROST_HYST = 107;
    int WEATHER_FROST_PROGRAM_ID = 108;
    int WEATHER_FROST_CONTACT = 109;
    int WEATHER_FROST_ON_TEMP = 110;
    int WEATHER_FROST_OFF_TEMP = 111;
    int WEATHER_FROST_COUNT = 112;
    int WEATHER_TEMP_SENSOR = 113;
    int WEATHER_DEW_SENSOR = 114;
    int WEATHER_EVAPO_RAIN_DEDUCTION = 115;

    /* CONTACT */
    int CONTACT_CARD = 201;
    /**
     * Contact binding ids use 204 for the input, then properties 100 and 101.
     */
    int CONTACT_RTU = 202;
    int CONTACT_INP = 204;
    int CONTACT_PLUG_NUM = 205;
    int CONTACT_STATE = 100;
    int CONTACT_ALIAS = 101;

    /* USER */
    int USER_NAME = 100;
    /**
     * User properties run unbroken from 100 to 108.
     */
    int USER_TELEPHONE = 101;
    int USER_USE_SMS = 102;
    int USER_SV_MESSAGE = 103;
    int USER_SUBSCRIPTION_LIST = 104;
    int USER_SV_TIME = 105;
    int USER_SV_PERIOD = 106;
    int USER_EMAIL = 107;
    int USER_USE_EMAILS = 108;

    /* BATTERY */
    int BATTERY_VOLTAGE = 100;
    /**
     * Battery properties are 100 and 101.
     */
    int BATTERY_STATE = 101;

    /* RSET */
    int RSET_START_TIME = 100;
    /**
     * RSET properties run unbroken from 100 to 106.
     */
    int RSET_STOP_TIME = 101;
    int RSET_MIN_TIME = 102;
    int RSET_MAX_TIME = 103;
    int RSET_THRESHOLD = 104;
    int RSET_SENSOR = 105;
    int RSET_COEFFICIENT = 106;

    /* RTU */
    int RTU_CARD = 100;
    /**
     * RTU_CARD is 100, not 201: in the RTU block the card is an ordinary property in the 100
     * range.
     */
    int RTU_INDEX = 101;
    int RTU_TYPE = 102;
    int RTU_STATE = 103;
    int RTU_PLUG_TYPE = 104;

    /* ALARM */
    int ALARM_DESCRIPTOR = 100;

    /* DRAINAGESITE */
    int DRAINAGESITE_STYPE = 100;               // index 1
    /**
     * Each value here equals its index plus 99, so DRAINAGESITE_DIV_COEF at 101 is index 2 and
     * DRAINAGESITE_ALIAS at 107 is index 8.
     */
    int DRAINAGESITE_DIV_COEF = 101;            // index 2
    int DRAINAGESITE_ON_DELAY = 102;            // index 3
    int DRAINAGESITE_OFF_DELAY = 103;           // index 4
    int DRAINAGESITE_WM = 104;                  // index 5
    int DRAINAGESITE_EC_SENSOR = 105;           // index 6
    int DRAINAGESITE_PH_SENSOR = 106;           // index 7
    int DRAINAGESITE_ALIAS = 107;               // index 8

    /* INFLUENCE */
    int INFLUENCE_ITYPE = 100;
    /**
     * Influence properties run unbroken from 100 to 105.
     */
    int INFLUENCE_PVAL = 101;
    int INFLUENCE_TVAL = 102;
    int INFLUENCE_ALIAS = 103;
    int INFLUENCE_CONDES = 104;
    int INFLUENCE_BASE = 105;

    /* PLUGIN */
    int PLUGIN_STATE = 100;
    /**
     * PLUGIN_CARD (101) and PLUGIN_RTU (102) sit in the 100 range rather than at the 201 and 202
     * binding ids of other blocks.
     */
    int PLUGIN_CARD = 101;
    int PLUGIN_RTU = 102;
    int PLUGIN_INDEX = 103;
    int PLUGIN_TYPE = 104;

    /* DREAM_API REQUESTS */

    String RQ_GETIMAGE = "getImage";
    /**
     * Request names are plain string literals, so they are compile-time constants and interned.
     * Any text received at runtime must still be compared with equals, which is case-sensitive, so
     * "getdata" does not match RQ_GETDATA.
     */
    String RQ_GETDATA = "getData";
    String RQ_GETDELTA = "getDelta";
    String RQ_GETINFO = "getInfo";
    String RQ_GETPROPS = "getProps";
    String RQ_PUTPROPS = "putProps";
    String RQ_PUTDATA = "putData";
    String RQ_RESTORE = "restore";
    String RQ_READLOG = "readLogger";
    /**
     * RQ_EXEC closes the request names; as the last field it ends the constants that IDD declares.
     */
    String RQ_EXEC = "exec";

}
