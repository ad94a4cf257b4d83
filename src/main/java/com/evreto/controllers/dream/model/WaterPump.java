/*
 * Models a pump belonging to a water source. Its state and wiring numbers live in numbered image
 * fields. Its contacts, water meter and pressure sensor are stored as indexes in a PumpPrefs
 * object, where 0 means nothing is attached. Getters turn those indexes back into IDs on the
 * pump's own device and resolve them through the device image to report flow, pressure and contact
 * states, using NaN or NOT_CONNECTED when nothing can be read. The link to the owning WaterSource,
 * set when the source places the pump in a slot, drives its name, path, associated lines and field
 * 102.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.controllers.dream.types.WaterPumpState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class WaterPump extends DeviceObject implements IO
{
	/**
	 * Null until setWaterSource is called; while null, getLocation returns null, getPath returns
	 * null, getAssociatedLines is empty and generateName uses "?".
	 */
	private WaterSource waterSource;
	/**
	 * Created in the constructor from the pump's own IDD index and replaceable through setPrefs;
	 * every contact, meter and sensor lookup reads from it.
	 */
	private PumpPrefs prefs;
	
	public WaterPump(ID id)
	{
		super(id);
		prefs = new PumpPrefs(id.getIddIndex());
	}
	
	public PumpPrefs getPrefs()
	{
		return prefs;
	}
	
	public void setPrefs(PumpPrefs prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public void setFields(Collection<ImageField> fields)
	{
		super.setFields(fields);
		// Once fields are loaded, the sid becomes PMP plus the one-based position, e.g. position 0
		// gives PMP1; when field 103 is absent the position is -1 and the sid is left unchanged.
		final int position = getPosition();
		if(position >= 0)
			id.setSid("PMP" + (position + 1));
	}
	
	@Override
	public DeviceObject getLocation()
	{
		return waterSource;
	}
	
	@Override
	public int getPosition()
	{
		// Field 103 holds the pump's zero-based slot in its source's pump list; -1 signals that
		// the field is absent.
		final ImageField field = fields.getField(103);
		if(field == null)
			return -1;
		return field.getIntValue();
	}
	
	@Override
	public void setPosition(int position)
	{
		final ImageField field = fields.getField(103);
		if(field != null)
			field.setValue(position);
	}

	@Override
	public Collection<ID> getAssociatedLines()
	{
		return waterSource == null ? Lists.newArrayList() : waterSource.getAssociatedLines();
	}
	
	public int getSourceIndex()
	{
		// Field 102 holds the owning source's IDD index and is kept in step by setWaterSource.
		final ImageField field = fields.getField(102);
		if(field == null)
			return -1;
		return field.getIntValue();
	}
	
	public void setSourceIndex(int index)
	{
		final ImageField field = fields.getField(102);
		if(field != null)
			field.setValue(index);
	}
	
	@Override
	public String getName()
	{
		final ImageField field = getNameField();
		if(field == null)
			return null;
		return field.getValue().toString();		
	}
	
	@Override
	public void setName(String name)
	{
		final ImageField field = fields.getField(101);
		if(field != null)
		{
			field.setValue(name);
			// The name setter notifies listeners after the write, unlike the position, index and
			// wiring setters, which only store the value.
			FieldNotifier.notify(field);
		}	
	}
	
	@Override
	public void generateName()
	{
		// For example, source sid B and position 2 give "Pump B.3"; with no source the result is
		// "Pump ?.3".
		setName(String.format("Pump %s.%d", (waterSource != null ? waterSource.getId().getSid() : "?"), getPosition() + 1));
	}

	@Override
	public ImageField getNameField()
	{
		return fields.getField(101);
	}
	
	public WaterSource getWaterSource()
	{
		return waterSource;
	}
	
	public void setWaterSource(WaterSource ws)
	{
		this.waterSource = ws;
		// Detaching the pump by passing null writes 0 to field 102.
		setSourceIndex(ws != null ? ws.getId().getIddIndex() : 0);
	}

	public ID getContact(ContactType cid)
	{
		int index = 0;
		switch(cid)
		{
		case OVERLOAD:
			index = prefs.getContactOverload();
			break;
		case ONOFF:
			index = prefs.getContactOnoff();
			break;
		case ALARM:
			index = prefs.getContactAlarm();
			break;
		default:
			break;
		}
		// An index of 0 means the contact is not wired, so null is returned, and the default
		// branch leaves 0 as well; otherwise the ID is rebuilt on this pump's device with type
		// code 35.
		return index == 0 ? null : new ID(id.getDeviceID(), 35, index);
	}
	
	public void setContactOverload(ID id)
	{
		if(id == null)
			prefs.setContactOverload(0);
		else
			prefs.setContactOverload(id.getIddIndex());			
	}
	
	public void setContactAlarm(ID id)
	{
		if(id == null)
			prefs.setContactAlarm(0);
		else
			prefs.setContactAlarm(id.getIddIndex());			
	}
	
	public void setContactOnoff(ID id)
	{
		if(id == null)
			prefs.setContactOnoff(0);
		else
			prefs.setContactOnoff(id.getIddIndex());			
	}

	public ID getWaterMeter()
	{
		// A physical meter takes precedence: the virtual index is consulted only when the
		// water-meter index is 0, giving type code 25 instead of 6; both 0 yields null.
		int index = prefs.getWaterMeter();
		if(index == 0)
		{
			index = prefs.getVirtualMeter();
			if(index == 0)
				return null;
			else
				return new ID(id.getDeviceID(), 25, index);
		}
		else
			return new ID(id.getDeviceID(), 6, index);
	}
	
	public void setWaterMeter(ID id)
	{
		// Null clears both kinds of meter. An ID of any other type changes nothing. Setting one
		// kind does not clear the other, so a nonzero physical index keeps winning in
		// getWaterMeter.
		if(id == null)
		{
			prefs.setWaterMeter(0);
			prefs.setVirtualMeter(0);
		}
		else if(id.isTypeOf(ObjectType.WATERMETER))
			prefs.setWaterMeter(id.getIddIndex());
		else if(id.isTypeOf(ObjectType.VIRTWATERMETER))
			prefs.setVirtualMeter(id.getIddIndex());
	}

	public ID getPressureSensor()
	{
		final int index = prefs.getPressureSensor();
		return index == 0 ? null : new ID(id.getDeviceID(), 31, index);
	}
	
	public void setPressureSensor(ID id)
	{
		prefs.setPressureSensor(id != null ? id.getIddIndex() : 0);
	}
	
	public float getFlow()
	{
		try
		{
			final ID wmid = getWaterMeter();
			if(wmid == null)
				return Float.NaN;
			// Any failure in the lookup, including a cast failure when the ID resolves to a
			// non-FlowMeter, is turned into NaN; save treats NaN as "omit flow".
			final FlowMeter wmeter = (FlowMeter) device.getImage().getObject(wmid);
			return wmeter == null ? Float.NaN : wmeter.getCurrentFlow();
		}
		catch(Exception e)
		{
			return Float.NaN;
		}
	}
	
	public float getPressure()
	{
		try
		{
			final ID id = getPressureSensor();
			if(id == null)
				return Float.NaN;
			// A missing sensor, a missing object or any failure gives NaN, which save uses to skip
			// both pressure keys.
			final Sensor sensor = (Sensor) device.getImage().getObject(id);
			if(sensor == null)
				return Float.NaN;
			return sensor.getCurrentValue();
		}
		catch(Exception e)
		{
			return Float.NaN;
		}
	}

	public long getPressureUnits()
	{
		try
		{
			final ID id = getPressureSensor();
			if(id == null)
				return Units.NONE.toSensorUnitsIDD();
			// Each failure path falls back to the NONE units code, so a units value is always
			// returned.
			final Sensor sensor = (Sensor) device.getImage().getObject(id);
			if(sensor == null)
				return Units.NONE.toSensorUnitsIDD();
			return sensor.getUnits().toSensorUnitsIDD();
		}
		catch(Exception e)
		{
			return Units.NONE.toSensorUnitsIDD();
		}
	}

	public GenericState getContactState(final ContactType cid)
	{
		try
		{
			final ID id = getContact(cid);
			if(id == null)
				return InputState.NOT_CONNECTED;
			// The contact's own generic state is reported. Unwired contacts, unresolved objects
			// and failing lookups all give NOT_CONNECTED.
			final DeviceObject obj = device.getImage().getObject(id);
			return obj == null ? InputState.NOT_CONNECTED : obj.getGenericState();
		}
		catch(Exception e)
		{
			return InputState.NOT_CONNECTED;
		}
	}
	
	@Override
	public void resetState()
	{
		// Field 100 holds the pump state code. Resetting writes NOT_CONNECTED, which is also what
		// getState returns when the field is absent.
		final ImageField field = fields.getField(100);
		if(field != null)
			field.setValue(WaterPumpState.NOT_CONNECTED.toIDD());
	}
	
	public WaterPumpState getState()
	{
		final ImageField field = fields.getField(100);
		if(field == null)
			return WaterPumpState.NOT_CONNECTED;
		return WaterPumpState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState()
	{
		return getState();
	}
	
	@Override
	public boolean isOutput()
	{
		return true;
	}

	@Override
	public int getInterfaceNumber()
	{
		// Wiring numbers come from fields 201 (interface, saved as "card"), 202 (RTU), 203
		// (output) and 205 (plug). Each getter returns 0 when its field is absent, and each setter
		// skips an absent field.
		final ImageField field = fields.getField(201);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	@Override
	public int getIoNumber()
	{
		final ImageField field = fields.getField(203);
		if(field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber()
	{
		final ImageField field = fields.getField(202);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	@Override
	public int getPlugNumber()
	{
		final ImageField field = fields.getField(205);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	@Override
	public void setInterfaceNumber(int index)
	{
		final ImageField field = fields.getField(201);
		if(field != null)
			field.setValue(index);
	}

	@Override
	public void setIoNumber(int index)
	{
		final ImageField field = fields.getField(203);
		if(field != null)
			field.setValue(index);
	}
	
	@Override
	public void setRtuNumber(int index)
	{
		final ImageField field = fields.getField(202);
		if(field != null)
			field.setValue(index);
	}
	
	@Override
	public void setPlugNumber(int index)
	{
		final ImageField field = fields.getField(205);
		if(field != null)
			field.setValue(index);			
	}

	@Override
	public boolean isOpened()
	{
		// Open status is derived from the stored pump state, not from the on/off contact.
		return getState().isOpened();
	}
	
	@Override
	public boolean isOpenedManually()
	{
		return getState().equals(WaterPumpState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog()
	{
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public Sensor getAnalogSensor()
	{
		return null;
	}
	
	@Override
	public void setAnalogSensor(Sensor sensor)
	{
	}
	
	@Override
	public int getAnalogSensorIndex()
	{
		return 0;
	}
	
	@Override
	public JsonBag save(PassFilter filter)
	{
		// Extends the base serialization with the wiring numbers and the three contact states,
		// using the same keys that the static field-name helpers below return.
		JsonBag retBag = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("output", getIoNumber())
				.append("overloadState", getContactState(ContactType.OVERLOAD).toIDD())
				.append("alarmState", getContactState(ContactType.ALARM).toIDD())
				.append("onoffState", getContactState(ContactType.ONOFF).toIDD());
		// Pressure and its units are written together, and only when a reading exists; flow is
		// likewise written only when it is not NaN.
		float value = getPressure();
		if(!Float.isNaN(value))
		{
			retBag.append("pressure", value);
			retBag.append("pressureUnits", getPressureUnits());
		}
		value = getFlow();
		if(!Float.isNaN(value))
			retBag.append("flow", value);
		return retBag;
	}
	
	@Override
	public String getPath(Object...args)
	{
		// The path nests under the source's path, e.g. sources[1].waterPumps[0].
		return waterSource == null ? null : String.format("%s.waterPumps[%d]", waterSource.getPath(), getPosition());
	}
	
	/**
	 * Returns the JSON key under which save writes each contact state; an unhandled contact type
	 * maps to an empty string.
	 */
	public static String getContactField(ContactType cid)
	{
		switch(cid)
		{
		case OVERLOAD:
			return "overloadState";
		case ONOFF:
			return "onoffState";
		case ALARM:
			return "alarmState";
		default:
			return "";
		}
	}
	
	public static String getPressureField()
	{
		return "pressure";
	}
	
	public static String getPressureUnitsField()
	{
		return "pressureUnits";
	}
	
	public static String getFlowField()
	{
		return "flow";
	}
}
