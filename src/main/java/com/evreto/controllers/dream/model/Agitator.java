/*
 * Models an output attached to a Fertilizer, reading its state, name and wiring numbers from
 * numbered image fields. Location, position, associated lines and path all come through the
 * fertilizer and its FertSite. Until setFertilizer has been called, each of these returns null, 0
 * or an empty list. Wiring numbers live in fields 201, 202, 203 and 205, and save writes three of
 * them as card, rtu and output. It has no analog sensor.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.AgitatorState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class Agitator extends DeviceObject implements IO {
	private Fertilizer fertilizer;
	
	public Agitator(ID id) {
		super(id);
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The short id is built from the IDD index, e.g. index 3 gives "AG3", and is set after the
		// superclass has loaded the fields.
		id.setSid("AG" + id.getIddIndex());
	}

	@Override
	public DeviceObject getLocation() {
		return fertilizer == null ? null : fertilizer.getFertSite();
	}
	
	@Override
	public int getPosition() {
		// Position is the fertilizer's, not the agitator's own, and generateName uses it for its
		// second number.
		return fertilizer == null ? 0 : fertilizer.getPosition();
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		// Each step down the fertilizer-to-site chain may be missing; a fresh empty list is
		// returned then.
		if (fertilizer == null) {
			return Lists.newArrayList();
		}
		FertSite site = fertilizer.getFertSite();
		if (site == null) {
			return Lists.newArrayList();
		}
		return site.getAssociatedLines();
	}

	public Fertilizer getFertilizer() {
		return fertilizer;
	}
	public void setFertilizer(Fertilizer fert) {
		this.fertilizer = fert;
	}

	@Override
	public String getName() {
		ImageField f = getNameField();
		return (f == null) ? null : f.getValue().toString();
	}
	@Override
	public ImageField getNameField() {
		return fields.getField(101);
	}
	
	@Override
	public boolean isOutput() {
		return true;
	}
	
	@Override
	public int getInterfaceNumber() {
		ImageField f = fields.getField(201);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField f = fields.getField(203);
		return (f == null) ? 0 : f.getIntValue();
	}
	
	@Override
	public int getRtuNumber() {
		ImageField f = fields.getField(202);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField f = fields.getField(205);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public void setInterfaceNumber(int number) {
		ImageField f = fields.getField(201);
		if (f != null) {
			f.setValue(number);
		}
	}

	@Override
	public void setIoNumber(int number) {
		ImageField f = fields.getField(203);
		if (f != null) {
			f.setValue(number);
		}
	}
	
	@Override
	public void setRtuNumber(int number) {
		ImageField f = fields.getField(202);
		if (f != null) {
			f.setValue(number);
		}
	}

	@Override
	public void setPlugNumber(int number) {
		ImageField f = fields.getField(205);
		if (f != null) {
			f.setValue(number);
		}
	}

	@Override
	public boolean isOpened() {
		AgitatorState state = getState();
		// Manual opening counts as opened; a missing field 100 reads as CLOSED in getState.
		return state.equals(AgitatorState.OPENED) || state.equals(AgitatorState.OPENED_MANUALLY);
	}

	@Override
	public boolean isOpenedManually() {
		return getState().equals(AgitatorState.OPENED_MANUALLY);
	}
	
	@Override
	public void resetState() {
		// Marks the state NOT_CONNECTED in field 100 without notifying; nothing happens if the
		// field is absent.
		ImageField f = fields.getField(100);
		if (f != null) {
			f.setValue(AgitatorState.NOT_CONNECTED.toIDD());
		}
	}

	public AgitatorState getState() {
		ImageField f = fields.getField(100);
		return (f == null) ? AgitatorState.CLOSED : AgitatorState.fromIDD(f.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public void generateName() {
		if (fertilizer == null) {
			return;
		}
		FertSite fs = fertilizer.getFertSite();
		if (fs == null) {
			return;
		}
		// Positions are shown one-based: a local site at position 1 with fertilizer position 0
		// gives "Local agitator 2.1".
		setName(String.format("%s agitator %d.%d", fs.isCentral() ? "Central" : "Local", fs.getPosition()+1, getPosition()+1));
	}

	@Override
	public boolean isAnalog() {
		// Always false here, since getAnalogSensorIndex returns 0.
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {
		// Do nothing
	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// Adds wiring numbers and the online flag to what the superclass saves; "card" is field
		// 201, "rtu" field 202 and "output" field 203.
		JsonBag ret = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("output", getIoNumber())
				.append("online", isOnline());
		return ret;
	}

	@Override
	public String getPath(Object... path) {
		// Null without a fertilizer, else the fertilizer's path with ".agitator" appended.
		return (fertilizer == null) ? null : String.format("%s.agitator", fertilizer.getPath());
	}
}
