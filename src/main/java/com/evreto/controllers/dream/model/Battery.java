/*
 * Exposes a device battery's voltage from field 100 and state from field 101, with a
 * data-acquisition rate held in memory rather than in image fields.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.BatteryState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class Battery extends DeviceObject implements Serializable, Loggable {
	
	private DaqRate daqRate = DaqRate.NONE;
	
	public Battery(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The short id is the constant "BATT", independent of the IDD index.
		id.setSid("BATT");
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	public float getVoltage() {
		ImageField f = fields.getField(100);
		return (f == null) ? 0f : f.getFloatValue();
	}
	
	public BatteryState getState() {
		ImageField f = fields.getField(101);
		// A missing state field reads as ERROR, not as a neutral state.
		return (f == null) ? BatteryState.ERROR : BatteryState.fromIDD(f.getIntValue());
	}
	
	@Override
	public DaqRate getDaqRate() {
		return daqRate;
	}

	@Override
	public void setDaqRate(DaqRate rate) {
		this.daqRate = rate;
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// Builds the bag directly instead of extending the superclass output, so only online,
		// state code and voltage are saved.
		return new JsonBag(filter).
				append("online", isOnline()).
				append("state", getState().toIDD()).
				append("voltage", getVoltage());
	}

	@Override
	public String getPath(Object... path) {
		return "battery";
	}
}
