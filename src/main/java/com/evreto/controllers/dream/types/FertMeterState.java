/*
 * Decodes and encodes fertilizer meter states as codes 0 to 3. It answers GenericState with flow
 * counting as opened, and a meter can never be opened or closed on command.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FertMeterState implements GenericState {
	NO_FLOW,
	FLOW,
	COMM_ERROR,
	NOT_CONNECTED;

	/**
	 * Codes 0 to 3 follow declaration order; anything else reads as NO_FLOW.
	 */
	public static FertMeterState fromIDD(int value) {
		switch (value) {
		case 0:
			return NO_FLOW;
		case 1:
			return FLOW;
		case 2:
			return COMM_ERROR;
		case 3:
			return NOT_CONNECTED;
		default:
			return NO_FLOW;
		}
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
		default:
			return 0;
		}
	}

	@Override
	public boolean isOpened() {
		return this==FLOW;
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
		// Only NOT_CONNECTED counts as disconnected; a COMM_ERROR meter still counts as connected
		// and enabled.
		return this!=NOT_CONNECTED;
	}

	@Override
	public boolean isEnabled() {
		return this.isConnected();
	}

	@Override
	public boolean isError() {
		return this==COMM_ERROR;
	}
	
	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (FertMeterState state : FertMeterState.values())
			list.add(state);
		return list;
	}	
}
