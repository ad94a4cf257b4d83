/*
 * Turns a command code and its arguments into a DeviceCommand by appending each argument in order.
 * The JsonBag form is not supported.
 */
package com.evreto.controllers.agrotal.idd;

import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.CommandBuilder;
import com.evreto.server.core.DeviceObject;

public class AgrotalCommandBuilder implements CommandBuilder {
	
	@Override
	public DeviceCommand build(ID did, int cmd, Object... params) {
		DeviceCommand dc = new DeviceCommand(did, cmd);
		// A null varargs array gives a command with no parameters instead of failing in the loop.
		if (params == null) {
			return dc;
		}
		for (Object obj : params) {
			dc.appendParam(obj);
		}
		return dc;
	}
	
	@Override
	public DeviceCommand build(DeviceObject object, JsonBag params) {
		// Building from an object and a JsonBag always throws, so callers must use the
		// code-plus-arguments form.
		throw new IllegalArgumentException("not implemented");
	}
	
}
