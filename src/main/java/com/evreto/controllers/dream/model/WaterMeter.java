/*
 * Models a physical water meter backed by numbered image fields, with its type cached from field
 * 101. Its location and analog sensor are object references set from outside. The display name,
 * generated name and JSON path all depend on type and location, so setType and setLocation need to
 * be applied before those are used. When an analog sensor is attached, the interface, IO, RTU and
 * plug numbers come from the sensor instead of this meter's own fields. Updates to the state or
 * flow fields pulse a FLOW device-state event.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.FlowMeterType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.WaterMeterState;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;

public class WaterMeter extends DeviceObject implements IO, FlowMeter, Loggable, Accumulatable, Serializable {
	/**
	 * Cached copy of field 101, refreshed by setFields and setType. It stays UNKNOWN until one of
	 * them runs.
	 */
	private WaterMeterType type = WaterMeterType.UNKNOWN;
	private DeviceObject location;
	private Sensor sensor;
	private int position;
	
	public WaterMeter(ID id) {
		super(id);
		
		// The short id is set here from the IDD index, e.g. index 4 gives WM4. It serves as the
		// display string for any type other than SOURCE, LINE and FREE.
		id.setSid("WM" + id.getIddIndex());
	}
	
	public DeviceObject getLocation() {
		return location;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String getDisplayString() {
		// SOURCE shows the location's display string. LINE shows the location's position plus one,
		// e.g. position 2 gives WM3. FREE shows this meter's own position plus one as FWM. A
		// missing location shows '?'.
		switch (type) {
		case SOURCE:
			return String.format("WM%s", (location != null? location.getDisplayString(): "?"));
		case LINE:
			return String.format("WM%s", (location != null? location.getPosition()+1 : "?"));
		case FREE:
			return String.format("FWM%d", getPosition() + 1);
		}
		
		return id.getSid();
	}      

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		
		ImageField f = this.fields.getField(101);
		
		// If the type field is absent, the cached type keeps its previous value.
		if (f == null)
			return ;
		
		this.type = WaterMeterType.fromIDD(f.getIntValue());
	}

	@Override
	public String getName() {
		return getStringValue(102);
	}

	@Override
	public void setName(String name) {
		setFieldValue(102, name);
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(102);
	}
	
	@Override
	public void generateName() {
		switch (type) {
		case SOURCE:
			setName(String.format("Source %s water meter", (location != null? location.getDisplayString(): "?")));
			break;
		case LINE:
			setName(String.format("Line %s water meter", (location != null? location.getPosition()+1 : "?")));
			break;
		case FREE:
			setName(String.format("Free water meter %d", getPosition()+1));
			break;
		}
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		Collection<ID> lines = Lists.newArrayList();
		
		// With no location the list is empty. A meter placed on a line belongs to that line only;
		// otherwise the location's own lines are returned.
		if (location == null)
			return lines;
		
		if (location.getId().isTypeOf(ObjectType.LINE)) {
			lines.add(location.getId());
			return lines;
		}
			
		return location.getAssociatedLines();
	}
	
	public boolean isOutput() {
		return false;
	}
	
	public void resetState() {
		setFieldValue(103, WaterMeterState.NOT_CONNECTED.toIDD());
	}

	/**********************************************************
	 * Interface FlowMeter
	 * 
	 */

	@Override
	public FlowMeterType getFlowMeterType() {
		return FlowMeterType.WM;
	}

	@Override
	public float getCurrentFlow() {
		return getFloatValue(105);
	}

	@Override
	public float getMinFlow() {
		return 0;
	}

	@Override
	public float getMaxFlow() {
		return getFloatValue(110);
	}

	public void setMaxFlow(float value) {
		setFieldValue(110, value);
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	/***********************************************************
	 * Interface IO
	 * 
	 */
	
	public int getInterfaceNumber() {
		// An attached sensor overrides the stored interface number, and the same rule holds for
		// the IO, RTU and plug getters below. The setters always write this meter's own fields.
		if (sensor != null)
			return sensor.getInterfaceNumber();
			
		return getIntValue(201);
	}

	public int getIoNumber() {
		if (sensor != null)
			return sensor.getIoNumber();
		
		return getIntValue(204);
	}

	public int getRtuNumber() {
		if (sensor != null)
			return sensor.getRtuNumber();
		
		return getIntValue(202);
	}
	
	public int getPlugNumber() {
		if (sensor != null)
			return sensor.getPlugNumber();
		
		return getIntValue(205);
	}
	
	public void setInterfaceNumber(int value) {
		setFieldValue(201, value);
	}

	public void setIoNumber(int value) {
		setFieldValue(204, value);
	}

	public void setRtuNumber(int value) {
		setFieldValue(202, value);
	}
	
	public void setPlugNumber(int value) {
		setFieldValue(205, value);
	}
	
	public boolean isOpened() {
		return getState().isOpened();
	}
	
	public boolean isOpenedManually() {
		return false;
	}

	public boolean isAnalog() {
		// Decided by the stored sensor index in field 109, not by whether a sensor reference is
		// held.
		return (getAnalogSensorIndex() > 0);
	}

	public Sensor getAnalogSensor() {
		return sensor;
	}

	public void setAnalogSensor(Sensor sensor) {
		this.sensor = sensor;
		// Keeps field 109 in step with the reference. Null stores index 0, which makes isAnalog
		// false.
		setFieldValue(109, (sensor != null ? sensor.getId().getIddIndex() : 0));
	}
	
	public int getAnalogSensorIndex() {
		return getIntValue(109);
	}
	
	/***********************************************************
	 * Interface Accumulatable
	 * 
	 */
	
	@Override
	public float getAccumulation() {
		return getFloatValue(104);
	}

	@Override
	public void setAccumulation(float  value) {
		setFieldValue(104, value);
	}
	
	@Override
	public void resetAccumulations(AccType accType)  {
		// Only ALL and WATER_WM clear the accumulation; any other type leaves it unchanged.
		switch (accType) {
		case ALL:
		case WATER_WM:
			setAccumulation(0);
			break;
		}
	}
	
	@Override
	public DaqRate getDaqRate() {
		return DaqRate.fromIDD(getIntValue(107));
	}

	@Override
	public void setDaqRate(DaqRate rate) {
		setFieldValue(107, rate.toIDD());
	}
	
	public void postProcessUpdate(StateUpdateEvent info) throws DreamException {
		switch (info.getFieldIndex()) {

		// A change to state (103) or flow (105) pulses a FLOW event; changes to other fields
		// produce none.
		case 103:
		case 105:
			Events.pulse(new DeviceStateEvent(id, StateType.FLOW));
			break;
		}	
	}

	public Units getAccumulationUnits() {
		// Without a device the units are NONE; otherwise the device's units entry 261 decides
		// them.
		return (device != null? device.getUnits(261) : Units.NONE);
	}
	
	/***********************************************************************
	 * specific
	 * 
	 */
	
	public WaterMeterState getState() {
		return WaterMeterState.fromIDD(getIntValue(103));
	}
	
	public boolean isBurst() {
		return getState().isBurst();
	}
	
	public WaterMeterType getType() {
		return type;
	}

	public void setType(WaterMeterType type) {
		// The field is written along with the cached type so that setFields later reads back the
		// same type.
		setFieldValue(101, type.toIDD());
		this.type = type;
	}

	public void setLocation(DeviceObject location) {
		this.location = location;
	}
	
	public float getRatio() {
		return getFloatValue(100);
	}

	public void setRatio(float ratio) {
		setFieldValue(100, ratio);
	}

	@Override
	public int getUserDefinedId() {
		return getIntValue(111);
	}

	@Override
	public void setUserDefinedId(int userId) {
		setFieldValue(111, userId);
	}

	@Override
	public JsonBag save(PassFilter pf) {
		if (pf != null && pf.auth(this) == false) 
			return new JsonBag();
		
		JsonBag jbag = super.save(pf);
		
		jbag.append("card", getInterfaceNumber());
		jbag.append("rtu", getRtuNumber());
		jbag.append("input", getIoNumber());

		jbag.append("type", getType().toIDD());
		jbag.append("ratio", getRatio());
		jbag.append("flow", getCurrentFlow());
		jbag.append("maxFlow", getMaxFlow());
		jbag.append("sensor", getAnalogSensorIndex());
		// Accumulation is scaled by the units' water multiplier before output, while flow, maxFlow
		// and ratio are written as stored.
		jbag.append("acc", getAccumulation() * getAccumulationUnits().toWaterAccMultiplier());
		
		if (((Dream)device).isOptionEnabled(290)) 
			jbag.append("userDefinedId", getUserDefinedId());
		
		return jbag;
	}
	
	@Override
	public String getPath(Object...rest) {
		// A located meter is addressed under its location's path, e.g. location path P gives
		// P.waterMeter. A meter with no location is addressed by position as wms[n].
		return (location != null? 
				String.format("%s.waterMeter", location.getPath()) : 
				String.format("wms[%d]", getPosition())
			); 
	}
}
