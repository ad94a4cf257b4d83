/*
 * Pipe states for GenericState: none can open, close or be open, every state counts as connected
 * and enabled, and only WATER_BURST and FERT_LEAK count as errors.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum PipeState implements GenericState {

	IDLE,
	IRRIGATING,
	FERTIGATING,
	WATER_BURST,
	FERT_LEAK;

	/**
	 * The code is the declaration position, e.g. WATER_BURST is 3, so inserting a constant shifts
	 * every later code.
	 */
	@Override
	public int toIDD() {
		return ordinal();
	}

	@Override
	public boolean canOpen() {
		return false;
	}

	@Override
	public boolean canClose() {
		return false;
	}

	@Override
	public boolean isOpened() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return isConnected();
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public boolean isError() {
		return this == WATER_BURST || this == FERT_LEAK;
	}

	@Override
	public List<GenericState> list() {
		List<GenericState> states = Lists.newArrayList();
		for (PipeState type : values())
			states.add(type);
		return states;
	}

}
