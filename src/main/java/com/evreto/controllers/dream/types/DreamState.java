/*
 * Gives the controller's overall states for GenericState. Their codes are their positions in the
 * declaration, and none of them may be opened, closed or reported as open.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum DreamState implements GenericState {
	UNKNOWN,
	
	/*******************************************
	 * Do not change the order of these states *
	 *******************************************/
	FROZEN_RAIN,
	FROZEN_RAIN_PRB,
	IDLE,
	IDLE_WITH_ALARMS,
	ACTIVE,
	ACTIVE_PRB;

	@Override
	public int toIDD() {
		return ordinal();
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
		return true;
	}

	@Override
	public boolean isError() {
		// The three states ending in a problem or alarm marker count as errors.
		return this==ACTIVE_PRB || this==IDLE_WITH_ALARMS || this==FROZEN_RAIN_PRB;
	}

	@Override
	public boolean isEnabled() {
		// Only the two frozen states are disabled; UNKNOWN counts as enabled.
		return this!=FROZEN_RAIN && this!=FROZEN_RAIN_PRB;
	}

	@Override
	public boolean isOpened() {
		return false;
	}
	
	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (DreamState state : DreamState.values())
			list.add(state);
		return list;
	}	
}
