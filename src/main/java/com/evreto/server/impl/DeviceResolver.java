package com.evreto.server.impl;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.FieldFactory;

import java.util.Map;

/**
 * Gives the parts of a device's family, looked up by the device type.
 */
public class DeviceResolver {

	private Map<DeviceType, FieldFactory> fieldFactories;

	public FieldFactory getFieldFactory(ID did) {
		return fieldFactories.get(did.getDeviceType());
	}

	public void setFieldFactories(Map<DeviceType, FieldFactory> fieldFactories) {
		this.fieldFactories = fieldFactories;
	}
}
