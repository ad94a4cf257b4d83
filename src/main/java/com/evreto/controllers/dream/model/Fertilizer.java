/*
 * Models one fertilizer output that sits at a position on a FertSite, keeping its settings and
 * live readings in the numbered fields inherited from DeviceObject. The site is held as an object
 * reference, and its index is copied into field 106, and meter and agitator links are copied the
 * same way into fields 107 and 108. Booster, nominal flow and injector mode are not stored here.
 * They are read and written on the site, or on the site's EcphUnit, using this fertilizer's
 * position as the slot. With no site attached, the site-based accessors return defaults or do
 * nothing, and save produces an empty bag.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.controllers.dream.types.FertilizerState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class Fertilizer extends DeviceObject implements IO, Loggable, Accumulatable {

	/**
	 * Null until setFertSite is called. The name, series name, path, booster, flow and mode
	 * accessors all check this before using it.
	 */
	private FertSite site;
	private FertMeter fertMeter;
	private Agitator agitator;

	public Fertilizer(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid is built from the one-based position, so position 0 gives "FRT1". It has to come
		// after super.setFields because the position is read from the freshly loaded fields.
		id.setSid("FRT" + (getPosition() + 1));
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
		return getIntValue(109);
	}

	@Override
	public void setPosition(int pos) {
		setFieldValue(109, pos);
	}

	@Override
	public String getName() {
		return getStringValue(101);
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(101);
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		if (site == null) {
			return Lists.newArrayList();
		}
		return site.getAssociatedLines();
	}

	@Override
	public void setName(String name) {
		setFieldValue(101, name);
	}

	@Override
	public void generateName() {
		if (site == null) {
			return;
		}
		// A central site at position 0 with this fertilizer at position 2 gives "Central fert
		// 1.3".
		setName(String.format("%s fert %d.%d", site.isCentral() ? "Central" : "Local", site.getPosition() + 1, getPosition() + 1));
	}

	/**
	 * Without a site the prefix is just "0", so position 2 gives "0.3". A local site at position 1
	 * turns the same fertilizer into "lf.2.3".
	 */
	public String getSeriesName() {
		if (site == null) {
			return String.format("0.%d", getPosition() + 1);
		}
		return String.format("%s.%d.%d", site.isCentral() ? "cf" : "lf", site.getPosition() + 1, getPosition() + 1);
	}

	public boolean isCentral() {
		if (site != null) {
			return site.isCentral();
		}
		return false;
	}

	public FertSite getFertSite() {
		return site;
	}

	public void setFertSite(FertSite fertSite) {
		site = fertSite;
		// The site's index is mirrored into field 106 so the link survives as plain field data.
		// Clearing the site writes 0.
		setFieldValue(106, site != null ? site.getId().getIddIndex() : 0);
	}

	public FertMeter getFertMeter() {
		return fertMeter;
	}

	public void setFertMeter(FertMeter fertMeter) {
		this.fertMeter = fertMeter;
		if (fertMeter != null) {
			// Sets the back-reference on the meter so the two objects point at each other. Its
			// index goes into field 107, or 0 for null.
			fertMeter.setFertilizer(this);
		}
		setFieldValue(107, fertMeter != null ? fertMeter.getId().getIddIndex() : 0);
	}

	public Agitator getAgitator() {
		return agitator;
	}

	public void setAgitator(Agitator agitator) {
		this.agitator = agitator;
		if (agitator != null) {
			// Same two-way link as the meter, with the agitator's index stored in field 108.
			agitator.setFertilizer(this);
		}
		setFieldValue(108, agitator != null ? agitator.getId().getIddIndex() : 0);
	}

	public boolean hasBooster() {
		// The booster flag lives in the site's per-position table, so the result is false when
		// there is no site, and setBooster does nothing then.
		return site != null ? site.getBoosterAt(getPosition()) : false;
	}

	public void setBooster(boolean booster) {
		if (site != null) {
			site.setBoosterAt(getPosition(), booster);
		}
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public int getInterfaceNumber() {
		return getIntValue(201);
	}

	@Override
	public int getIoNumber() {
		return getIntValue(203);
	}

	@Override
	public int getRtuNumber() {
		return getIntValue(202);
	}

	@Override
	public int getPlugNumber() {
		return getIntValue(205);
	}

	@Override
	public void setInterfaceNumber(int number) {
		setFieldValue(201, number);
	}

	@Override
	public void setIoNumber(int number) {
		setFieldValue(203, number);			
	}

	@Override
	public void setRtuNumber(int number) {
		setFieldValue(202, number);					
	}

	@Override
	public void setPlugNumber(int number) {
		setFieldValue(205, number);							
	}

	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}

	@Override
	public boolean isOpenedManually() {
		return getState().equals(FertilizerState.OPENED_MANUALLY);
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
	public float getAccumulation() {
		return getFloatValue(102);
	}

	@Override
	public void setAccumulation(float value) {
		setFieldValue(102, value);
	}

	@Override
	public void resetAccumulations(AccType acctype) {
		// Only ALL and FERT_FERT zero the accumulation in field 102. Every other type leaves it
		// untouched.
		switch (acctype) {
			case ALL:
			case FERT_FERT:
				setAccumulation(0F);
				break;
			default:
				break;
		}
	}

	public float getFlow() {
		return getFloatValue(105);
	}

	public float getMaxFlow() {
		return getFloatValue(114);
	}

	public void setMaxFlow(float value) {
		setFieldValue(114, value);
	}

	public float getNominalFlow() {
		// Nominal flow is kept by the site's EcphUnit, indexed by this position. The result is 0
		// when the site or the unit is missing.
		if (site == null) {
			return 0F;
		}
		EcphUnit ecphUnit = site.getEcphUnit();
		return ecphUnit != null ? ecphUnit.getNominalFlow(getPosition()) : 0F;
	}

	public void setNominalFlow(float value) {
		if (site == null) {
			return;
		}
		// With no site or no EcphUnit the value is silently dropped.
		EcphUnit ecphUnit = site.getEcphUnit();
		if (ecphUnit != null) {
			ecphUnit.setNominalFlow(getPosition(), value);
		}
	}

	public FertInjectorMode getInjectorMode() {
		// Falls back to REGULAR whenever there is no site or no EcphUnit to ask.
		if (site == null) {
			return FertInjectorMode.REGULAR;
		}
		EcphUnit ecphUnit = site.getEcphUnit();
		if (ecphUnit == null) {
			return FertInjectorMode.REGULAR;
		}
		return ecphUnit.getInjectorMode(getPosition());
	}

	public void setInjectorMode(FertInjectorMode mode) {
		if (site == null) {
			return;
		}
		EcphUnit ecphUnit = getFertSite().getEcphUnit();
		if (ecphUnit != null) {
			ecphUnit.setInjectorMode(getPosition(), mode);
		}
	}

	public long getShortestPulse() {
		// Stored in field 103 and read through getIntValue, then widened to long.
		return getIntValue(103);
	}

	public void setShortestPulse(long value) {
		setFieldValue(103, value);
	}

	public float getRatio() {
		return getFloatValue(104);
	}

	public void setRatio(float value) {
		setFieldValue(104, value);
	}

	@Override
	public void resetState() {
		// Writes the NOT_CONNECTED code into state field 100, which getState decodes back through
		// FertilizerState.fromIDD.
		setFieldValue(100, FertilizerState.NOT_CONNECTED.toIDD());
	}

	public FertilizerState getState() {
		return FertilizerState.fromIDD(getIntValue(100));
	}

	public boolean isLeaking() {
		return getState().equals(FertilizerState.LEACKAGE);
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public DaqRate getDaqRate() {
		return DaqRate.fromIDD(getIntValue(110));
	}

	@Override
	public void setDaqRate(DaqRate rate) {
		setFieldValue(110, rate.toIDD());
	}

	@Override
	public int getUserDefinedId() {
		return getIntValue(116);
	}

	@Override
	public void setUserDefinedId(int id) {
		setFieldValue(116, id);
	}

	@Override					 
	public JsonBag save(PassFilter filter) {
		// A fertilizer without a site yields an empty bag, so the site uid written below is always
		// available.
		if (site == null) {
			return new JsonBag();
		}
		JsonBag bag = super.save(filter);
		bag.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("output", getIoNumber())
				.append("site", site.getId().getUid())
				.append("central", isCentral())
				.append("flow", getFlow())
				.append("maxFlow", getMaxFlow())
				.append("acc", getAccumulation())
				.append("shortestPulse", getShortestPulse())
				.append("ratio", getRatio())
		.append("fertMeter", fertMeter)
		.append("agitator", agitator);
		return bag;
	}

	@Override
	public String getPath(Object ...context) {
		// Uses the zero-based position, unlike the sid. A site path "S" and position 1 give
		// "S.ferts[1]", and the result is null without a site.
		return site != null ? String.format("%s.ferts[%d]", site.getPath(), getPosition()) : null;
	}

}
