/*
 * Models one valve station of an Oasis controller as a DeviceObject whose settings and runtime
 * values are kept in indexed image fields. Getters read a field by index and fall back to a fixed
 * default when it is absent, while setters write through setFieldValue, some after a range check.
 * The schedule type is never stored: getScheduleType derives it from start time, previous station,
 * day cycles, the two run-list bitmasks and the start contact, and setScheduleType writes those
 * same fields so they read back as the chosen type. A state update on field 33 is compared with
 * the state already held there to pulse system events. getUserValueAt and setUserValueAt map user
 * indexes, including the computed ones 1000 to 1002, onto these helpers, and save gathers them
 * into a JsonBag.
 */
package com.evreto.controllers.oasis.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.StateType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.oasis.types.DayAction;
import com.evreto.controllers.oasis.types.DosageMode;
import com.evreto.controllers.oasis.types.InputType;
import com.evreto.controllers.oasis.types.Schedule;
import com.evreto.controllers.oasis.types.StationAction;
import com.evreto.controllers.oasis.types.StationStage;
import com.evreto.controllers.oasis.types.StationState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.BitSet;
import java.util.List;

import org.springframework.util.StringUtils;

public class Station extends DeviceObject {
	/**
	 * Attached through setOutput, which also points the output's location back at this station;
	 * save writes its position, or 0 when there is none.
	 */
	private Output    output;
	/**
	 * Only changed by setStartContact; while it is NO, a station with no previous station and a
	 * zero start time always reads as MANUAL, whatever its run list or day cycles hold.
	 */
	private InputType startContact = InputType.NO;
	/**
	 * Number of low bits of field 31 that getAlarms maps to alarm types (bits 0 to 5); the value 6
	 * is also passed to getAlarmType for bit 3 of field 32, giving VALVE_FERT_FAILURE.
	 */
	private int       NOF_ALARMS   = 6;

	public Station(ID id) {
		super(id);
	}
	
	@Override
	public int getPosition() {
		// The zero-based IDD index; getName and getDisplayString add one, so index 0 is shown as
		// "1" or "01".
		return id.getIddIndex();
	}

	@Override
	public DeviceObject getLocation() {
		return (DeviceObject) device;
	}

	@Override
	public String getName() {
		return String.format("%d", id.getIddIndex() + 1);
	}

	@Override
	public String getDisplayString() {
		// Each member of getGroup, own index first, becomes a two-digit one-based number joined by
		// " & "; for index 2 grouped with 5 the result is "03 & 06".
		StringBuffer buff = new StringBuffer();
		List<Integer> group = getGroup();
		for (int i = 0; i < group.size(); i++) {
			buff.append(String.format("%02d", group.get(i) + 1));
			if (i + 1 < group.size()) {
				buff.append(" & ");
			}
		}
		return buff.toString();
	}

	@Override
	public boolean isSettings(int index) {
		// These field indexes are the ones reported as settings; every other index, including the
		// dosage, schedule and state fields, returns false.
		switch (index) {
			case 21: // low flow delay
			case 22: // high flow delay
			case 23: // water budget
			case 6: // maximum flow
			case 5: // nominal flow
			case 4: // minimum flow
			case 3: // filling time
			case 2: // flow control
				return true;
		}
		return false;
	}

	@Override
	public Units getUnits(int index) {
		switch (index) {
			case 7:
			case 39: // day cycles
				return Units.DAY;
			case 3: // filling time
			case 21: // low flow delay
			case 22: // high flow delay
				return Units.MIN;
			case 18: // cycles interval
			case 41: // auto close time
				return Units.SEC;
			case 10: // Start Time
				return Units.MIN;
			case 23: // Budget (%)
				return Units.PERC;
			case 13: // water per cycle
			case 14: // water before per station
			case 15: // water after per station
			case 37: // water left
				// Water amounts follow this station's dosage mode: seconds for time dosing,
				// otherwise THG or M3 depending on the device's USA-units flag.
				if (!getDosageMode().isVolume()) {
					return Units.SEC;
				}
				return (device.isUsaUnits() ? Units.THG : Units.M3);
			case 16: // fertilize per cycle
			case 38: // fert left
				// Fertilizer amounts follow the fertilizer's own dosage mode, not the station's;
				// with no fertilizer on the device the volume units are used.
				Fertilizer fert = ((Oasis) device).getFertilizer();
				if (fert == null) {
					return (device.isUsaUnits() ? Units.G : Units.L);
				}
				if (!fert.getDosageMode().isVolume()) {
					return Units.SEC;
				}
				return (device.isUsaUnits() ? Units.G : Units.L);
			case 40: // last flow
				return (device.isUsaUnits() ? Units.THGH : Units.M3H);
			case 4: // Minimum Flow
			case 5: // Nominal Flow
			case 6: // Maximum Flow
				return (device.isUsaUnits() ? Units.GM : Units.M3H);
			case 36: // cycles interval left
				return Units.SEC;
			case 19: // water acc
				// Accumulators are in volume units when the device accumulates by volume;
				// otherwise they use one step coarser than the global time format, so a MIN format
				// gives HOUR and any other gives MIN.
				if (((Oasis) device).isAccByVolume()) {
					return (device.isUsaUnits() ? Units.THG : Units.M3);
				}
				Units timeFormat = ((Oasis) device).getGlobalTimeFormat();
				return (timeFormat.equals(Units.MIN) ? Units.HOUR : Units.MIN);
			case 20: // fert acc
				if (((Oasis) device).isAccByVolume()) {
					return (device.isUsaUnits() ? Units.G : Units.L);
				}
				timeFormat = ((Oasis) device).getGlobalTimeFormat();
				return (timeFormat.equals(Units.MIN) ? Units.HOUR : Units.MIN);
			default:
				return Units.NONE;
		}
	}

