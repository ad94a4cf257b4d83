package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

/** Plugin state types **/
public enum PluginState implements GenericState {
	OK,
	INTF_ERROR,
	COMM_ERROR,
	LOWBATT,
	RF_TEST,
	RTU_DISABLED,
	PLUGIN_ERROR,
	UNUSED;

	// Convert IDD values to CoRE values.
	public static PluginState fromIDD(int state) {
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
			return RTU_DISABLED;
		case 6:
			return PLUGIN_ERROR;
		default:
			// Unmapped values are treated as UNUSED.
			return UNUSED;
		}
	}

	// Convert generic values to IDD values.
	@Override
	public int toIDD() {
		// The IDD code is the declaration position, so reordering or inserting constants changes
		// the wire values; e.g. PLUGIN_ERROR yields 6, matching fromIDD.
		return ordinal();
	}

	// PluginState can't open.
	@Override
	public boolean canOpen() {
		return false;
	}

	// PluginState can't close.
	@Override
	public boolean canClose() {
		return false;
	}

	// PluginState is never opened.
	@Override
	public boolean isOpened() {
		return false;
	}

	/**
	 * Only these four states count as errors; RF_TEST, RTU_DISABLED and UNUSED do not.
	 */
	@Override
	public boolean isError() {
		// TODO: Merge error and state, take states from the core and validate
		// them.
		return (this == COMM_ERROR) || (this == LOWBATT) || (this == INTF_ERROR) || (this == PLUGIN_ERROR);
	}

	/**
	 * Only RTU_DISABLED and UNUSED count as not connected; error states still count as connected.
	 */
	@Override
	public boolean isConnected() {
		return ((this != RTU_DISABLED) && (this != UNUSED));
	}

	@Override
	public boolean isEnabled() {
		// TODO: remove the UNUSED check when UNUSED will be taken out of plugin
		// states.
		return ((this != RTU_DISABLED) && (this != UNUSED));
	}

	@Override
	public List<GenericState> list() {
		// Returns a fresh mutable list in declaration order on every call.
		List<GenericState> stateList = Lists.newArrayList();
		for (GenericState state : PluginState.values()) {
			stateList.add(state);
		}

		return stateList;
	}
}
