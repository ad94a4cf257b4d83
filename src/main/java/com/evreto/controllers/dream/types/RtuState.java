package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

/** RTU state types. **/
public enum RtuState implements GenericState {
	/**
	 * toIDD uses ordinal, so this declaration order is the IDD code order 0 to 5; do not reorder.
	 */
	OK,
	INTF_ERROR,
	COMM_ERROR,
	LOWBATT,
	RF_TEST,
	UNUSED;
	
	public static RtuState fromIDD(int state) {
		// Code 5 and every unmapped code both decode to UNUSED, so UNUSED always encodes back to
		// 5.
		switch (state) {
		case 0:
			return OK;
		case 1:
			return INTF_ERROR;
		case 2:
			return COMM_ERROR;
		case 3:
			return LOWBATT;
		case 4:
			return RF_TEST;
		case 5:
			return UNUSED;
		default:
			// Unmapped values are treated as UNUSED.
			return UNUSED;
		}
		
	}

	// Convert generic values to IDD values.
	@Override
	public int toIDD() {
		return ordinal();
	}
	
	// RTUState can't open.
	@Override
	public boolean canOpen() {
		return false;
	}

	// RTUState can't close.
	@Override
	public boolean canClose() {
		return false;
	}

	// RTUState is never opened.
	@Override
	public boolean isOpened() {
		return false;
	}

	/**
	 * RF_TEST and UNUSED are not errors.
	 */
	@Override
	public boolean isError() {
		return (this == COMM_ERROR) || (this == LOWBATT) || (this == INTF_ERROR);
	}
	
	@Override
	public boolean isConnected() {
		// TODO: remove the UNUSED check when UNUSED will be taken out of RTU
		// states.
		return (this != UNUSED);
	}

	@Override
	public boolean isEnabled() {
		// TODO: remove the UNUSED check when UNUSED will be taken out of RTU
		// states.
		return (this != UNUSED);
	}

	@Override
	public List<GenericState> list() {
		List<GenericState> stateList = Lists.newArrayList();
		for (GenericState state : RtuState.values()) {
			stateList.add(state);
		}

		return stateList;
	}

}
