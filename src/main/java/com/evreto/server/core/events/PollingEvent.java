/*
 * Pairs a device ID with the collection of update strings from a poll; Events publishes it on the
 * POLLING topic, which isClientConcern keeps from clients.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.Collection;

public class PollingEvent implements Serializable
{
	private ID deviceID;
	private Collection<String> updates;

	public PollingEvent(ID deviceID, Collection<String> updates)
	{
		this.deviceID = deviceID;
		this.updates = updates;
	}

	public ID getDeviceID()
	{
		return deviceID;
	}

	public Collection<String> getUpdates()
	{
		return updates;
	}
}
