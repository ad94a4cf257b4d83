package com.evreto.server.reports.model;

/**
 * Constant order matters: Column.compareTo falls back to enum ordinal after index.
 */
public enum ReportColumnType
{
	/**
	 * User defined identifier
	 */
	USER_ID,
	/**
	 * Controller name
	 */
	TARGET,
	/**
	 * Irrigation line name
	 */
	LINE,
	/**
	 * Irrigation sub-line name
	 */
	GROUP,
	/**
	 * Valve name
	 */
	VALVE,
	/**
	 * Water meter name
	 */
	WATERMETER,
	/**
	 * Crop name
	 */
	CROP,
	/**
	 * Plot name
	 */
	PLOT,
    /**
     * Location
     */
    LOCATION,
	/**
	 * Irrigation timestamp start
	 */
	T1,
	/**
	 * Irrigation timestamp stop
	 */
    T2,
	/**
	 * Undocumented constants keep their ordinals; inserting new ones before existing entries
	 * changes column sort order.
	 */
	DATE,
    /**
     * Water volume
     */
    WATER,
    /**
     * Water volume per area
     */
    WATER_PER_AREA,
	/**
	 * Irrigation time
	 */
	WATER_TIME,
	/**
	 * Irrigation time per area
	 */
	WATER_TIME_PER_AREA,
	/**
	 * Total local fertilization
	 */
	LOCAL_F,
	/**
	 * Total local fertilization per area
	 */
	LOCAL_F_PER_AREA,
	/**
	 * Total local fertilization N
	 */
	LOCAL_N,
	/**
	 * Total local fertilization P
	 */
	LOCAL_P,
	/**
	 * Total local fertilization K
	 */
	LOCAL_K,
	/**
	 * Total central fertilization
	 */
	CENTRAL_F,
    /**
     * Total central fertilization per area
     */
    CENTRAL_F_PER_AREA,
	/**
	 * Total central fertilization N
	 */
	CENTRAL_N,
	/**
	 * Total central fertilization P
	 */
	CENTRAL_P,
	/**
	 * Total central fertilization K
	 */
	CENTRAL_K,
	/**
	 * Total recipe fertilization
	 */
	RECIPE_FERT,
    /**
     * Total recipe fertilization per area
     */
    RECIPE_FERT_PER_AREA,
	/**
	 * Total recipe fertilization N
	 */
	RECIPE_FERT_N,
	/**
	 * Total recipe fertilization P
	 */
	RECIPE_FERT_P,
	/**
	 * Total recipe fertilization K
	 */
	RECIPE_FERT_K,
	/**
	 * Event-log columns, separate from the irrigation columns.
	 */
	OBJECT,
	EVENT_SEVERITY,
	EVENT_TYPE,
	EVENT_TIMESTAMP,
	EVENT_FACILITY,
	EVENT_CONTEXT,
	EVENT_SUBCONTEXT,
	EVENT_MESSAGE,
	/**
	 * Irrigation program
	 */
	PROGRAM,
	/**
	 * Irrigation cycle
	 */
	CYCLE,
	/**
	 * Valve of an irrigation station
	 */
	SVALVE,
	/**
	 * Planned irrigation timestamp start + duration related info
	 */
	T1_PLAN,
	/**
	 * Actual irrigation timestamp start + duration related info
	 */
	T1_ACT,
	/**
	 * Irrigation start reason
	 */
	START_REASON,
	/**
	 * Planned irrigation timestamp stop + duration related info
	 */
	T2_PLAN,
	/**
	 * Actual irrigation timestamp stop + duration related info
	 */
	T2_ACT,
	/**
	 * Irrigation stop reason
	 */
	STOP_REASON,
	/**
	 * Irrigation state (running, done)
	 */
	PROGRAM_STATE,
	/**
	 * Planned irrigation time
	 */
	DURATION_PLAN,
	/**
	 * Actual irrigation time
	 */
	DURATION_ACT,
	/**
	 * Planned irrigation volume
	 */
	WATER_PLAN,
	/**
	 * Actual irrigation volume
	 */
	WATER_ACT,
	/**
	 * Nominal irrigation volume
	 */
	WATER_NOMINAL,
	/**
	 * Avg water flow
	 */
	WATER_FLOW_AVG,
	/**
	 * Planned local fertilization volume or time
	 */
	LOCAL_F_PLAN,
	/**
	 * Actual local fertilization volume or time
	 */
	LOCAL_F_ACT,
	/**
	 * Planned local time based fertilization volume or time
	 */
	LOCAL_F_PLAN_T,
	/**
	 * Actual local time based fertilization volume or time
	 */
	LOCAL_F_ACT_T,
	/**
	 * Planned central fertilization volume or time
	 */
	CENTRAL_F_PLAN,
	/**
	 * Actual central fertilization volume or time
	 */
	CENTRAL_F_ACT,
	/**
	 * Planned central time based fertilization volume or time
	 */
	CENTRAL_F_PLAN_T,
	/**
	 * Actual central time based fertilization volume or time
	 */
	CENTRAL_F_ACT_T,
	/**
	 * Pre-fertilization EC planned
	 */
	EC_PLAN,
	/**
	 * Pre-fertilization EC actual
	 */
	EC_ACT,
	/**
	 * Pre-fertilization EC scaling factor 
	 */
	EC_SCALE,
	/**
	 * Pre-fertilization pH planned
	 */
	PH_PLAN,
	/**
	 * Pre-fertilization pH actual
	 */
	PH_ACT,
	/**
	 * Pre-fertilization pH scaling factor 
	 */
	PH_SCALE
}
