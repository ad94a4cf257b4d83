/*
 * Output state under the GenericState contract, coded 0, 1 and 2 for CLOSED and the two opened
 * forms, and 1000 and 1001 for OPENING and CLOSING; unknown codes read as CLOSED.
 */
package com.evreto.controllers.oasis.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum OutputState implements GenericState {
	CLOSED,
	OPENED,
	OPENED_MANUALLY,
	OPENING,
	CLOSING;

	public static OutputState fromIDD(int value) {
		switch (value) {
		case 0:
			return OutputState.CLOSED;
		case 1:
			return OutputState.OPENED;
		case 2:
			return OutputState.OPENED_MANUALLY;
		case 1000:
			return OutputState.OPENING;
		case 1001:
			return OutputState.CLOSING;
		default:
			return OutputState.CLOSED;
		}
	}

	@Override
	public int toIDD() {
		switch (this) {
		case CLOSED:
			return 0;
		case OPENED:
			return 1;
		case OPENED_MANUALLY:
			return 2;
		case OPENING:
			return 1000;
		case CLOSING:
			return 1001;
		default:
			return 0;
		}
	}

	@Override
	public boolean canClose() {
		// Only a manually opened output can be closed; OPENED, OPENING and CLOSING cannot.
		return equals(OPENED_MANUALLY);
	}

	@Override
	public boolean canOpen() {
		// Only CLOSED can open, so the two transitional states allow neither action.
		return equals(CLOSED);
	}

	@Override
	public boolean isConnected() {
		// Constant answers: never connected, always enabled, never in error.
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public boolean isOpened() {
		return equals(OPENED_MANUALLY) || equals(OPENED);
	}

	/**
	 * Excludes OPENED_MANUALLY, unlike isOpened.
	 */
	public boolean isOpenedByProgram() {
		return equals(OPENED);
	}

	@Override
	public List<GenericState> list() {
		// A new list of every value in declaration order on each call.
		List<GenericState> list = Lists.newArrayList();
		for (OutputState state : OutputState.values()) {
			list.add(state);
		}
		return list;
	}
}
