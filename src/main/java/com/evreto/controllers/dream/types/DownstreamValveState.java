/*
 * Decodes and encodes downstream valve states as integer codes, and answers the GenericState
 * questions about whether a valve is open, connected, in error, or may be opened or closed.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum DownstreamValveState implements GenericState {
	CLOSED,
	OPENED,
	COMM_ERROR,
	OPENED_MANUALLY,
	NOT_CONNECTED,
	SHORTED;
	
	/**
	 * Code 5 has no constant, so it and any other unlisted code read as CLOSED and then encode as
	 * 0.
	 */
	public static DownstreamValveState fromIDD(int value) {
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
		case 6:
			return SHORTED;
		default:
			return CLOSED;
		}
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
		default:
			return 0;
		}
	}

	@Override
	public boolean isOpened() {
		// Both the normal and the manual open states count as opened.
		return this==OPENED || this==OPENED_MANUALLY;
	}
	
	@Override
	public boolean canClose() {
		// Only the manually opened state may be closed; OPENED returns false here.
		return this==OPENED_MANUALLY;
	}
	
	@Override
	public boolean canOpen() {
		// True for CLOSED, COMM_ERROR and SHORTED, so the error states still allow an open
		// request.
		return this!=OPENED && this!=OPENED_MANUALLY && this!=NOT_CONNECTED;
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
		return this==COMM_ERROR || this==SHORTED;
	}
	
	@Override
	public List<GenericState> list() {
		List<GenericState> list = Lists.newArrayList();
		for (DownstreamValveState state : DownstreamValveState.values())
			list.add(state);
		return list;
	}	
}
