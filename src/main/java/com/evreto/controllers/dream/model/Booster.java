/*
 * Models the booster output of a FertSite, with state, name and wiring numbers kept in numbered
 * image fields. The site link set by setSite is also written into field 102 as the site's IDD
 * index. That link supplies location, associated lines, path and the generated name. Until a site
 * is set, location and path are null, associated lines are empty and generateName does nothing.
 * Saving adds card, rtu and output numbers to the superclass output.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.BoosterState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class Booster extends DeviceObject implements IO {
	private FertSite site;
	
	public Booster(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// Short id from the IDD index, e.g. index 1 gives "B1".
		id.setSid("B" + id.getIddIndex());
	}
	@Override
	public DeviceObject getLocation() {
		return site == null ? null : site;
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		return (site == null) ? Lists.newArrayList() : site.getAssociatedLines();
	}
	
	public FertSite getSite() {
		return site;
	}
	public void setSite(FertSite site) {
		this.site = site;
		ImageField f = fields.getField(102);
		if (f != null) {
			// Clearing the site writes 0; this field is not notified, unlike the name in setName.
			f.setValue(site != null ? site.getId().getIddIndex() : 0);
		}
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
		BoosterState st = getState();
		// Manual opening counts as opened; a missing field 100 reads as CLOSED.
		return st.equals(BoosterState.OPENED) || st.equals(BoosterState.OPENED_MANUALLY);
	}
	
	@Override
	public boolean isOpenedManually() {
		return getState().equals(BoosterState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog() {
		// Always false, as getAnalogSensorIndex returns 0.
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
	public void resetState() {
		// Writes NOT_CONNECTED to field 100 without notifying.
		ImageField f = fields.getField(100);
		if (f != null) {
			f.setValue(BoosterState.NOT_CONNECTED.toIDD());
		}
	}

	public BoosterState getState() {
		ImageField f = fields.getField(100);
		return (f == null) ? BoosterState.CLOSED : BoosterState.fromIDD(f.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public void generateName() {
		if (site == null) {
			return;
		}
		// The site position is shown one-based: a central site at position 0 gives "Central fert
		// site 1 booster".
		setName(String.format("%s fert site %d booster", (site.isCentral() ? "Central" : "Local"), site.getPosition()+1));
	}

	@Override
	public void setName(String name) {
		ImageField f = getNameField();
		if (f != null) {
			// A missing name field 101 makes this a no-op; otherwise the change is notified.
			f.setValue(name);
			FieldNotifier.notify(f);
		}
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// card, rtu and output come from fields 201, 202 and 203; the plug number in field 205 is
		// not saved.
		JsonBag ret = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("output", getIoNumber());
		return ret;
	}

	@Override
	public String getPath(Object... path) {
		// Site path with ".booster" appended, or null without a site.
		return (site != null) ? String.format("%s.booster", site.getPath()) : null;
	}
}
