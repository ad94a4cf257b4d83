/*
 * Models a filter site's differential-pressure input, which may be backed by an analog Sensor.
 * When that sensor is attached, the wiring getters read from it instead of from the local fields.
 * setAnalogSensor stores the sensor's index in field 103 and registers this object as the sensor's
 * delegate. isAnalog goes by field 103, while save and getUserValueAt also need the in-memory
 * sensor before they report live readings. save builds its own JSON rather than extending the
 * superclass output.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.DpSensorState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class DpSensor extends DeviceObject implements IO, Serializable {
	private FilterSite site;
	/**
	 * Held in memory only; field 103 holds the index separately, and isAnalog reads the field, not
	 * this reference.
	 */
	private Sensor sensor;
	
	public DpSensor(ID id) {
		super(id);
	}

	public FilterSite getSite() {
		return site;
	}

	public void setSite(FilterSite site) {
		this.site = site;
		
		ImageField field = fields.getField(102);
		
		if (field == null)
			return;
		
		field.setValue(site != null ? site.getId().getIddIndex() : 0);
	}

	@Override
	public DeviceObject getLocation() {
		if (site == null)
			return null;
		
		return site;
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		
		// The sid is "DP" plus the idd index, with no offset.
		id.setSid(String.format("DP%d", id.getIddIndex()));
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		
		if (field == null)
			return null;
		
		return field.getValue().toString();
	}

	@Override
	public void setName(String newName) {
		ImageField field = fields.getField(101);
		
		if (field == null)
			return;
		
		field.setValue(newName);
		
		FieldNotifier.notify(field);
	}
	
	@Override
	public void generateName() {
        if (site == null)
            return;
        
		setName(String.format("%s filter site %d DP", site.isCentral() ? "Central" : "Local", site.getPosition() + 1));
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(101);		
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		if (site == null)
			return Lists.newArrayList();
		
		return site.getAssociatedLines();
	}

	public float getLevel() {
		ImageField field = fields.getField(104);
		
		// The setpoint level is field 104 as a float; 0.0 when the field is absent.
		return field != null ? field.getFloatValue() : 0.0f;
	}
	
	public void setLevel(float level) {
		ImageField field = fields.getField(104);
		
		if (field == null)
			return;
		
		field.setFloatValue(level);
		
		FieldNotifier.notify(field);
	}
	
	@Override public boolean isOutput() { return false; }
	
	@Override 
	public int getInterfaceNumber() { 
		// An attached sensor takes precedence over the local fields; values written by the setters
		// are ignored while a sensor is attached.
		if (sensor != null)
			return sensor.getInterfaceNumber();
		
		ImageField field = fields.getField(201);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override 
	public int getIoNumber() {
		if (sensor != null)
			return sensor.getIoNumber();
		
		// The IO number lives in field 204 here, unlike the valve's 203.
		ImageField field = fields.getField(204);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override 
	public int getRtuNumber()  { 
		if (sensor != null)
			return sensor.getRtuNumber();
		
		ImageField field = fields.getField(202);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override 
	public int getPlugNumber() { 
		if (sensor != null)
			return sensor.getPlugNumber();

		ImageField field = fields.getField(205);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override
	public void setInterfaceNumber(int number) {
		ImageField field = fields.getField(201);
		
		if (field == null)
			return;
		
		field.setValue(number);
	}

	@Override
	public void setIoNumber(int number) {
		ImageField field = fields.getField(204);
		
		if (field == null)
			return;
		
		field.setValue(number);
	}

	@Override
	public void setRtuNumber(int number) {
		ImageField field = fields.getField(202);
		
		if (field == null)
			return;
		
		field.setValue(number);
	}
	
	@Override
	public void setPlugNumber(int number) {
		ImageField field = fields.getField(205);
		
		if (field == null)
			return;
		
		field.setValue(number);
	}
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(100);
		
		if (field == null)
			return;
		
		field.setValue(DpSensorState.NOT_CONNECTED.toIDD());
	}
	
	public DpSensorState getState() {
		ImageField field = fields.getField(100);
		
		// OFF is reported when the state field is absent.
		if (field == null)
			return DpSensorState.OFF;
		
		return DpSensorState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}

	@Override
	public boolean isOpenedManually() {
		// For this input, the ON state is what counts as "opened manually".
		return getState().equals(DpSensorState.ON);
	}
	
	@Override
	public boolean isAnalog() {
		return getAnalogSensorIndex() > 0;
	}
	
	@Override
	public Sensor getAnalogSensor() {
		return sensor;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {
		// The reference is kept even when field 103 is absent; the field is written and notified
		// only when present.
		this.sensor = sensor;
		
		ImageField field = fields.getField(103);
		
		if (field != null) {
			field.setValue(sensor != null ? sensor.getId().getIddIndex() : 0);
			FieldNotifier.notify(field);
		}
		
		// Links the sensor back to this object as its delegate; nothing is linked when the sensor
		// is null.
		if (sensor != null)
			sensor.setDelegate(this);
	}
	
	@Override
	public int getAnalogSensorIndex() {
		ImageField field = fields.getField(103);
		
		return field != null ? field.getIntValue() : 0; 
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		// Starts from a fresh bag, so no superclass keys are included; only these keys and the
		// analog extras are written.
		JsonBag json = new JsonBag(filter)
			.append("uid", id.getUid())
			.append("name", getName())
			.append("state", getState().toIDD())
			.append("card", getInterfaceNumber())
			.append("rtu", getRtuNumber())
			.append("input", getIoNumber());
		
		// Both checks are needed: field 103 must hold an index above 0 and a sensor must be
		// attached.
		if (isAnalog() && sensor != null) {
			json.append("sensor", sensor.getPosition())
				.append("dpSetpoint", getLevel())
				.append("dpCurrent", sensor.getCurrentValue());
		}
			
		return json;
	}
	
	@Override
	public String getPath(Object ... data) {
		return site != null ? String.format("%s.dpSensor", site.getPath()) : null;
	}
	
	/**
	 * Any index whose field is absent yields def, even 1000.
	 */
	@Override
	public Object getUserValueAt(int index, int pos, String def) {
		ImageField field = fields.getField(index);
		
		if (field == null)
			return def;
		
		// Index 1000 is handled only when a field with that index exists; every other index is
		// read from its field at pos.
		switch(index) {
		case 1000:
			// Returns the sensor's float reading, or the string "0" when there is no analog
			// sensor, so callers receive mixed types.
			return isAnalog() && sensor != null ? sensor.getCurrentValue() : "0";
		}
		
		return field.getUserValueAt(pos);
	}
}
