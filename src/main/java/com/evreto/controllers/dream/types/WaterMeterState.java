/*
 * Describes a water meter's reported status as a GenericState, converting to and from integer
 * codes 0 to 4 and answering the shared state queries; a meter takes no open or close commands, so
 * canOpen and canClose always return false.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum WaterMeterState implements GenericState {
	NO_FLOW,
	FLOW,
	COMM_ERROR,
	NOT_CONNECTED,
	BURST;

	public static WaterMeterState fromIDD(int value) {
		switch (value) {
			case 0:
				return NO_FLOW;
			case 1:
				return FLOW;
			case 2:
				return COMM_ERROR;
			case 3:
				return NOT_CONNECTED;
			case 4:
				return BURST;
		}

		return NO_FLOW;
	}

	@Override
	public int toIDD() {
		switch (this) {
			case NO_FLOW:
				return 0;
			case FLOW:
				return 1;
			case COMM_ERROR:
				return 2;
			case NOT_CONNECTED:
				return 3;
			case BURST:
				return 4;
		}
		return 0;
	}
	
	@Override
	public boolean isOpened() {
		// Only FLOW counts as opened; BURST, though an error, does not.
		return this == FLOW;
	}

	@Override
	public boolean canClose() {
		return false;
	}

	@Override
	public boolean canOpen() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return this != NOT_CONNECTED;
	}

	@Override
	public boolean isEnabled() {
		// Enabled follows connection alone, so COMM_ERROR and BURST meters still count as enabled.
		return isConnected();
	}

	@Override
	public boolean isError() {
		return this == COMM_ERROR || this == BURST;
	}

	public boolean isBurst(){
		return this == BURST;
	}
	
	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (WaterMeterState state : values()) {
			list.add(state);
		}
		return list;
	}
}
