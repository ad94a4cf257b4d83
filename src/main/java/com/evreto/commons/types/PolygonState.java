/*
 * Polygon states for GenericState: nothing can open or close, every state counts as connected and
 * enabled, and ERROR plus both threshold states count as errors.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum PolygonState implements GenericState {

	IDLE,
	IRRIGATING,
	FERTIGATING,
	ERROR,
	NORMAL,
	ABOVE_THRESHOLD,
	BELOW_THRESHOLD;

	/**
	 * The code is the ordinal, e.g. ABOVE_THRESHOLD is 5, so reordering constants changes the
	 * codes.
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
		return this == ERROR || this == ABOVE_THRESHOLD || this == BELOW_THRESHOLD;
	}
	@Override
	public List<GenericState> list() {
		List<GenericState> states = Lists.newArrayList();
		for (PolygonState type : values())
			states.add(type);
		return states;
	}

}
