/*
 * Models one input contact as a DeviceObject. Its name, state and wiring numbers live in numbered
 * image fields, and its type lives in a separate ContactPrefs object created with the same IDD
 * index. State is read from field 100, where only the value 1 counts as opened. The analog-sensor
 * methods always report no sensor, so isAnalog is always false. A contact can also hold a link to
 * the Valve it controls, and setting that link also points the valve back at this contact.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;

public class Contact extends DeviceObject implements IO, Serializable
{
	private ContactPrefs prefs;
	private Valve controlledValve;

	public Contact(final ID id)
	{
		super(id);
		prefs = new ContactPrefs(id.getIddIndex());
		// The sid is fixed at construction, so IDD index 7 gives "CON7".
		id.setSid("CON" + id.getIddIndex());
	}

	public ContactPrefs getPrefs()
	{
		return prefs;
	}

	public void setPrefs(final ContactPrefs prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public String getName()
	{
		final ImageField field = getNameField();
		if (field == null)
			return null;
		return field.getValue().toString();
	}

	@Override
	public void setName(final String name)
	{
		// Unlike the wiring setters below, the name setter notifies listeners after changing the
		// field.
		final ImageField field = fields.getField(101);
		if (field == null)
			return;
		field.setValue(name);
		FieldNotifier.notify(field);
	}

	@Override
	public ImageField getNameField()
	{
		return fields.getField(101);
	}

	@Override
	public void generateName()
	{
		setName(String.format("Contact %d", getPosition() + 1));
	}

	public ContactType getType()
	{
		return prefs.getType();
	}

	public void setType(final ContactType type)
	{
		// The type is stored only in the prefs, so replacing the prefs with setPrefs also replaces
		// the type.
		prefs.setType(type);
	}

	@Override
	public boolean isOutput()
	{
		return false;
	}

	@Override
	public int getInterfaceNumber()
	{
		final ImageField field = fields.getField(201);
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getIoNumber()
	{
		final ImageField field = fields.getField(204);
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber()
	{
		final ImageField field = fields.getField(202);
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber()
	{
		final ImageField field = fields.getField(205);
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public void setInterfaceNumber(final int number)
	{
		final ImageField field = fields.getField(201);
		if (field == null)
			return;
		// Unlike setName, these wiring setters write the field without calling
		// FieldNotifier.notify.
		field.setValue(number);
	}

	@Override
	public void setIoNumber(final int number)
	{
		final ImageField field = fields.getField(204);
		if (field == null)
			return;
		field.setValue(number);
	}

	@Override
	public void setRtuNumber(final int number)
	{
		final ImageField field = fields.getField(202);
		if (field == null)
			return;
		field.setValue(number);
	}

	@Override
	public void setPlugNumber(final int number)
	{
		final ImageField field = fields.getField(205);
		if (field == null)
			return;
		field.setValue(number);
	}

	@Override
	public boolean isOpened()
	{
		final ImageField field = fields.getField(100);
		if (field == null)
			return false;
		return field.getIntValue() == 1;
	}

	@Override
	public boolean isOpenedManually()
	{
		return false;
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
	public void setAnalogSensor(final Sensor sensor)
	{

	}

	@Override
	public int getAnalogSensorIndex()
	{
		return 0;
	}

	@Override
	public void resetState()
	{
		final ImageField field = fields.getField(100);
		if (field == null)
			return;
		// Resetting writes NOT_CONNECTED, the same state getState reports when the field is
		// missing.
		field.setValue(InputState.NOT_CONNECTED.toIDD());
	}

	public InputState getState()
	{
		final ImageField field = fields.getField(100);
		if (field == null)
			return InputState.NOT_CONNECTED;
		return InputState.fromIDD(field.getIntValue());
	}

	@Override
	public GenericState getGenericState()
	{
		return getState();
	}

	@Override
	public JsonBag save(final PassFilter filter)
	{
		// The JSON is built directly instead of through super.save. It gives the state as its IDD
		// number and the type as its ContactType ordinal.
		final JsonBag json = new JsonBag(filter).append("uid", id.getUid()).append("card", getInterfaceNumber()).append("rtu", getRtuNumber()).append("input", getIoNumber())
				.append("name", getName()).append("state", getState().toIDD()).append("type", getType().ordinal());
		return json;
	}

	@Override
	public String getPath(final Object... context)
	{
		return String.format("contacts[%d]", getPosition());
	}

	public Valve getControlledValve()
	{
		return controlledValve;
	}

	public void setControlledValve(final Valve controlledValve)
	{
		// When the link is set to a valve, the valve is also pointed back at this contact. Passing
		// null clears only this side of the link.
		this.controlledValve = controlledValve;
		if (this.controlledValve != null)
			this.controlledValve.setControlContact(this);
	}
}
