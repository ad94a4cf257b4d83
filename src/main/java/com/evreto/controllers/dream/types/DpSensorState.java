/*
 * Decodes and encodes the states of a dp sensor as codes 0 to 4, and answers the GenericState
 * questions. ON counts as opened, and only OFF may be opened.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum DpSensorState implements GenericState {
	OFF,
	ON,
	COMM_ERROR,
	NOT_CONNECTED,
	LOOP;
	
	/**
	 * Codes 0 to 4 follow declaration order; anything else reads as OFF.
	 */
	public static DpSensorState fromIDD(int value) {
		switch (value) {
		case 0:
			return OFF;
		case 1:
			return ON;
		case 2:
			return COMM_ERROR;
		case 3:
			return NOT_CONNECTED;
		case 4:
			return LOOP;
		default:
			return OFF;
		}
	}

	@Override
	public int toIDD() {
		switch (this) {
		case OFF:
			return 0;
		case ON:
			return 1;
		case COMM_ERROR:
			return 2;
		case NOT_CONNECTED:
			return 3;
		case LOOP:
			return 4;
		default:
			return 0;
		}
	}

	@Override
	public boolean isOpened() {
		return this==ON;
	}

	@Override
	public boolean canClose() {
		return this==ON;
	}

	@Override
	public boolean canOpen() {
		// Error and disconnected states return false, because only OFF qualifies.
		return this==OFF;
	}

	@Override
	public boolean isConnected() {
		return this!=NOT_CONNECTED;
	}

	@Override
	public boolean isEnabled() {
		return this.isConnected();
	}

	@Override
	public boolean isError() {
		switch (this) {
		case COMM_ERROR:
		case LOOP:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (DpSensorState state : DpSensorState.values())
			list.add(state);
		return list;
	}
}
