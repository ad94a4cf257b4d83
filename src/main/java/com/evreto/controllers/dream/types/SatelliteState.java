/*
 * Translates satellite valve states to and from IDD integer codes and answers GenericState
 * questions on opening, closing, connection and errors. Code 5 has no state: fromIDD reads it,
 * like any unknown code, as CLOSED, and SHORTED uses 6.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

/** Satellite state types. **/
public enum SatelliteState implements GenericState {
	
	CLOSED,
	OPENED,
	COMM_ERROR,
	OPENED_MANUALLY,
	NOT_CONNECTED, 
	SHORTED;


	// Convert IDD values to CoRE values.
	public static SatelliteState fromIDD(int state) {
		switch (state) {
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
			// Interpret the un-known satellite state as CLOSED.
			return CLOSED;
		}
	}


		
	// Convert generic values to IDD values.
	@Override
	public int toIDD() {
		// Inverse of fromIDD for every constant; ordinal() can't be used because SHORTED is at
		// position 5 but encodes as 6.
		switch (this) {
		case SHORTED:
			return 6;
		case NOT_CONNECTED:
			return 4;
		case OPENED_MANUALLY:
			return 3;
		case COMM_ERROR:
			return 2;
		case OPENED:
			return 1;
		case CLOSED:
			return 0;
		default:
			// should never be called.
			return 0;
		}
	}
	
	@Override
	public boolean canClose() {
		// Only a manually opened satellite may be closed; OPENED reports isOpened but not
		// canClose.
		return this==OPENED_MANUALLY;
	}

	@Override
	public boolean canOpen() {
		// CLOSED, COMM_ERROR and SHORTED all allow opening.
		return (this!=OPENED && this!=OPENED_MANUALLY && this!=NOT_CONNECTED);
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
		return (this == SatelliteState.COMM_ERROR);
	}
	
	@Override
	public boolean isOpened() {
		return (this==OPENED || this==OPENED_MANUALLY);
	}

	@Override
	public List<GenericState> list() {
		List<GenericState> stateList = Lists.newArrayList();
		for (GenericState state : SatelliteState.values()) {
			stateList.add(state);
		}

		return stateList;
	}

}
