/*
 * Holds the integer type codes that identify containers in a parsed image, together with field
 * codes; FiltronImageBuilder compares container types against CONTAINER_CONFIG,
 * CONTAINER_CONTROLLER and CONTAINER_FLUSHING.
 */
package com.evreto.controllers.filtron.idd;

public interface FIDD {
	/**
	 * Container type codes; the CONTAINER_CONFIG container's fields are set on the device itself,
	 * while every other container becomes a separate device object.
	 */
	public static final int CONTAINER_CONFIG 	= 0x01;
	public static final int CONTAINER_CONTROLLER= 0x02;
	public static final int CONTAINER_FLUSHING 	= 0x03;
	
	/**
	 * Field codes come in three groups, CONF_, DEVICE_ and FLUSH_, each restarting at 0x01, so
	 * values repeat across groups: CONF_ID, DEVICE_OUT_STATE_RQ and FLUSH_MODE all equal 1, and a
	 * code alone does not say which field it is.
	 */
	public static final int CONF_ID 			= 0x01;
	public static final int CONF_NAME 			= 0x02;
	public static final int CONF_VERSION		= 0x03;
	public static final int CONF_BRAND 			= 0x04;
	public static final int CONF_BUZZER 		= 0x05;
	
	/**
	 * DEVICE_ codes run without gaps from 0x01 to 0x12 and FLUSH_ codes from 0x01 to 0x16, so the
	 * highest value in each group equals its number of codes.
	 */
	public static final int DEVICE_OUT_STATE_RQ = 0x01;
	public static final int DEVICE_OUT_STATE_ACT= 0x02;
	public static final int DEVICE_MANUAL_OUT 	= 0x03;
	public static final int DEVICE_CAPACITOR 	= 0x04;
	public static final int DEVICE_DP_INPUT_STATE=0x05;
	public static final int DEVICE_ANA_DP_PRESENT=0x06;
	public static final int DEVICE_BATTERY_VOLTAGE=0x07;
	public static final int DEVICE_BATTERY_STATE=0x08;
	public static final int DEVICE_MV_PRESENT 	= 0x09;
	public static final int DEVICE_DV_PRESENT 	= 0x0a;
	public static final int DEVICE_AO_PRESNT 	= 0x0b;
	public static final int DEVICE_DEVICE_TYPE 	= 0x0c;
	public static final int DEVICE_NOF_OUTPUTS 	= 0x0d;
	public static final int DEVICE_NOF_FILTERS 	= 0x0e;
	public static final int DEVICE_DP_THRESHOLD = 0x0f;
	public static final int DEVICE_CURR_TIME 	= 0x10;
	public static final int DEVICE_HOURLY_LOG 	= 0x11;
	public static final int DEVICE_DAILY_LOG 	= 0x12;
	
	public static final int FLUSH_MODE 			= 0x01;
	public static final int FLUSH_TIME 			= 0x02;
	public static final int FLUSH_CYCLE_TIME 	= 0x03;
	public static final int FLUSH_MAX_LOOPS 	= 0x04;
	public static final int FLUSH_DP_DELAY 		= 0x05;
	public static final int FLUSH_PRESSURE_UNITS= 0x06;
	public static final int FLUSH_DP_THRESHOLD 	= 0x07;
	public static final int FLUSH_ACC_TIME 		= 0x08;
	public static final int FLUSH_ACC_DP 		= 0x09;
	public static final int FLUSH_ACC_MANUAL 	= 0x0a;
	public static final int FLUSH_TIME_LEFT 	= 0x0b;
	public static final int FLUSH_CYCLE_LEFT 	= 0x0c;
	public static final int FLUSH_STATE 		= 0x0d;
	public static final int FLUSH_START_REASON	= 0x0e;
	public static final int FLUSH_ANALOG_DP 	= 0x0f;
	public static final int FLUSH_SETTLING_LEFT = 0x10;
	public static final int FLUSH_DP_DELAY_LEFT = 0x11;
	public static final int FLUSH_CURRENT_FILTER= 0x12;
	public static final int FLUSH_MV_DELAY 		= 0x13;
	public static final int FLUSH_DWELL_TIME 	= 0x14;
	public static final int FLUSH_DIGITAL_DP_DELAY=0x15;
	public static final int FLUSH_DV_DELAY 		= 0x16;
}