	@Override
	public List<AlarmType> getAlarmTypes() {
		return Lists.newArrayList(AlarmType.VALVE_HIGH_FLOW, AlarmType.VALVE_LOW_FLOW, AlarmType.VALVE_NO_FERT_FLOW,
			AlarmType.VALVE_HALT, AlarmType.VALVE_FERT_LEAK, AlarmType.VALVE_NO_WATER_FLOW);
	}
	
	//--------------------------------- system events
	
	@Override
	public boolean detectEvents(StateUpdateEvent update) {
		// Only field 33 triggers events; its value is parsed as an integer IDD state code, so a
		// non-numeric value throws NumberFormatException.
		int index = update.getFieldIndex();
		switch (index) {
			case 33: // state
				StationState newState = StationState.fromIDD(Integer.parseInt(update.getFieldValue()));
				state2event(newState);
				return true;
		}
		return false;
	}

	//------------------------------------------- image processing

	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		// A state change (field 33) and an alarm change (field 31) each pulse a DeviceStateEvent
		// of the matching type; other fields pulse nothing.
		switch (update.getFieldIndex()) {
			case 33:
				Events.pulse(new DeviceStateEvent(id, StateType.IRRIGATION));
				break;
			case 31:
				Events.pulse(new DeviceStateEvent(id, StateType.ALARMS));
				break;
		}
	}
	
	//----------------------------------------------- relay getters
	
	public int getOutputNumber() {
		return id.getIddIndex();
	}	

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
		// A null output is accepted and simply detaches; only a non-null output gets its location
		// set.
		if (this.output != null) {
			this.output.setLocation(this);
		}
	}
	
	//---------------------------------------------- accumulators
	
	public int getWaterAcc() {
		ImageField field = fields.getField(19);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public int getFertAcc() {
		ImageField field = fields.getField(20);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}	
	
	//--------------------------------------------- dosage mode
	
	public DosageMode getDosageMode() {
		// A missing field 1 reads as VOLUME, matching the fallback used for the fertilizer in
		// getFertDosageMode.
		ImageField field = fields.getField(1);
		if (field == null) {
			return DosageMode.VOLUME;
		}
		return DosageMode.fromIDD(field.getIntValue());
	}

	public void setDosageMode(DosageMode mode) {
		setFieldValue(1, mode.toIDD());
	}	

	public DosageMode getFertDosageMode() {
		Fertilizer fert = ((Oasis) device).getFertilizer();
		return (fert != null ? fert.getDosageMode() : DosageMode.VOLUME);
	}
		
	//----------------------------------------------- dosage setters 
	
	public boolean setWaterDosage(Object o, int index) {
		// The object must be a Float in volume mode and an Integer otherwise, or the cast throws
		// ClassCastException; setUserValueAt parses to match. Volume accepts 0 to 9999.9; time
		// accepts 0 to 3599, widened to 359999 when the device reports MIN for its field 7. For
		// example, 4000 is rejected unless that unit is MIN.
		if (getDosageMode().isVolume()) {
			float value = (Float) o;
			if (value < 0 || value > 9999.9) {
				return false;
			}
			return setFieldValue(index, value);
		}
		int value = (Integer) o;
		int topRange = 3599;
		// The limit for time values depends on the device's units for index 7, not on this
		// station's units.
		Units unit = ((Oasis) device).getUnits(7);
		if (unit.equals(Units.MIN)) {
			topRange = 359999;
		}		
		if (value < 0 || value > topRange) {
			return false;
		}
		return setFieldValue(index, value);
	}
	
	public boolean setFertDosage(Object o, int index) {
		// Unlike setWaterDosage, the branch is chosen by the runtime type of the argument rather
		// than by a dosage mode, so the caller decides volume or time by what it passes.
		if (o instanceof Float) {
			float value = (Float) o;
			if (value < 0 || value > 9999.9) {
				return false;
			}
			return setFieldValue(index, value);
		}
		int value = (Integer) o;
		int topRange = 3599;
		Units unit = ((Oasis) device).getUnits(7);
		if (unit.equals(Units.MIN)) {
			topRange = 359999;
		}		
		if (value < 0 || value > topRange) {
			return false;
		}
		return setFieldValue(index, value);
	}	
	
	//---------------------------------------------- group getters setters
	
	/**
	 * @return list of IDs of all stations in the group
	 */
	public List<Integer> getGroup() {
		// The list always starts with this station's own index, followed by each bit among 0 to 15
		// set in the field 12 mask, in ascending order. For own index 2 and bits 5 and 7 set, the
		// result is [2, 5, 7]; with no field it is just [2].
		List<Integer> group = Lists.newArrayList();
		group.add(id.getIddIndex());
		ImageField field = fields.getField(12);
		if (field == null) {
			return group;
		}
		BitSet bits = Utils.mask(field.getIntValue());
		for (int i = 0; i < 16; i++) {
			if (bits.get(i)) {
				group.add(i);
			}
		}
		return group;
	}

	/**
	 * Sets the group to include all given stations except this one
	 * removes stations not in the given list
	 * @param stations the IDs of the stations to include in the group
	 */
	public boolean setGroup(List<Integer> stations) {
		// This station's own position is left out of the mask because getGroup always adds it
		// back. Repeated indexes collapse into one bit, only bits 0 to 15 are read back, and a
		// negative index makes BitSet.set throw IndexOutOfBoundsException.
		BitSet bits = new BitSet();
		for (int stationIndex : stations) {
			if (stationIndex != getPosition()) {
				bits.set(stationIndex);
			}
		}
		return setFieldValue(12, Utils.unmask(bits));
	}
	
	/**
	 * For user setting
	 */
	public boolean setGroup(String csv) {
		List<Integer> stations = Lists.newArrayList();
		// Splits on spaces and commas and drops empty tokens, so "3, 5" gives [3, 5]. A
		// non-numeric token throws NumberFormatException to the caller, because nothing here
		// catches it.
		String[] split = StringUtils.tokenizeToStringArray(csv, " ,");
		for (int i = 0; i < split.length; i++) {
			stations.add(Integer.parseInt(split[i].trim()));
		}
		return setGroup(stations);
	}

	/**@return true if the given station is in the group list of this station */
	public boolean isGrouppedWith(Station other) {
		// The same object is never grouped with itself, even though getGroup always lists its own
		// index.
		if (this == other) { // same object
			return false;
		}
		for (int index : getGroup()) {
			if (index == other.getId().getIddIndex()) {
				return true;
			}
		}
		return false;
	}
	
	//------------------------------------- irrigation setters getters
	
	public int getPreviousStationIndex() {
		ImageField field = fields.getField(11);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setPreviousStationIndex(int index) {
		setFieldValue(11, index);
		// Any non-zero previous station also zeroes the start time, so a chained station keeps no
		// start time of its own; writing 0 leaves the start time untouched.
		if (index != 0) { // may change schedule type to AFTER
			setStartTime(0);
		}
	}

	public int getFillingTime() {
		ImageField field = fields.getField(3);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setFillingTime(int time) {
		setFieldValue(3, time);
	}

	public float getMinFlow() {
		ImageField field = fields.getField(4);
		if (field == null) {
			return 0;
		}
		return field.getFloatValue();
	}

	public void setMinFlow(float value) {
		setFieldValue(4, value);
	}

	public float getMaxFlow() {
		ImageField field = fields.getField(6);
		if (field == null) {
			return 0;
		}
		return field.getFloatValue();
	}

	public void setMaxFlow(float value) {
		setFieldValue(6, value);
	}

	public float getNomFlow() {
		ImageField field = fields.getField(5);
		if (field == null) {
			return 0;
		}
		return field.getFloatValue();
	}

	public void setNomFlow(float value) {
		setFieldValue(5, value);
	}

	public int getLowFlowDelay() {
		ImageField field = fields.getField(21);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setLowFlowDelay(int value) {
		setFieldValue(21, value);
	}

	public int getAutoCloseLeft() {
		ImageField field = fields.getField(41);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setAutoCloseLeft(int value) {
		setFieldValue(41, value);
	}

	public int getHighFlowDelay() {
		ImageField field = fields.getField(22);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public int getWaterBudget() {
		ImageField field = fields.getField(23);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	
	/**
	 * A missing field 42 reads as disabled, and any non-zero value counts as true.
	 */
	public boolean isDisabled() {
		ImageField field = fields.getField(42);
		if (field == null) {
			return true;
		}
		return field.getIntValue() != 0;
	}
	
	public void setDisabled(boolean value) {
		setFieldValue(42, value);
	}	
	
	public boolean isFlowControl() {
		// A missing field 2 reads as flow control on.
		ImageField field = fields.getField(2);
		if (field == null) {
			return true;
		}
		return field.getIntValue() != 0;
	}

	public void setFlowControl(boolean value) {
		setFieldValue(2, value);
	}	
	
	public float getLastFlow() {
		ImageField field = fields.getField(40);
		if (field == null) {
			return 0;
		}
		return field.getFloatValue();
	}	
	
	//----------------------------------------- cycles settings getters
	
	public int getNofCycles() {
		ImageField field = fields.getField(17);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	
	public int getNofCyclesLeft() {
		ImageField field = fields.getField(35);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}	
	
	public int getCyclesInterval() {
		ImageField field = fields.getField(18);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setCyclesInterval(long value) {
		// Out-of-range values are dropped silently with no return flag. The limit is 3599, or
		// 359999 when the device reports MIN for its field 8, the same rule setCyclesIntervalLeft
		// uses for field 36.
		int topRange = 3599;
		Units unit = ((Oasis) device).getUnits(8);
		if (unit.equals(Units.MIN)) {
			topRange = 359999;
		}		
		if (value < 0 || value > topRange) {
			return;
		}
		setFieldValue(18, value);
	}
	
	public int getCyclesIntervalLeft() {
		ImageField field = fields.getField(36);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setCyclesIntervalLeft(int value) {
		int topRange = 3599;
		Units unit = ((Oasis) device).getUnits(8);
		if (unit.equals(Units.MIN)) {
			topRange = 359999;
		}		
		if (value < 0 || value > topRange) {
			return;
		}
		setFieldValue(36, value);
	}
	
	//--------------------------------------------- schedule type
	
	public Schedule getScheduleType() {
		// determine by day cycles and after station
		if (getPreviousStationIndex() != 0) {
			// A previous station takes priority over every other field.
			return Schedule.AFTER_STATION;
		}
		// With no start time, a start contact of NO always means MANUAL. With any other contact a
		// non-empty run list gives RUNLIST, then non-zero day cycles give CYCLIC, and otherwise
		// MANUAL.
		if (getStartTime() == 0) { // may be manual
			if (startContact == InputType.NO) {
				return Schedule.MANUAL;
			}
			if (!isRunListEmpty()) {
				return Schedule.RUNLIST;
			}
			if (getDayCycles() != 0) {
				return Schedule.CYCLIC;
			}
			return Schedule.MANUAL;
		}
		// With a start time set, zero day cycles means RUNLIST; for example, start 480 with 0 day
		// cycles reads RUNLIST, and with 2 day cycles reads CYCLIC.
		if (getDayCycles() == 0) { // runlist schedule
			return Schedule.RUNLIST;
		}
		return Schedule.CYCLIC;
	}
	
	public void setScheduleType(Schedule type) {
		// Each case writes every field getScheduleType reads, so the type reads back as chosen;
		// setStartContact is never touched, so a MANUAL station with a non-NO contact and an
		// existing run list could read differently.
		switch (type) {
			case AFTER_STATION:
				// start time ignored; day cycles ignored; prev station needed
				setStartTime(0);
				setDayCycles(0);
				setDayCyclesLeft(0);
				setRunlist(DayAction.NOTHING);
				// Index 1 marks the station as chained; setPreviousStationIndex zeroes the start
				// time again as a side effect.
				setPreviousStationIndex(1);
				break;
			case MANUAL:
				// start time zero; prev station zero; no daycycles; no runlist
				setStartTime(0);
				setDayCycles(0);
				setDayCyclesLeft(0);
				setRunlist(DayAction.NOTHING);
				setPreviousStationIndex(0);
				break;
			case CYCLIC:
				// Existing start time and day cycles are kept; only zeros are replaced by 480 and
				// 1, so getScheduleType sees a start time and non-zero day cycles.
				if (getStartTime() == 0) {
					setStartTime(480);
				}
				if (getDayCycles() == 0) {
					setDayCycles(1);
				}
				setDayCyclesLeft(0);
				setRunlist(DayAction.NOTHING);
				setPreviousStationIndex(0);
				break;
			case RUNLIST:
				if (getStartTime() == 0) {
					setStartTime(480);
				}
				// prev station zero; no daycycles
				setDayCycles(0);
				setDayCyclesLeft(0);
				setPreviousStationIndex(0);
				// Marks every run-list day for irrigation only, which makes isRunListEmpty false
				// when the run-list fields exist.
				setRunlist(DayAction.IRRIGATION);
				break;
		}
	}
	
	//-------------------------------------------- day cycles getters
	
	public int getDayCycles() {
		ImageField field = fields.getField(7);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setDayCycles(int value) {
		setFieldValue(7, value);
	}	

	public int getDayCyclesLeft() {
		ImageField field = fields.getField(39);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setDayCyclesLeft(int value) {
		setFieldValue(39, value);
	}	
	
	//---------------------------------- day action setters getters
	
	public BitSet getRunlistDays(boolean water) {
		// Field 8 holds the days with water and field 9 the days with fertilizer, one bit per day.
		ImageField field = fields.getField(water ? 8 : 9);
		// A missing runlist field reads as no days set.
		if (field == null) {
			return new BitSet();
		}
		return Utils.mask(field.getIntValue());
	}
	
	public DayAction getDayAction(int day) {
		BitSet water = getRunlistDays(true);
		BitSet fert = getRunlistDays(false);
		// A fertilizer bit without its water bit reads as NOTHING, because fertigation needs both.
		if (water.get(day) && fert.get(day)) {
			return DayAction.FERTIGATION;
		}
		if (water.get(day) && !fert.get(day)) {
			return DayAction.IRRIGATION;
		}
		return DayAction.NOTHING;
	}
	
	public void setDayAction(int day, DayAction action) {
		switch (action) {
			// NOTHING and any other action not listed clear both bits for the day; the position of
			// default has no effect on matching.
			default:
				setRunlistDay(true, day, false);
				setRunlistDay(false, day, false);
				break;
			case IRRIGATION:
				setRunlistDay(true, day, true);
				setRunlistDay(false, day, false);
				break;
			case FERTIGATION:
				setRunlistDay(true, day, true);
				setRunlistDay(false, day, true);
				break;
		}
	}
	
	public void setRunlistDay(boolean water, int day, boolean set) {
		ImageField field = fields.getField(water ? 8 : 9);
		// A missing field makes this a no-op, so setDayAction and setRunlist cannot create a run
		// list, while setRunList's direct writes to 8 and 9 can.
		if (field == null) {
			return;
		}
		BitSet bits = Utils.mask(field.getIntValue());
		if (set) {
			bits.set(day);
		} else {
			bits.clear(day);
		}
		setFieldValue(water ? 8 : 9, Utils.unmask(bits));
	}
	
	public void setRunlist(DayAction action) {
		// Covers days 0 to the device's run-list size minus one; days beyond that keep their bits.
		for (int day = 0; day < ((Oasis) device).getRunlistSize(); day++) {
			setDayAction(day, action);
		}
	}	
	
	public boolean setRunList(String csv) {
		// Both masks are cleared first, then token i sets day i, so "2,0" sets days 0 and 1 only.
		// A parse failure returns false, but the masks stay cleared and earlier days stay set.
		try {
			setFieldValue(8, 0);
			setFieldValue(9, 0);
			String[] split = StringUtils.tokenizeToStringArray(csv, " ,");
			for (int i = 0; i < split.length; i++) {
				setDayAction(i, DayAction.fromIDD(Integer.parseInt(split[i].trim())));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public List<Integer> getRunListIdd() {
		List<Integer> list = Lists.newArrayList();
		for (DayAction action : getRunList()) {
			list.add(action.toIDD());
		}
		return list;
	}
	
	public List<DayAction> getRunList() {
		List<DayAction> list = Lists.newArrayList();
		BitSet water = getRunlistDays(true);
		BitSet fert = getRunlistDays(false);
		// Uses the same two-bit decoding as getDayAction, over the device's run-list size.
		for (int day = 0; day < ((Oasis) device).getRunlistSize(); day++) {
			if (water.get(day) && fert.get(day)) {
				list.add(DayAction.FERTIGATION);
			} else if (water.get(day) && !fert.get(day)) {
				list.add(DayAction.IRRIGATION);
			} else {
				list.add(DayAction.NOTHING);
			}
		}
		return list;
	}
	
	public boolean isRunListEmpty() {
		for (DayAction action : getRunList()) {
			// Any action whose ordinal is above 0 makes the run list non-empty; with no run-list
			// fields every day decodes to NOTHING.
			if (action.ordinal() > 0) {
				return false;
			}
		}
		return true;
	}	

	//-------------------------------------------- state getters

	public StationState getState() {
		ImageField field = fields.getField(33);
		if (field == null) {
			// A missing state field reads as FINISHED.
			return StationState.FINISHED;
		}
		return StationState.fromIDD(field.getIntValue());
	}

	public StationStage getStage() {
		ImageField field = fields.getField(30);
		if (field == null) {
			// A missing stage field reads as WB.
			return StationStage.WB; 
		}
		return StationStage.fromIDD(field.getIntValue());	
	}
	
	public boolean isIrrigating() {
		return isIrrigating(getState());
	}
	
	/**
	 * Checks if the state is an irrigation state, considers the
	 * flow control settings 
	 */
	public boolean isIrrigating(StationState state) {
		// Low and high flow count as irrigating only when the device lacks value 10, and a
		// fertilizer-less state only when it has value 9; all other states use the state's own
		// flag.
		switch (state) {
			case LOW_FLOW:
			case HIGH_FLOW:
				return !((Oasis) device).hasValue(10);
			case NO_FERT:
				return ((Oasis) device).hasValue(9);
			default:
				return state.isIrrigating();
		}
	}
	
	public List<Integer> getPossibleActionsIdd() {
		List<Integer> list = Lists.newArrayList();
		for (StationAction action : getPossibleActions()) {
			// These codes are enum ordinals, not the IDD mapping used by getRunListIdd and
			// getAlarmsIdd.
			list.add(action.ordinal());
		}
		return list;
	}	
	
	public List<StationAction> getPossibleActions() {
		List<StationAction> list = Lists.newArrayList();
		ImageField field = fields.getField(34);
		if (field == null) {
			return list;
		}
		// Bit i of field 34 enables the StationAction whose ordinal is i, so the list follows enum
		// order.
		BitSet bits = Utils.mask(field.getIntValue());
		for (StationAction action : StationAction.values()) {
			if (bits.get(action.ordinal())) {
				list.add(action);
			}
		}
		return list;
	}

	public List<AlarmType> getAlarms() {
		List<AlarmType> list = Lists.newArrayList();
		// Bits 0 to 5 of field 31 map through getAlarmType, and bit 3 of field 32 adds
		// VALVE_FERT_FAILURE. For example, bits 0 and 2 in field 31 give [VALVE_HIGH_FLOW,
		// VALVE_NO_FERT_FLOW].
		ImageField field = fields.getField(31);
		if (field != null) {
			BitSet bits = Utils.mask(field.getIntValue());
			for (int i = 0; i < NOF_ALARMS; i++) {
				if (bits.get(i)) {
					list.add(getAlarmType(i));
				}
			}
		}
		field = fields.getField(32);
		if (field != null) {
			BitSet bits = Utils.mask(field.getIntValue());
			if (bits.get(3)) {
				list.add(getAlarmType(NOF_ALARMS));
			}
		}
		return list;
	}

	public List<Integer> getAlarmsIdd() {
		List<Integer> list = Lists.newArrayList();
		for (AlarmType alarm : getAlarms()) {
			list.add(alarm.toIDD(DeviceType.OASIS));
		}
		return list;
	}

	/**
	 * Any bit outside 0 to 6 maps to NONE.
	 */
	private AlarmType getAlarmType(int bit) {
		switch (bit) {
			case 0:
				return AlarmType.VALVE_HIGH_FLOW;
			case 1:
				return AlarmType.VALVE_LOW_FLOW;				
			case 2:
				return AlarmType.VALVE_NO_FERT_FLOW;				
			case 3:
				return AlarmType.VALVE_HALT;				
			case 4:
				return AlarmType.VALVE_FERT_LEAK;
			case 5:
				return AlarmType.VALVE_NO_WATER_FLOW;
			case 6:
				return AlarmType.VALVE_FERT_FAILURE;
		}
		return AlarmType.NONE;
	}
	
	//--------------------------------------- runtime events
	
	// state groups below are given as IDD state codes
	private void state2event(StationState newState) {
		// The new state is compared with the one in field 33; an unchanged state pulses nothing.
		// The checks below are independent, so one transition can pulse several events.
		StationState curState = getState();
		if (curState == newState) {
			return;
		}
		// Taken from the current state before the change, so the events below that need it fire
		// only when leaving an irrigating state.
		boolean irrigating = isIrrigating(curState);
		if (curState.either(new int[]{0, 5, 8, 9, 10, 11, 12, 13, 17, 18, 25})
			&& newState.either(new int[]{1, 2, 3, 4, 19, 20, 21, 22})) { // start irrigation
			pulseEvent(SystemEventType.PROGRAM_STARTED, id.toString());
		}
		if (curState != StationState.FROZEN && irrigating 
				&& newState == StationState.FINISHED) { // end irrigation
			pulseEvent(SystemEventType.PROGRAM_FINISHED, id.toString());
		}
		if (curState == StationState.BETWEEN && newState.either(new int[]{1, 2, 3, 4, 6, 19, 20, 21, 22})) {
			// The cycle number is total cycles minus cycles left plus one; with 3 cycles and 2
			// left the parameter ends in ",2".
			pulseEvent(SystemEventType.START_BY_CYCLE, 
				String.format("%s,%d", id.toString(), getNofCycles() - getNofCyclesLeft() + 1));
		}
		if (irrigating && newState.either(new int[]{7})) {
			pulseEvent(SystemEventType.END_CYCLE, 
				String.format("%s,%d", id.toString(), getNofCycles() - getNofCyclesLeft() + 1));
		}
		if (irrigating && newState.either(new int[]{12})) {
			pulseEvent(SystemEventType.INTERRUPTED_BY_TIME, id.toString());
		}
		if (newState.either(new int[]{3, 20})) {
			pulseEvent(SystemEventType.START_FERT, id.toString());
		}
		// Fertilizer end and fertilizer failure both require the current state to be one of the
		// two fertilizing codes.
		if (curState.either(new int[]{3, 20}) // end of fertilizing (started & then stopped) 
			&& newState.either(new int[]{2, 22})) {
			pulseEvent(SystemEventType.END_FERT, id.toString());
		}
		if (curState.either(new int[]{3, 20}) // fert failure
			&& newState.either(new int[]{11, 6})) { 
			pulseEvent(SystemEventType.FERT_NO_FLOW, id.toString());
		}
		if (irrigating && newState.either(new int[]{16})) {
			pulseEvent(SystemEventType.LOW_PRESSURE, id.toString());
		}
		// Code 16 pulses both LOW_PRESSURE and WAIT_CONFLICT.
		if (irrigating && newState.either(new int[]{14, 16})) {
			pulseEvent(SystemEventType.WAIT_CONFLICT, id.toString());
		}		
		if (irrigating && newState.either(new int[]{9})) {
			// The last flow is appended with two decimals, so a flow of 12.5 gives "<id>,12.50".
			pulseEvent(SystemEventType.HIGH_FLOW, String.format("%s,%.2f", id.toString(), getLastFlow()));
		}
		if (irrigating && newState.either(new int[]{10})) {
			pulseEvent(SystemEventType.LOW_FLOW, String.format("%s,%.2f", id.toString(), getLastFlow()));
		}
		if (irrigating && newState.either(new int[]{25})) {
			pulseEvent(SystemEventType.WATER_NO_FLOW, id.toString());
		}		
	}	
	
	private void pulseEvent(SystemEventType type, String params) {
		// Each event is stamped with the current wall-clock time and the owning device's ID, typed
		// as OASIS; a null params value is sent as an empty string.
		SystemEvent event = new SystemEvent(type, id.toString());
		event.setTime(System.currentTimeMillis());
		event.setDeviceID(id.getDeviceID().toString());
		event.setDeviceType(DeviceType.OASIS);
		event.setParams((params != null ? params : ""));
		Events.pulse(ServiceTopic.DEVICE_EVENT, event);
	}	

	//-------------------------------------------- start time

	public int getStartTime() {
		ImageField field = fields.getField(10);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setStartTime(int value) {
		setFieldValue(10, value);
	}

	public void setStartContact(InputType input) {
		this.startContact = input;
	}

	//----------------------------------------- persistence
	
	@Override
	public JsonBag save(PassFilter filter) {
		// The output is stored by position, or 0 when absent. Schedule type, stage and state are
		// stored as enum ordinals, and dosage values go through getUserValueAt, so a missing field
		// is written as "".
		return new JsonBag()
			.append("output", output != null ? output.getPosition() : 0)
			.append("dosageMode", getDosageMode().toIDD())
			.append("flowControl", isFlowControl())
			.append("fillTime", getFillingTime())
			.append("minFlow", getMinFlow())
			.append("nomFlow", getNomFlow())
			.append("maxFlow", getMaxFlow())
			.append("scheduleType", getScheduleType().ordinal())
			.append("dayCycles", getDayCycles())
			.append("dayCyclesLeft", getDayCyclesLeft())
			.append("runList", getRunListIdd())
			.append("startTime", getStartTime())
			.append("prevStation", getPreviousStationIndex())
			.append("group", getGroup())
			.append("waterDosage", getUserValueAt(13, 0, "")) 
			.append("waterLeft", getUserValueAt(37, 0, ""))
			.append("waterBefore", getUserValueAt(14, 0, ""))
			.append("waterAfter", getUserValueAt(15, 0, ""))
			.append("fertDosage", getUserValueAt(16, 0, ""))
			.append("fertLeft", getUserValueAt(38, 0, ""))
			.append("cycles", getNofCycles())
			.append("cyclesLeft", getNofCyclesLeft())
			.append("cyclesInterval", getCyclesInterval())
			.append("cyclesIntervalLeft", getCyclesIntervalLeft())
			.append("waterAcc", getWaterAcc())
			.append("fertAcc", getFertAcc())
			.append("lowFlowDelay", getLowFlowDelay())
			.append("highFlowDelay", getHighFlowDelay())
			.append("waterBudget", getWaterBudget())
			.append("stage", getStage().ordinal())
			.append("alarms", getAlarmsIdd())
			.append("state", getState().ordinal())
			.append("actions", getPossibleActionsIdd())
			.append("lastFlow", getLastFlow())
			.append("autoCloseLeft", getAutoCloseLeft())
			.append("disabled", isDisabled());
	}
	
	//------------------------------------------- interface

	@Override
	public String getPath(Object... context) {
		// The path uses the zero-based position, e.g. "valves[0]" for the first station.
		return String.format("valves[%d]", getPosition());
	}
	
	@Override
	public Object getUserValueAt(int index, int pos, String def) {
		ImageField field = fields.getField(index);
		// Indexes 1000 and 1001 are computed from other fields, so they skip the missing-field
		// check; every other index returns def when its field is absent.
		if (field == null && index != 1000 && index != 1001) {
			return def;
		}
		switch (index) {
			case 13: // water
			case 14: // water before
			case 15: // water after
			case 16: // fert
			case 37: // water left
			case 38: // fert left
				Units units = getUnits(index);
				// Time units give the long value widened to float, and volume units give the
				// stored float.
				return units.isTime() ? (float) field.getLongValue() : field.getFloatValue();
			case 12: // group
				return getGroup();
			case 8: // runlist 1
			case 9: // runlist 2
			case 1001: // runlist day action daily
				return getRunListIdd();
			case 1000: // schedule type
				return getScheduleType().ordinal();
			case 31: // alarms
				return getAlarmsIdd();
			case 34: // station actions
				return getPossibleActionsIdd();
		}
		// All remaining indexes are read straight from the field at the given position.
		return field.getUserValueAt(pos);
	}

	@Override
	public boolean setUserValueAt(int index, int pos, String value) {
		// Parse failures throw NumberFormatException to the caller. Water values are parsed as
		// Float or Integer to match the cast setWaterDosage makes for the current dosage mode.
		switch (index) {
			case 13: // water
			case 14: // water before
			case 15: // water after
			case 37: // water left
				if (getDosageMode().isVolume()) {
					return setWaterDosage(Float.parseFloat(value), index);
				}
				return setWaterDosage(Integer.parseInt(value), index);
			case 16: // fert
			case 38: // fert left
				// The parse follows the fertilizer's dosage mode, and setFertDosage then branches
				// on the parsed type.
				if (getFertDosageMode().isVolume()) {
					return setFertDosage(Float.parseFloat(value), index);
				}
				return setFertDosage(Integer.parseInt(value), index);
			case 1000: // schedule type
				setScheduleType(Schedule.toSchedule(Integer.parseInt(value)));
				return true;
			case 1001: // runlist day action daily
				// "[]" clears both run-list masks, "[1,2]" goes through setRunList as "1,2", and a
				// bare number sets only the day at pos.
				if (value.equals("[]")) { // remove all 
					setFieldValue(8, 0);
					setFieldValue(9, 0);
					return true;
				} else if (value.startsWith("[") && value.endsWith("]")) {
					return setRunList(value.substring(1, value.length() - 1));
				}
				int act = Integer.parseInt(value);
				setDayAction(pos, DayAction.fromIDD(act));
				return true;
			case 1002: // group
				// A bracketed list replaces the whole group. A single number makes that station
				// the only other member, and true is returned whatever setGroup reports.
				if (value.startsWith("[") && value.endsWith("]")) {
					return setGroup(value.substring(1, value.length() - 1));
				}
				List<Integer> group = Lists.newArrayList();
				group.add(Integer.parseInt(value));
				setGroup(group);
				return true;
		}
		// Every index not handled above falls through to the base DeviceObject handling.
		return super.setUserValueAt(index, pos, value);
	}
	
}
