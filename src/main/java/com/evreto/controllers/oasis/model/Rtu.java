/*
 * Models a remote terminal unit whose readings live in numbered image fields: 1 the defined flag,
 * 2 comm error, 3 low battery, 4 and 5 the rssiRtu and rssiMaster values. Inputs and outputs are
 * attached through addInput and addOutput and reported by position. An update to field 2 or 3
 * passes through detectEvents, which may publish a device system event, and postProcessUpdate,
 * which pulses a COMM state event. save builds a JSON bag from the current field values.
 */
package com.evreto.controllers.oasis.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.List;

public class Rtu extends DeviceObject {
	private DeviceObject owner;
	private List<Output> outputs = Lists.newArrayList();
	private List<Input> inputs = Lists.newArrayList();

	@Override
	public String getDisplayString() {
		return "RTU " + getPosition();
	}

	public Rtu(ID id) {
		super(id);
	}

	@Override
	public int getPosition() {
		// The IDD index of the id serves as position; getRFID returns the same number.
		return id.getIddIndex();
	}

	@Override
	public String getName() {
		// One-based for display, so position 0 gives the name "1".
		return String.format("%d", getPosition() + 1);
	}

	public void addOutput(Output output) {
		outputs.add(output);
	}

	public void addInput(Input input) {
		inputs.add(input);
	}

	@Override
	public DeviceObject getLocation() {
		return owner;
	}

	@Override
	public void setLocation(DeviceObject location) {
		owner = location;
	}

	@Override
	public List<AlarmType> getAlarmTypes() {
		return Lists.newArrayList(AlarmType.RTU_LOW_BATTERY, AlarmType.RTU_COMM);
	}

	// 2:COM_ERR
	// 3:LOWBAT
	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		switch (update.getFieldIndex()) {
		case 2:
		case 3:
			// Fields 2 and 3 fall through to the same pulse, so either change notifies listeners
			// with a COMM state, and other fields do nothing.
			Events.pulse(new DeviceStateEvent(id, StateType.COMM));
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public boolean detectEvents(StateUpdateEvent update) {
		boolean newState;

		SystemEvent event = null;

		switch (update.getFieldIndex()) {
		case 2:
			// Integer.parseInt throws NumberFormatException on a non-numeric value, and only 1
			// counts as set.
			newState = (Integer.parseInt(update.getFieldValue()) == 1);
			// An event is built only when the new value is 1 and fields.hasValue(2) is false, so a
			// value of 0 never raises one.
			if (newState && !fields.hasValue(2)) {
				event = new SystemEvent(SystemEventType.RTU_COMM_ERROR, id.toString());
			}
			break;
		case 3:
			newState = (Integer.parseInt(update.getFieldValue()) == 1);
			if (newState && !fields.hasValue(3)) {
				event = new SystemEvent(SystemEventType.RTU_LOW_BATTERY, id.toString());
			}
			break;
		}

		// Only a new comm error or low battery event reaches here; it gets the current time,
		// device id and OASIS type before publishing, and true tells the caller an event was
		// raised.
		if (event != null) {
			event.setTime(System.currentTimeMillis());
			event.setDeviceID(id.getDeviceID().toString());
			event.setDeviceType(DeviceType.OASIS);
			Events.pulse(ServiceTopic.DEVICE_EVENT, event);
			return true;
		}
		return false;
	}

	public int getRFID() {
		return id.getIddIndex();
	}

	public boolean isDefined() {
		ImageField field = fields.getField(1);
		// A missing field counts as not defined, and only the value 1 counts as defined.
		return field != null ? field.getIntValue() == 1 : false;
	}

	public boolean isCommError() {
		ImageField field = fields.getField(2);
		// Any positive value counts as an error, and a missing field as none.
		return field != null ? field.getIntValue() > 0 : false;
	}

	public boolean isLowBattery() {
		ImageField field = fields.getField(3);
		return field != null ? field.getIntValue() > 0 : false;
	}

	public int getRssiRtu() {
		ImageField field = fields.getField(4);
		// A missing field reads as 0, here and in getRssiMaster.
		return field != null ? field.getIntValue() : 0;
	}

	public int getRssiMaster() {
		ImageField field = fields.getField(5);
		return field != null ? field.getIntValue() : 0;
	}

	public SimpleState getCommState() {
		ImageField field = fields.getField(2);
		// Missing gives NOT_CONNECTED, 1 gives COMM_ERROR, and any other value, such as 2, gives
		// OK.
		return field == null ? SimpleState.NOT_CONNECTED : field.getIntValue() == 1 ? SimpleState.COMM_ERROR : SimpleState.OK;
	}

	public SimpleState getBattState() {
		ImageField field = fields.getField(3);
		return field == null ? SimpleState.NOT_CONNECTED : field.getIntValue() == 1 ? SimpleState.LOWBATT : SimpleState.OK;
	}

	public List<Output> getOutputs() {
		// Returns the internal list itself, so a caller's changes alter this RTU.
		return outputs;
	}

	public List<Integer> getOutputNumbers() {
		List<Integer> list = Lists.newArrayList();
		for (Output o : outputs) {
			list.add(o.getPosition());
		}
		return list;
	}

	public List<Input> getInputs() {
		return inputs;
	}

	public List<Integer> getInputNumbers() {
		List<Integer> list = Lists.newArrayList();
		for (Input o : inputs) {
			list.add(o.getPosition());
		}
		return list;
	}

	@Override
	public String getPath(Object... context) {
		// Zero-based, so position 3 gives "rtus[3]" while getName gives "4".
		return String.format("rtus[%d]", getPosition());
	}

	@Override
	public JsonBag save(PassFilter filter) {
		return new JsonBag()
				.append("defined", isDefined())
				.append("rssiRtu", getRssiRtu())
				.append("rssiMaster", getRssiMaster())
				.append("commState", getCommState().toComm())
				.append("battState", getBattState().toBattery())
				.append("inputs", getInputNumbers())
				.append("outputs", getOutputNumbers());
	}
}
