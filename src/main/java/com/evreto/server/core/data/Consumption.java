/*
 * One time slot of a consumption tally. It holds a start time, an end time, an accumulated value
 * and that value divided by an area, and save() writes them out as a flat JSON bag.
 */
package com.evreto.server.core.data;

import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;

public class Consumption implements Serializable, Persistent{
	private long fromTime, toTime;
	private float value;
	/**
	 * Stays 0 until setValue or consume is called with a positive area; a later call with an area
	 * of zero or below leaves the last ratio untouched.
	 */
	private float valuePerArea;
	
	public Consumption(long from, long until, float value){
		this.fromTime = from;
		this.toTime = until;
		this.value = value;
	}
	
	public String toString(){
		return String.format("%s - %s = %.2f", Utils.time2string(fromTime), Utils.time2string(toTime), value);
	}
	
	public long getFromTime() {
		return fromTime;
	}

	public void setFromTime(long fromTime) {
		this.fromTime = fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}
	
	public float getValue() {
		return value;
	}
	
	public void setValue(float amount, float area) {
		this.value = amount;
		if (area != Float.NaN && area > 0)
			this.valuePerArea = this.value / area;
	}
	
	/**
	 * Adds to the running value, then recomputes the ratio from the new total: consuming 2 and
	 * then 3 with area 10 gives value 5 and 0.5 per area.
	 */
	public void consume(float amount, float area){
		this.value += amount;
		if (area != Float.NaN && area > 0)
			this.valuePerArea = this.value / area;
	}

	public float getValuePerArea() {
		return valuePerArea;
	}

	@Override
	public void save(OutputStream os) throws Exception {
		
	}

	@Override
	public JsonBag save(PassFilter filter) {
		return save();
	}

	/**
	 * Keys are from, until, value and valuePerArea; the filter variant returns the same bag.
	 */
	@Override
	public JsonBag save() {
		JsonBag bag = new JsonBag();
		bag.put("from", this.fromTime);
		bag.put("until", this.toTime);
		bag.put("value", this.value);
		bag.put("valuePerArea", this.valuePerArea);
		
		return bag;
	}
}
