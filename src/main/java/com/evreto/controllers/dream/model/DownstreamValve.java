/*
 * Models a filter site's downstream valve as an output IO. State, name, owning-site index and
 * wiring numbers (interface, RTU, IO, plug) are kept in numbered image fields. Getters return 0,
 * or CLOSED, when a field is absent, and setters then do nothing. Only setName notifies listeners;
 * the site and wiring setters write silently. Analog support is switched off: no sensor is kept
 * and the analog index is always 0.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.DownstreamValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class DownstreamValve extends DeviceObject implements IO {
	private FilterSite site;
	
	public DownstreamValve(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		
		// Uses the idd index as is, without adding 1, so index 2 gives "DS2".
		id.setSid(String.format("DS%d", id.getIddIndex()));
	}

	@Override
	public DeviceObject getLocation() {
		if (site == null)
			return null;
		
		return site;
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
        
		// A central site at position 0 gives "Central filter site 1 DS valve"; the position is
		// shown one-based.
		setName(String.format("%s filter site %d DS valve", site.isCentral() ? "Central" : "Local", site.getPosition() + 1));
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(101);
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		// Returns a new empty list when no site is set, never null.
		if (site == null)
			return Lists.newArrayList();
		
		return site.getAssociatedLines();
	}

	public FilterSite getFilterSite() {
		return site;
	}

	public void setFilterSite(FilterSite site) {
		this.site = site;
		
		ImageField field = fields.getField(102);
		
		if (field == null)
			return;
		
		// Stores the site's idd index, or 0 for null, without notifying listeners.
		field.setValue(site != null ? site.getId().getIddIndex() : 0);
	}

	@Override public boolean isOutput() { return true; }
	
	@Override 
	public int getInterfaceNumber() { 
		ImageField field = fields.getField(201);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override 
	public int getIoNumber() {
		// The IO number lives in field 203 here, whereas DpSensor uses 204.
		ImageField field = fields.getField(203);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override 
	public int getRtuNumber()  { 
		ImageField field = fields.getField(202);
		
		if (field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override 
	public int getPlugNumber() { 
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
		ImageField field = fields.getField(203);
		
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
		
		// Writes the NOT_CONNECTED code rather than clearing the field.
		field.setValue(DownstreamValveState.NOT_CONNECTED.toIDD());
	}
	
	public DownstreamValveState getState() {
		ImageField field = fields.getField(100);
		
		// CLOSED is reported when the state field is absent.
		if (field == null)
			return DownstreamValveState.CLOSED;
		
		return DownstreamValveState.fromIDD(field.getIntValue());
	}
	
	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}

	@Override
	public boolean isOpenedManually() {
		// Only the exact OPENED_MANUALLY state counts as manual.
		return getState().equals(DownstreamValveState.OPENED_MANUALLY);
	}
	
	@Override
	public boolean isAnalog() {
		// Always false, because getAnalogSensorIndex returns 0.
		return getAnalogSensorIndex() > 0;
	}
	
	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {}
	
	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override 
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		JsonBag json = super.save(filter);
		
		// Wiring numbers are added on top of the superclass JSON; the plug number is not included.
		json.append("card", getInterfaceNumber());
		json.append("rtu", getRtuNumber());
		json.append("output", getIoNumber());
		
		return json;
	}	
	
	@Override
	public String getPath(Object ... data) {
		// Nested under the site's path, so a site path "S" gives "S.dsValve"; null when no site is
		// set.
		return site != null ? String.format("%s.dsValve", site.getPath()) : null;
	}
}
