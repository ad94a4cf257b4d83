package com.evreto.server.core;

import com.evreto.commons.types.ID;

/**
 * Stab object, used to refer to empty objects
 * 
 *
 */
public class DeviceObjectStab extends DeviceObject {
	/**
	 * Carries only an id; every field lookup on it returns nothing.
	 */
	public DeviceObjectStab(ID oid) {
		super(oid);
	}
}
