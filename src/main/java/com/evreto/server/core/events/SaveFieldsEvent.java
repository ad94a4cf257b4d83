/*
 * Pairs a device ID with update strings for saved fields; Events publishes it on FIELDS_SAVED, a
 * topic that isClientConcern withholds from clients.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.Collection;

public class SaveFieldsEvent implements Serializable
{
	private ID deviceID;
	private Collection<String> updates;

	public SaveFieldsEvent(ID deviceID, Collection<String> updates)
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
