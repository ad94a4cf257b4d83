/*
 * Declares two ways to build a DeviceCommand: from a target ID with an int type and varargs, or
 * from a DeviceObject with JsonBag parameters.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;

/**
 * Provides API to create device commands.
 * 
 *
 */
public interface CommandBuilder {

	public abstract DeviceCommand build(ID targetId, int type, Object ... params);

	public abstract DeviceCommand build(DeviceObject obj, JsonBag params);
}
