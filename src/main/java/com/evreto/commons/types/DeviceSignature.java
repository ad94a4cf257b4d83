/*
 * Describes a controller's identity, version, optional owner and whether it polls or pushes. It is
 * either parsed from a comma-separated identity line or built from parts. The string constructor
 * checks the result with isValid and rethrows every failure as IllegalArgumentException.
 */
package com.evreto.commons.types;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class DeviceSignature implements Serializable {

	private String owner;
	private boolean polling = true;
	private String version = "?.?";
	/**
	 * With these defaults the ID is serial 0, which isValid rejects.
	 */
	private ID id = new ID(0L);

	public DeviceSignature() {
		super();
	}
	public DeviceSignature(ID did, String version, String revision) {
		super();
		this.id = did;
		this.version = String.format("%s.%s", version, revision);
	}

	/**
	 * Accepts type,serial,version,revision with an optional owner or poll flag, or with owner then
	 * flag; e.g. "SAPIR,12,3,4,north,1" gives SAPIR #12 v3.4, owner north, polling false, as
	 * polling is true only for flag 0.
	 */
	public DeviceSignature(String sign) {
		super();
		try {
			if (StringUtils.isBlank(sign))
				throw new IllegalArgumentException("empty identities not allowed");
			String[] parts = StringUtils.split(sign, ",");
			if (parts.length < 4)
				throw new IllegalArgumentException("malformed controller identity: " + sign);

			DeviceType type = DeviceType.fromString(parts[0].trim());
			id = new ID(type, Integer.parseInt(parts[1].trim()));
			version = String.format("%s.%s", parts[2].trim(), parts[3].trim());
			// A lone fifth field counts as the poll flag when it is all digits, else as the owner.
			if (parts.length == 5) {
				String fifth = parts[4].trim();
				if (StringUtils.isNumeric(fifth))
					polling = (Integer.parseInt(fifth) == 0);
				else
					owner = fifth;
			}
			if (parts.length == 6) {
				owner = parts[4].trim();
				polling = (Integer.parseInt(parts[5].trim()) == 0);
			}
			if (!isValid())
				throw new IllegalArgumentException("not valid");
		}
		catch (Exception ex) {
			// Number parsing and validation errors all leave as one exception type, keeping only
			// the message.
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * Needs a recognised device type and a serial above zero.
	 */
	public boolean isValid() {
		if (id.getDeviceType().equals(DeviceType.UNKNOWN))
			return false;
		if (id.getIddIndex() <= 0)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("%s #%d (v%s), %s", 
				id.getDeviceType().name(), id.getIddIndex(), version, polling ? "polling" : "push");
	}
	public String getVersion() {
		return version;
	}
	public ID getId() {
		return id;
	}
	public int getSerial() {
		return id.getIddIndex();
	}
	public DeviceType getType() {
		return id.getDeviceType();
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public boolean isPolling() {
		return polling;
	}
}
