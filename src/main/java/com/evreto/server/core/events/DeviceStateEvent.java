/*
 * Carries a StateType for a device. The constructor reduces the given object ID to its device ID,
 * so did holds the owning device rather than the object. Events publishes it on DEVICE_STATES.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.StateType;

import java.io.Serializable;

public class DeviceStateEvent implements Serializable
{
	private ID did;
	private StateType state;

	public DeviceStateEvent(ID oid, StateType state)
	{
		// oid must be non-null, since it is dereferenced here.
		this.did = oid.getDeviceID();
		this.state = state;
	}

	public ID getDid()
	{
		return did;
	}

	public void setDid(ID did)
	{
		this.did = did;
	}

	public StateType getState()
	{
		return state;
	}

	public void setState(StateType state)
	{
		this.state = state;
	}
}
