/*
 * Groups SystemEvent objects under one device ID. Events publishes it on SYSEVENTLIST, while a
 * single SystemEvent goes to SYSEVENTS.
 */
package com.evreto.server.core.events;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.SystemEvent;

import java.io.Serializable;
import java.util.List;

public class SystemEvents implements Serializable
{
	private ID deviceID;
	private List<SystemEvent> events;

	//	------------------

	public SystemEvents(ID did)
	{
		this.deviceID = did;
		this.events = Lists.newArrayList();
	}

	public SystemEvents(ID did, List<SystemEvent> events)
	{
		this.deviceID = did;
		// The list is kept by reference, so addEvent also appends to the caller's list.
		this.events = events;
	}

	public SystemEvents(SystemEvent event)
	{
		// The device ID comes from the event's own makeDeviceID, and the list starts out mutable,
		// holding just that event.
		this.deviceID = event.makeDeviceID();
		this.events = Lists.newArrayList(event);
	}

	public ID getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(ID did)
	{
		this.deviceID = did;
	}

	public List<SystemEvent> getEvents()
	{
		return events;
	}

	public void setEvents(List<SystemEvent> events)
	{
		this.events = events;
	}

	public void addEvent(SystemEvent e)
	{
		events.add(e);
	}
}
