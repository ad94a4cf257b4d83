/*
 * Holds the settings and connection state of a device: its identity (id, serial, device type), its
 * name, project binding, time zone, polling and error limits, connection timestamps and a sorted
 * tag map. Ordering uses the serial alone. Equality needs serial, id and type to match, and
 * hashing uses the id, so equal targets always hash alike. Online status is worked out from the
 * connection and disconnection timestamps rather than stored, and clone gives a copy whose tag map
 * is separate from the source's.
 */
package com.evreto.server.core;

import com.google.common.collect.Maps;
import com.evreto.commons.types.CfgConstants;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a generic Target of any type.
 */

public class Target implements Serializable, Identifiable, Comparable<Target> {

	private String id = ""; // Uniquely identifies an instance of this device
	private int serial = 0; // Numeric serial code for a device
	/**
	 * Taken from the runtime class, so an instance of a subclass records the subclass name rather
	 * than this class.
	 */
	private String cls = this.getClass().getName(); // targets class
	private DeviceType deviceType = DeviceType.DREAM;
	private DeviceSubtype deviceSubtype = DeviceSubtype.UNKNOWN;
	private String name = ""; // The device name
	/**
	 * Stored as an ID string and captured from the JVM default zone when the object is built.
	 */
	private String timeZoneID = TimeZone.getDefault().getID();
	private String affiliate = ""; // The affiliate of this target
	private String project = "";// Target is spearated to projects
	private String remoteAddress = ""; // Remote address, if online
	private long lastCollectionTime = 0, lastConnectionTime = 0,
			lastDisconnectionTime = 0; // Timestamps
	private int maxOfflineTime = 3;
	private int offlineEventDelay;
	private int maxCommErrors = CfgConstants.DEFAULT_COMM_ERRORS; // consecutive number of communication errors
	private int pollingRate1 = CfgConstants.DEFAULT_POLLING_RATE1; // primary polling rate
	private int pollingRate2 = CfgConstants.DEFAULT_POLLING_RATE2; // secondary polling rate
	private int readTimeout = CfgConstants.DEFAULT_READ_TIMEOUT; // read timeout
	/**
	 * A TreeMap, so tag names come back in sorted key order.
	 */
	private Map<String, String> tags = Maps.newTreeMap();

	@Override
	public String getId() {
		return id;
	}

	/**
	 * We compare by serial.
	 */
	@Override
	public int compareTo(Target o) {
		// Serial 5 against serial 9 gives -4, so the lower serial sorts first; id and type are
		// ignored here.
		return this.serial - o.getSerial();
	}

