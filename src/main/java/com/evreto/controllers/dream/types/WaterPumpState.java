/*
 * Describes a pump's reported status as a GenericState, converting to and from integer codes and
 * deciding which open and close commands apply in each state.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum WaterPumpState implements GenericState {
	CLOSED,
	OPENED,
	COMM_ERROR,
	OPENED_MANUALLY,
	NOT_CONNECTED,
	SHORTED;

	public static WaterPumpState fromIDD(int value) {
		switch (value) {
			case 0:
				return CLOSED;
			case 1:
				return OPENED;
			case 2:
				return COMM_ERROR;
			case 3:
				return OPENED_MANUALLY;
			case 4:
				return NOT_CONNECTED;
			// Code 5 has no state, so fromIDD(5) falls through to CLOSED, as does any code other
			// than 0 to 4 and 6.
			case 6:
				return SHORTED;
		}

		return CLOSED;
	}

	@Override
	public int toIDD() {
		switch (this) {
			case CLOSED:
				return 0;
			case OPENED:
				return 1;
			case COMM_ERROR:
				return 2;
			case OPENED_MANUALLY:
				return 3;
			case NOT_CONNECTED:
				return 4;
			case SHORTED:
				return 6;
		}
		return 0;
	}

	@Override
	public boolean isOpened() {
		return this == OPENED || this == OPENED_MANUALLY;
	}

	@Override
	public boolean canClose() {
		// Only a manually opened pump may be closed; OPENED returns false here.
		return this == OPENED_MANUALLY;
	}

	@Override
	public boolean canOpen() {
		// Example: CLOSED, COMM_ERROR and SHORTED may be opened; OPENED, OPENED_MANUALLY and
		// NOT_CONNECTED may not.
		return !isOpened() && this != NOT_CONNECTED;
	}

	@Override
	public boolean isConnected() {
		return this != NOT_CONNECTED;
	}

	@Override
	public boolean isEnabled() {
		return isConnected();
	}

	@Override
	public boolean isError() {
		return this == COMM_ERROR || this == SHORTED;
	}

	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (WaterPumpState state : values()) {
			list.add(state);
		}
		return list;
	}
}
