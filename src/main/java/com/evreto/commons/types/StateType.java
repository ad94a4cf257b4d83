/*
 * Names the categories of state, with constants only and no behaviour.
 */
package com.evreto.commons.types;

public enum StateType {
	IRRIGATION,
	FLUSHING,
	HARDWARE,
	AC,
	COMM,
	FLOW,
	BATTERY,
	TIME,
	ALARMS;
}