	/**
	 * Targets are equal when serial, id and device type all match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Target) {
			Target other = (Target) o;
			return this.serial == other.serial && this.id.equals(other.id)
					&& this.deviceType.equals(other.deviceType);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashing only the id keeps the equals contract, because equal targets must already share
		// an id.
		return id.hashCode();
	}

	@Override
	public Target clone() {
		// Always builds a plain Target; the source's recorded class name is carried over through
		// cls.
		Target other = new Target();
		other.affiliate = this.affiliate;
		other.cls = this.cls;
		other.deviceType = this.deviceType;
		other.deviceSubtype = this.deviceSubtype;
		other.id = this.id;
		other.lastCollectionTime = this.lastCollectionTime;
		other.lastConnectionTime = this.lastConnectionTime;
		other.lastDisconnectionTime = this.lastDisconnectionTime;
		other.maxCommErrors = this.maxCommErrors;
		other.name = this.name;
		other.pollingRate1 = this.pollingRate1;
		other.pollingRate2 = this.pollingRate2;
		other.project = this.project;
		other.readTimeout = this.readTimeout;
		other.serial = this.serial;
		other.timeZoneID = this.timeZoneID;
		other.remoteAddress = this.remoteAddress;
		other.maxOfflineTime = this.maxOfflineTime;
		other.offlineEventDelay = this.offlineEventDelay;
		if (this.tags != null) {
			// Entries are copied into the new instance's own TreeMap, so later tag edits on either
			// copy do not reach the other; if the source has a null map, the copy keeps an empty
			// one.
			other.tags.putAll(this.tags);
		}
		return other;
	}

	@Override
	public String toString() {
		return String.format("%s - %s", name, serial);
	}


	public void setId(String id) {
		this.id = id;
	}
	
	public String getCls() {
		return cls;
	}
	public void setCls(String cls) {
		this.cls = cls;
	}
	public ID getDeviceID() {
		// A new ID is built from type and serial on each call.
		return new ID(deviceType, serial);
	} 
	
	public TimeZone getTimeZone() {
		// TimeZone.getTimeZone falls back to GMT when the stored ID is not recognised.
		return TimeZone.getTimeZone(timeZoneID);
	}
	public void setTimeZone(TimeZone tz) {
		this.timeZoneID = tz.getID();
	}
	public DeviceType getDeviceType() {
		return deviceType;
	}
	public DeviceSubtype getDeviceSubtype() {
		return deviceSubtype;
	}
	public void setDeviceSubtype(DeviceSubtype deviceSubtype) {
		this.deviceSubtype = deviceSubtype;
	}
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTimeZoneID() {
		return timeZoneID;
	}
	public void setTimeZoneID(String timeZoneID) {
		this.timeZoneID = timeZoneID;
	}
	public String getAffiliate() {
		return affiliate;
	}
	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public void noProject() {
		this.project = "";
	}
	public boolean isBound() {
		// True for any non-null, non-empty project; noProject makes this false.
		return !StringUtils.isEmpty(project);
	}

	public boolean isBound(String project) {
		// Exact, case-sensitive match against the given project name.
		return this.project.equals(project);
	}
	public long getLastCollectionTime() {
		return lastCollectionTime;
	}
	public void setLastCollectionTime(long lastCollectionTime) {
		this.lastCollectionTime = lastCollectionTime;
	}
	public long getLastConnectionTime() {
		return lastConnectionTime;
	}
	public void setLastConnectionTime(long lastConnectionTime) {
		this.lastConnectionTime = lastConnectionTime;
	}
	public long getLastDisconnectionTime() {
		return lastDisconnectionTime;
	}
	public void setLastDisconnectionTime(long lastDisconnectionTime) {
		this.lastDisconnectionTime = lastDisconnectionTime;
	}
	public int getMaxCommErrors() {
		return maxCommErrors;
	}
	public void setMaxCommErrors(int maxCommErrors) {
		this.maxCommErrors = maxCommErrors;
	}
	public int getPollingRate1() {
		return pollingRate1;
	}
	public void setPollingRate1(int pollingRate1) {
		this.pollingRate1 = pollingRate1;
	}
	public int getPollingRate2() {
		return pollingRate2;
	}
	public void setPollingRate2(int pollingRate2) {
		this.pollingRate2 = pollingRate2;
	}
	public int getReadTimeout() {
		return readTimeout;
	}
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	public int getSerial() {
		return serial;
	}
	public void setSerial(int serial) {
		this.serial = serial;
	}
	public boolean isOnline() {
		// Both timestamps start at 0, so a target that has never connected reads as offline; a
		// reconnect after a disconnect flips it back.
		return lastConnectionTime > lastDisconnectionTime;
	}
	public boolean isSimulator() {
		// Serials at or below the configured simulator bound count as simulators.
		return serial <= CfgConstants.SIMSERIAL;
	}
	public String getRemoteAddress() {
		return remoteAddress;
	}
	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
	public int getMaxOfflineTime() {
		return maxOfflineTime;
	}
	public void setMaxOfflineTime(int offlineThreshold) {
		this.maxOfflineTime = offlineThreshold;
	}
	public int getOfflineEventDelay() {
		return offlineEventDelay;
	}
	public void setOfflineEventDelay(int offlineTimeFilter) {
		this.offlineEventDelay = offlineTimeFilter;
	}
	public Map<String, String> getTags() {
		// Returns the live map, so callers' changes alter this target directly.
		return tags;
	}
	public void setTags(Map<String, String> tags) {
		this.tags = tags;
	}
	public Map<String, String> updateTag(String name, String oldName, String value) {
		// Without both names nothing changes; to add a new tag, pass the same name as name and
		// oldName.
		if (name == null || oldName == null) {
			return tags;
		}
		if (!name.equals(oldName)) {
			// Renaming drops the old key before the new value is written.
			tags.remove(oldName);
		}
		if (value == null) {
			tags.remove(name);
		} else {
			// Values longer than 128 characters are cut by abbreviate; a 200-character value is
			// stored as its first 125 characters plus "...".
			tags.put(name, StringUtils.abbreviate(value, 128));
		}
		return tags;
	}

}
