/*
 * Describes a water source as a GenericState with only two codes, 0 for CLOSED and 1 for WORKING;
 * any other code reads as CLOSED.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum WaterSourceState implements GenericState {
	CLOSED, WORKING;

	public static WaterSourceState fromIDD(int value) {
		switch (value) {
		case 0:
			return CLOSED;
		case 1:
			return WORKING;

		}

		return CLOSED;
	}

	@Override
	public int toIDD() {
		switch (this) {
		case CLOSED:
			return 0;
		case WORKING:
			return 1;
		}
		return 0;
	}

	@Override
	public boolean isOpened() {
		return this == WORKING;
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
		// A source is always reported as connected, hence always enabled, and never in error; it
		// accepts no open or close commands.
		return true;
	}
	
	@Override
	public boolean isEnabled() {
		return isConnected();
	}
	
	@Override
	public boolean isError() {
		return false;
	}
	
	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (WaterSourceState state : values()) {
			list.add(state);
		}
		return list;
	}
}
