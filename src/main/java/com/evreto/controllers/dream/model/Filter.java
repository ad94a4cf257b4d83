/*
 * Models a filter output on a FilterSite. Each accessor looks up its ImageField and copes with a
 * missing field: getters return defaults (position -1, numbers 0, name null, state NOT_CONNECTED)
 * and setters skip the write. The site is held as a reference, with its index mirrored into field
 * 102. Generated names and paths combine the site's position with this filter's position. Only
 * setName pushes its change through FieldNotifier. The other setters write their fields without
 * notifying.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FilterState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class Filter extends DeviceObject implements IO {

	private FilterSite site;

	public Filter(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid is built from the one-based position, so position 0 gives "FLT1". A missing
		// position field gives -1, and then "FLT0".
		id.setSid("FLT" + (getPosition() + 1));
	}

	@Override
	public DeviceObject getLocation() {
		if (site == null) {
			return null;
		}
		return site;
	}

	@Override
	public int getPosition() {
		ImageField field = fields.getField(103);
		if (field == null) {
			// -1 marks a missing position field. Callers that add 1, such as the sid and
			// generateName, then show 0.
			return -1;
		}
		return field.getIntValue();
	}

	@Override
	public void setPosition(int pos) {
		ImageField field = fields.getField(103);
		if (field != null ){
			field.setValue(pos);
		}
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		if (site == null) {
			return Lists.newArrayList();
		}
		return site.getAssociatedLines();
	}

	public FilterSite getFilterSite() {
		return site;
	}

	public void setFilterSite(FilterSite filterSite) {
		site = filterSite;
		ImageField field = fields.getField(102);
		if (field != null) {
			// The site's index goes into field 102, or 0 when the site is cleared. Nothing is
			// written if that field is absent.
			field.setValue(site != null ? site.getId().getIddIndex() : 0);
		}
	}

	public boolean isCentral() {
		if (site == null) {
			return false;
		}
		return site.isCentral();
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(201);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(203);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(202);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(205);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	@Override
	public void setInterfaceNumber(int number) {
		ImageField field = fields.getField(201);
		if (field != null) {
			field.setValue(number);
		}	
	}

	@Override
	public void setIoNumber(int number) {
		ImageField field = fields.getField(203);
		if (field != null) {
			field.setValue(number);
		}	
	}

	@Override
	public void setRtuNumber(int number) {
		ImageField field = fields.getField(202);
		if (field != null) {
			field.setValue(number);
		}	
	}

	@Override
	public void setPlugNumber(int number) {
		ImageField field = fields.getField(205);
		if (field != null) {
			field.setValue(number);
		}	
	}

	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}

	@Override
	public boolean isOpenedManually() {
		return getState().equals(FilterState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog() {
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {

	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		if (field == null) {
			return null;
		}
		return field.getValue().toString();
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(101);
	}

	@Override
	public void setName(String name) {
		ImageField field = getNameField();
		if (field != null) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}

	@Override
	public void generateName() {
		if (site == null) {
			return;
		}
		// A local site at position 1 with this filter at position 0 gives "Local filter 2.1".
		setName(String.format("%s %d.%d", site.isCentral() ? "Central filter" : "Local filter", site.getPosition() + 1, getPosition() + 1));
	}

	@Override
	public void resetState() {
		ImageField field = fields.getField(100);
		if (field != null) {
			field.setValue(FilterState.NOT_CONNECTED.toIDD());
		}
	}

	public FilterState getState() {
		ImageField field = fields.getField(100);
		if (field == null) {
			// A missing state field reads as NOT_CONNECTED, the same value resetState writes.
			return FilterState.NOT_CONNECTED;
		}
		return FilterState.fromIDD(field.getIntValue());
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override					 
	public JsonBag save(PassFilter filter) {
		// Adds the card, rtu and output addressing to the base bag. Unlike Fertilizer.save, it
		// does not require a site.
		JsonBag bag = super.save(filter);
		bag.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("output", getIoNumber());
		return bag;
	}

	@Override
	public String getPath(Object ...context) {
		if (site == null) {
			return null;
		}
		// Uses the zero-based position, so a site path "S" and position 2 give "S.filters[2]". The
		// result is null without a site.
		return String.format("%s.filters[%d]", site.getPath(), getPosition());
	}

}
