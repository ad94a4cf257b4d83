/*
 * Converts sensor state codes between IDD integers and internal constants and sorts them into
 * GenericState groups. Codes 0 to 3, 100 and 101 are mapped; any other code reads as NORMAL and is
 * sent back as 0. Threshold crossings count as errors, so only NORMAL and NOT_CONNECTED give
 * isError false.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

/** Sensor state types. **/
public enum SensorState implements GenericState {
	NORMAL,
	MEASUREMENT_ERROR,
	COMM_ERROR,
	NOT_CONNECTED,
	BELOW_THRESHOLD,
	ABOVE_THRESHOLD;
	
	public static SensorState fromIDD(int state) {
		switch (state) {
		case 0:
			return NORMAL;
		case 1:
			return MEASUREMENT_ERROR;
		case 2:
			return COMM_ERROR;
		case 3:
			return NOT_CONNECTED;
		case 100:
			return BELOW_THRESHOLD;
		case 101:
			return ABOVE_THRESHOLD;
		default:
			return NORMAL;
		}
		
	}
	
	@Override
	public int toIDD() {
		// Mirrors fromIDD; the threshold states encode as 100 and 101, not as their positions 4
		// and 5.
		switch (this) {
		case NOT_CONNECTED:
			return 3;
		case ABOVE_THRESHOLD:
			return 101;
		case BELOW_THRESHOLD:
			return 100;
		case COMM_ERROR:
			return 2;
		case MEASUREMENT_ERROR:
			return 1;
		case NORMAL:
			return 0;		
		default:
			//should never be called.
			return 0;
		}
		
	}
	
	// A sensor in NORMAL state counts as opened.
	@Override
	public boolean isOpened() {
        // TODO: better threshold states should have threshold values to perform
        // this comparison.
		return this==NORMAL;
	}

	// SensorState can't close.
	@Override
	public boolean canClose() {
		return false;
	}

	// SensorState can't open.
	@Override
	public boolean canOpen() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return (this != NOT_CONNECTED);
	}

	/**
	 * Enabled exactly when connected, so NOT_CONNECTED is the only disabled state.
	 */
	@Override
	public boolean isEnabled() {
		return this.isConnected();
	}

	@Override
	public boolean isError() {
		switch(this){
		case COMM_ERROR:
		case MEASUREMENT_ERROR:
		case BELOW_THRESHOLD:
		case ABOVE_THRESHOLD:
			return true;		
		
		default:
			return false;
		}
	}
	

	@Override
	public List<GenericState> list() {
		// Returns a fresh list of all six constants in declaration order on every call, whichever
		// constant it is called on.
		List<GenericState> stateList = Lists.newArrayList();
		for (GenericState state : SensorState.values()) {
			stateList.add(state);
		}

		return stateList;
	}

}
