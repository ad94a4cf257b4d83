/*
 * Identifies either a device or an object inside a device by a container and index pair, whose
 * text form "container:index" is the uid. A device ID points deviceID at itself and an object ID
 * points at its device, so getDeviceType always reads the owning device's type. Equality and the
 * lazily cached hash both combine the owning device's uid, the object type and the uid.
 */
package com.evreto.commons.types;

import java.io.Serializable;

public class ID implements Serializable, Comparable<ID> {

	/**
	 * Filled lazily by hashCode, where 0 means not yet computed; setIddIndex refreshes it.
	 */
	private int hashCode;
	private int iddContainer;
	private int iddIndex;
	private String uid;
	private String sid;
	private ID deviceID;
	private ObjectType type;
	private DeviceType deviceType;

	public ID() {
		super();
	}
	/**
	 * The object type is looked up from the container using the device's type; e.g. container 3,
	 * index 7 gives uid and sid "3:7".
	 */
	public ID(ID deviceID, int container, int index) {
		super();
		this.deviceID = deviceID;
		this.deviceType = deviceID.getDeviceType();
		this.iddContainer = container;
		this.iddIndex = index;
		this.uid = String.format("%d:%d", iddContainer, iddIndex);
		this.type = ObjectType.fromIDD(deviceType, container);
		this.sid = uid;
	}
	/**
	 * With no device given, the owner is a serial-0 device ID that reports DREAM, while this ID's
	 * own deviceType field stays UNKNOWN. The object type is looked up as for DREAM.
	 */
	public ID(int container, int index) {
		super();
		this.deviceID = new ID(0L);
		this.deviceType = DeviceType.UNKNOWN;
		this.iddContainer = container;
		this.iddIndex = index;
		this.uid = String.format("%d:%d", iddContainer, iddIndex);
		this.type = ObjectType.fromIDD(DeviceType.DREAM, container);
		this.sid = uid;
	}
	/**
	 * The serial is cast to int, so values beyond int range wrap; e.g. serial 42 gives uid "1:42"
	 * and sid "42".
	 */
	public ID(long serialNumber) {
		super();
		this.iddContainer = 1;
		this.iddIndex = (int)serialNumber;
		this.uid = String.format("%d:%d", iddContainer, iddIndex);
		this.sid = String.format("%d", iddIndex);
		this.type = ObjectType.DEVICE;
		this.deviceType = DeviceType.DREAM;
		this.deviceID = this;
	}
	public ID(DeviceType deviceType, long serialNumber) {
		super();
		this.iddContainer = 1;
		this.iddIndex = (int)serialNumber;
		this.uid = String.format("%d:%d", iddContainer, iddIndex);
		this.sid = String.format("%d", iddIndex);
		this.type = ObjectType.DEVICE;
		this.deviceType = deviceType;
		this.deviceID = this;
	}
	
	/**
	 * The copy shares the same deviceID object and leaves deviceType and the hash cache unset.
	 * getDeviceType and hashCode still work through deviceID and lazy computation.
	 */
	@Override
	public ID clone() {
		ID ret = new ID();
		ret.deviceID = deviceID;
		ret.iddContainer = iddContainer;
		ret.iddIndex = iddIndex;
		ret.uid = uid;
		ret.type = type;
		ret.sid = sid;
		return ret;
	}

	/**
	 * Both sides must agree on whether a device is set. When both have one, the device uids must
	 * match before uid and type are compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ID))
			return false;
		ID other = (ID)o;
		if (deviceID == null && other.deviceID != null)
			return false;
		if (deviceID != null && other.deviceID == null)
			return false;
		if ( deviceID == null && other.deviceID == null)
			return uid.equals(other.uid) && type.equals(other.type);
		else if (!deviceID.getUid().equals(other.deviceID.getUid())) {
			return false;
		}
		return uid.equals(other.uid) && type.equals(other.type);
	}

	@Override
	public int hashCode() {
		if (hashCode == 0)
			updateHashCode();
		return hashCode;
	}
	
	@Override
	public String toString() {
		return uid;
	}
	
	@Override
	public int compareTo(ID another) {
		// A null argument sorts after this one; otherwise the order is by container, then by
		// index, found by subtraction.
		if (another == null)
			return -1;
		if (this.iddContainer != another.iddContainer)
			return this.iddContainer - another.iddContainer;
		return this.iddIndex - another.iddIndex;
	}

	public String getUid() {
		return uid;
	}
	public ObjectType getType() {
		return type;
	}
	public String getSid() {
		if (sid == null)
			return uid;
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public ID getDeviceID() {
		return deviceID;
	}
	public int getIddContainer() {
		return iddContainer;
	}
	public int getIddIndex() {
		return iddIndex;
	}
	/**
	 * Also resets sid to the bare index, dropping any value set by setSid, and recomputes the hash
	 * since the uid changed.
	 */
	public void setIddIndex(int index){
		this.iddIndex = index;
		this.uid = String.format("%d:%d", iddContainer, iddIndex);
		this.sid = String.format("%d", iddIndex);
		updateHashCode();
	}
	public boolean isTypeOf(ObjectType type) {
		return this.type.equals(type);
	}
	public DeviceType getDeviceType() {
		return deviceID.deviceType;
	}
	public boolean isPartOf(DeviceType type) {
		return getDeviceType().equals(type);
	}
	
	/**
	 * Builds the hash from the same parts that equals compares, so it stays consistent with
	 * equality while the cache is current.
	 */
	private void updateHashCode() {
		if (deviceID == null)
			hashCode = (type + uid).hashCode();
		else
			hashCode = (deviceID.getUid() + type + uid).hashCode();
	}
}
