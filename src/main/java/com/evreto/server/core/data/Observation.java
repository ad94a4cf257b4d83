/*
 * A single timed reading for one object on one device, holding a time, a type, a float value and
 * the two IDs as strings. Instances sort by time and copy field by field, and save() exports only
 * the time and the value. A static factory builds a discontinuity marker whose value is NaN.
 */
package com.evreto.server.core.data;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;

import org.joda.time.DateTime;

public class Observation implements Serializable, Comparable<Observation>, Persistent{
	private static final long serialVersionUID = 1L;
	
	private long time = 0;
	private String deviceID = "", objectID = "";
	private ObservationType type = ObservationType.UNKNOWN;
	private float value;
	
	public static Observation makeDiscontinuity(long time, String did, String oid){
		Observation d = new Observation();
		d.setType(ObservationType.DISCONTINUITY);
		d.setTime(time);
		d.setValue(Float.NaN);
		d.setDeviceID(did);
		d.setObjectID(oid);
		return d;
	}
	
	public Observation(){
		
	}
	
	/**
	 * Both ID strings come from the one object ID: the device part of it and the whole ID.
	 */
	public Observation(long time, ID oid, ObservationType type, float value){
		this.time = time;
		this.deviceID = oid.getDeviceID().toString();
		this.objectID = oid.toString();
		this.type = type;
		this.value = value;
	}

	/**
	 * Since value is compared with ==, two observations whose value is NaN, such as discontinuity
	 * markers, are never equal.
	 */
	@Override
	public boolean equals(Object o){
		if (!(o instanceof Observation)) return false;
		
		Observation other = (Observation)o;
		return deviceID.equals(other.deviceID) && objectID.equals(other.objectID)
				&& time == other.time && type == other.type
				&& value == other.value;
	}
	
	/**
	 * Orders by time only, so readings at the same time compare as 0 even when equals is false; a
	 * null argument ranks after this one.
	 */
	@Override
	public int compareTo(Observation another) {
		if (another == null) return -1;
		if (time == another.getTime()) return 0;
		if (time > another.getTime()) return 1;
		return -1;
	}
	
	/**
	 * Builds a new instance field by field rather than through Object.clone; the strings it shares
	 * are immutable.
	 */
	public Observation clone(){
		Observation ret = new Observation();
		ret.setDeviceID(getDeviceID());
		ret.setObjectID(getObjectID());
		ret.setTime(getTime());
		ret.setType(getType());
		ret.setValue(getValue());
		return ret;
	}
	
	@Override
	public String toString(){
		// Formatted in the JVM default time zone.
		DateTime dt = new DateTime(time);
		return "[" + type + "] for [" + deviceID + "." + objectID + "] at " + dt.toString() + " = " + value;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public ObservationType getType() {
		return type;
	}

	public void setType(ObservationType type) {
		this.type = type;
	}
	
	@Override
	public void save(OutputStream os) throws Exception {
		
	}

	@Override
	public JsonBag save(PassFilter filter) {
		return save();
	}

	@Override
	public JsonBag save() {
		JsonBag bag = new JsonBag();
		bag.append("time", getTime());
		bag.append("value", getValue());
		return bag;
	}
}
