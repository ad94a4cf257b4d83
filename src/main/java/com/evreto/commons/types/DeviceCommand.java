/*
 * Represents one command sent to a device. It holds a numeric command id and an ordered parameter
 * list, and toString renders them as a comma-separated line such as "9,3,120". toDisplay puts a
 * readable name in front of that line. The name is chosen from the target ID's device type and the
 * command id. The acknowledge flag and the list of state update events are plain holders that
 * other code reads and sets.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.List;

import org.springframework.util.StringUtils;

public class DeviceCommand implements Serializable {

	/**
	 * Starts empty, and setResponse stores the given list reference in place of this one.
	 */
	private List<StateUpdateEvent> response = Lists.newArrayList();

	private List<Object> params = Lists.newArrayList();
	/**
	 * Defaults to true; only setAcknowledge changes it.
	 */
	private boolean acknowledge = true;

	private ID deviceID;
	/**
	 * Stays 0 under the single-argument constructor until setId is called.
	 */
	private int id;

	public DeviceCommand(ID did) {
		super();
		deviceID = did;
	}
	
	public DeviceCommand(ID did, int id) {
		super();
		deviceID = did;
		this.id = id;
	}

	@Override
	public String toString() {
		// Example: id 9 with params [3, 120] gives "9,3,120", and with no params just "9".
		if (params.isEmpty()) {
			return String.format("%d", id);
		} else {
			return String.format("%d,%s", id, StringUtils.collectionToDelimitedString(params, ","));
		}
	}

	public String toDisplay() {
		return String.format("%s (%s)", toName(), toString());
	}
	
	/**
	 * The same id means different commands per device type: id 12 is commandCancelAlarm for DREAM
	 * and SAPIR but commandClearStationAlarms for OASIS. Ids not listed, and device types other
	 * than these four, reach the final "invalid command".
	 */
	@SuppressWarnings("incomplete-switch")
	private String toName() {
		if (deviceID == null) {
			return "invalid command";
		}
		switch (deviceID.getDeviceType()) {
		case DREAM:
		case SAPIR:
			switch (id) {
			case 1: return "commandProgramStart";
			case 2: return "commandProgramStop";
			case 3: return "commandFreeze";
			case 4: return "commandRelease";
			case 5: return "commandFlushStart";
			case 6: return "commandFlushStop";
			case 9: return "commandOutputOpen";
			case 10: return "commandOutputClose";
			case 11: return "commandSetTime";
			case 12: return "commandCancelAlarm";
			case 13: return "commandCreateObject";
			case 14: return "commandDeleteObject";
			case 15: return "commandResetAccs";
			case 16: return "commandSkip";
			case 1000: return "commandSync";
			case 1001: return "commandOpenOutputFor";
			case 17: return "commandReleaseTerminate";
			case 18: return "commandRfTest";
			case 19: return "commandResetErrors";
			}
			break;
		case OASIS:
			switch (id) {
			case 1: return "commandProgramStart";
			case 2: return "commandProgramStop";
			case 3: return "commandFreeze";
			case 4: return "commandRelease";
			case 5: return "commandFlushStart";
			case 6: return "commandFlushStop";
			case 7: return "commandEnable";
			case 8: return "commandDisable";
			case 9: return "commandOutputOpen";
			case 10: return "commandOutputClose";
			case 11: return "commandClearAlarms";
			case 12: return "commandClearStationAlarms";
			case 13: return "commandResetWaterAcc";
			case 14: return "commandResetFertAcc";
			case 15: return "commandReset";
			}
			break;
		case AGROTAL:
			switch (id) {
			case 1: return "commandProgramStartNormal";
			case 2: return "commandProgramStartFrom";
			case 3: return "commandProgramStartAlone";
			case 4: return "commandProgramStop";
			case 5: return "commandSkip";
			case 6: return "commandActivateRainDelay";
			case 7: return "commandDeactivateRainDelay";
			case 8: return "commandProgramPause";
			case 9: return "commandProgramResume";
			case 10: return "commandFushStart";
			case 11: return "commandFlushStop";
			case 12: return "commandCancelShortAlarm";
			case 13: return "commandCancelHighPressureAlarm";
			case 14: return "commandCancelDpAlarm";
			case 15: return "commandOutputOpen";
			case 16: return "commandOutputClose";
			case 17: return "commandOutputTestStart";
			case 18: return "commandOutputTestStop";
			case 100: return "commandRemoveGroup";
			}
			break;
		}
		return "invalid command";
	}

	public void appendParam(Object param) {
		// A null parameter is stored as 0, so the rendered command line carries 0 in that slot.
		params.add(param != null ? param : 0);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ID getDeviceID() {
		return deviceID;
	}
	/**
	 * Needs a non-null device ID, and is true only when both the device type and the command id
	 * match.
	 */
	public boolean isFor(DeviceType dt, int id) {
		return deviceID.isPartOf(dt) && this.id == id;
	}
	/**
	 * Returns the live list, so additions made through it change what toString renders.
	 */
	public List<Object> getParams() {
		return params;
	}
	public boolean isAcknowledge() {
		return acknowledge;
	}
	public void setAcknowledge(boolean acknowledge) {
		this.acknowledge = acknowledge;
	}
	public List<StateUpdateEvent> getResponse() {
		return response;
	}
	public void setResponse(List<StateUpdateEvent> response) {
		this.response = response;
	}
}
