/*
 * Serializable snapshot of the configuration and firmware version strings reported for one device,
 * stamped with an update time; fields start as null or zero, and setters store values unchecked.
 */
package com.evreto.server.core.data;

import java.io.Serializable;

public class DeviceVersion implements Serializable{
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String deviceID;
	private long updateTime;
	
	private String configurationVersion;
	private String firmwareVersion;
	
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public String getConfigurationVersion() {
		return configurationVersion;
	}
	public void setConfigurationVersion(String configurationVersion) {
		this.configurationVersion = configurationVersion;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
}
