/*
 * Models a weather-station site that groups sensors by type and keeps rain and frost settings in
 * numbered image fields. Field getters return 0, or a default enum, when the field is absent.
 * Field setters do nothing when it is absent; otherwise they write the value and call
 * FieldNotifier.notify, and the contact and rain-sensor setters notify only when the stored index
 * changes. Readings come from sensors registered through addSensor, and save adds the current
 * value of eleven sensor types to the superclass JSON.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FrostProgramType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.Map;

public class Davis extends DeviceObject {
	/**
	 * Keyed by SensorType, so a site holds at most one sensor per type.
	 */
	private Map<SensorType, Sensor> sensors = Maps.newHashMap();		
	/**
	 * Held in memory and also mirrored as an index in field 105 by setRainContact.
	 */
	private Contact rainContact;
	/**
	 * Held in memory only; no image field records it.
	 */
	private Contact frostContact;
	
	public Davis(ID id) {
		super(id);
	}
	
	@Override
	public boolean isSite() {
		return true;
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
	
		// The station number is one-based, so idd index 0 gives sid "W1".
		id.setSid(String.format("W%d", id.getIddIndex() + 1));
	}
	
	/**
	 * False when no sensors are registered.
	 */
	public boolean isDavis() {
		for (Sensor s : sensors.values()) {
			if (s.isDavis())
				return true;
		}
		
		return false;
	}
	
	public Sensor getSensor(SensorType sensorType) {
		return sensors.get(sensorType);
	}
	
	/**
	 * Linear search by ID; returns null when no registered sensor's ID equals sid.
	 */
	public Sensor getSensor(ID sid) {
		for (Sensor s : sensors.values()) {
			if (s.getId().equals(sid))
				return s;
		}
		
		return null;
	}
	
	public Collection<Sensor> getSensors() {
		// HashMap.values() is a live view, so later addSensor calls show up in it.
		return sensors.values();
	}
	
	/**
	 * A null sensor is ignored; a second sensor of the same type replaces the first.
	 */
	public void addSensor(Sensor sensor) {
		if (sensor == null)
			return;
		sensors.put(sensor.getType(), sensor);
	}
	
	public boolean hasSensor(ID id) {
		if (id == null)
			return false;
		
		for (Sensor s : sensors.values()) {
			if (s.getId().equals(id))
				return true;
		}
		
		return false;
	}
	
	/**
	 * An absent field reads as 0, the same as a stored limit of 0.
	 */
	public float getRainLimit() {
		ImageField field = fields.getField(100);
		
		if (field == null)
			return 0;
		
		return field.getFloatValue();
	}
	
	public void setRainLimit(float limit) {
		ImageField field = fields.getField(100);
		
		if (field == null)
			return;
		
		field.setFloatValue(limit);
		
		FieldNotifier.notify(field);
	}
	
	public long getRainDelay() {
		ImageField field = fields.getField(101);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	public void setRainDelay(long delay) {
		ImageField field = fields.getField(101);
		
		if (field == null)
			return;
	
		field.setValue(delay);
		
		FieldNotifier.notify(field);
	}

	public long getRainDelayLeft() {
		ImageField field = fields.getField(102);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	public void setRainDelayLeft(long left) {
		ImageField field = fields.getField(102);
		
		if (field == null)
			return;
		
		field.setValue(left);
		
		FieldNotifier.notify(field);
	}
	
	/**
	 * Reads the live DAILY_RAIN sensor value rather than an image field; 0 when no such sensor is
	 * registered.
	 */
	public float getMeasuredDailyRain() {
		Sensor sensor = sensors.get(SensorType.DAILY_RAIN);
		
		if (sensor == null)
			return 0;
		
		return sensor.getCurrentValue();
	}
	
	public int getTotalRainDelayDays() {
		ImageField field = fields.getField(103);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	public Contact getRainContact() {
		return rainContact;
	}
	
	public void setRainContact(Contact contact) {
		// The reference is stored even when field 105 is absent.
		rainContact = contact;
		ImageField field = fields.getField(105);
		if (field == null)	return;
		
		int oldValue = field.getIntValue();
		// Stores the contact's idd index, or 0 when the contact is null; if old and new index are
		// both 3, no notification is sent.
		field.setValue(rainContact != null ? rainContact.getId().getIddIndex() : 0);

		if (oldValue != field.getIntValue())
			FieldNotifier.notify(field);
	}
	
	public Sensor getRainSensor() {
		int rSe = getIntValue(104);
		
		// 31 is the sensor object type
		ID rainID = new ID(31, rSe);
		// Builds the sensor ID from object type 31 and the index in field 104, then resolves it
		// through the device image; a non-Sensor object there makes the cast throw
		// ClassCastException.
		return (Sensor) device.getImage().getObject(rainID);
	}
	
	public void setRainSensor(Sensor newSensor) {
		ImageField field = fields.getField(104);
		
		if (field == null)
			return;
			
		int oldIndex = field.getIntValue();
		
		// Writes the index that getRainSensor later resolves; a null sensor stores 0.
		field.setValue(newSensor != null ? newSensor.getId().getIddIndex() : 0);
		
		if (oldIndex != field.getIntValue()) {
			FieldNotifier.notify(field);
		}
	}
	
	public FrostProgramType getFrostProgramType(boolean fahrenheit) {
		ImageField field = fields.getField(106);
		
		if (field == null)
			return FrostProgramType.C0;
		
		// The same stored integer maps to a different program type depending on the fahrenheit
		// flag; C0 is the default when the field is absent.
		return FrostProgramType.fromIDD(field.getIntValue(), fahrenheit);
	}
	
	public void setFrostProgramType(FrostProgramType type) {
		ImageField field = fields.getField(106);
		
		if (field == null)
			return;
		
		// type must not be null, because toIDD is called on it.
		field.setValue(type.toIDD());
		
		FieldNotifier.notify(field);
	}
	
	public long getFrostHysteresis() {
		ImageField field = fields.getField(107);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	public void setFrostHysteresis(long hysteresis) {
		ImageField field = fields.getField(107);
		
		if (field == null)
			return;
		
		field.setValue(hysteresis);
		
		FieldNotifier.notify(field);
	}
	
	public long getFrostProgramNumber() {
		ImageField field = fields.getField(108);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	public void setFrostProgramNumber(long programNumber) {
		ImageField field = fields.getField(108);
		
		if (field == null)
			return;
		
		field.setValue(programNumber);
		
		FieldNotifier.notify(field);
	}
	
	public float getFrostOnTemperature() {
		ImageField field = fields.getField(110);
		
		if (field == null)
			return 0.0f;
		
		return field.getFloatValue();
	}
	
	public float getFrostOffTemperature() {
		ImageField field = fields.getField(111);
		
		if (field == null)
			return 0.0f;
		
		return field.getFloatValue();
	}

	public float getCurrentTemperature() {
		Sensor sensor = sensors.get(SensorType.TEMPERATURE);
		
		if (sensor == null)
			return 0.0f;
		
		return sensor.getCurrentValue();
	}

	public float getCurrentDewPoint() {
		Sensor sensor = sensors.get(SensorType.DEW_POINT);
		
		if (sensor == null)
			return 0.0f;
		
		return sensor.getCurrentValue();
	}
	
	public Contact getFrostContact() {
		return frostContact;
	}
	
	public void setFrostContact(Contact contact) {
		// Unlike setRainContact, this writes no image field and sends no notification.
		frostContact = contact;
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		// The superclass output comes first; the sensor readings are appended after it.
		JsonBag json = super.save(filter);
				
		Sensor sensor = getSensor(SensorType.RADIATION);
		// A missing sensor type is written as null rather than left out.
		json.append("radiation", sensor != null ? sensor.getCurrentValue() : null);
		
		sensor = getSensor(SensorType.UV_RADIATION);
		json.append("uvRadiation", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.WIND_SPEED);
		json.append("windSpeed", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.WIND_DIR);
		json.append("windDirection", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.ATM_PRESSURE);
		json.append("atmPressure", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.HUMIDITY);
		json.append("humidity", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.TEMPERATURE);
		json.append("temperature", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.DEW_POINT);
		json.append("dewPoint", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.RAIN_RATE);
		json.append("rainRate", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.DAILY_RAIN);
		json.append("dailyRain", sensor != null ? sensor.getCurrentValue() : null);

		sensor = getSensor(SensorType.EVAPOTRANSPIRATION);
		json.append("evapotranspiration", sensor != null ? sensor.getCurrentValue() : null);
		
		return json;
	}

	@Override
	public String getPath(Object ... context) {
		// The path is fixed and ignores the context arguments.
		return "weatherStation";
	}
}
