/*
 * Wraps a payload under a ServiceTopic with an optional device ID and a serial id. The id comes
 * from a counter shared by the whole class.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;

public class ServiceEvent implements Serializable
{
	/**
	 * Static, so every instance shares it and it is not serialized with an event; it starts at
	 * zero in each JVM.
	 */
	private static long counter;
	private long id;
	private ID did;
	private ServiceTopic topic;
	private Object data;

	public ServiceEvent(ServiceTopic topic, Object data, ID did)
	{
		this.topic = topic;
		this.data = data;
		this.did = did;
		// The first event built gets id 1, the next one 2.
		this.id = ++counter;
	}

	public ServiceEvent(String topic, Object data)
	{
		// valueOf throws IllegalArgumentException for a name that is not a ServiceTopic constant;
		// did stays null.
		this.topic = ServiceTopic.valueOf(topic);
		this.data = data;
		this.id = ++counter;
	}

	/**
	 * Leaves id at 0 and topic null, so toString gives "null.0".
	 */
	public ServiceEvent()
	{

	}

	@Override
	public String toString()
	{
		return String.format("%s.%d", topic, id);
	}

	public ServiceTopic getTopic()
	{
		return topic;
	}

	public Object getData()
	{
		return data;
	}

	public ID getDid()
	{
		return did;
	}

	public void setDid(ID did)
	{
		this.did = did;
	}

	/**
	 * Returns the device's index, or 0 when there is no device ID.
	 */
	public int getSerial()
	{
		return did!=null ? did.getIddIndex() : 0;
	}
}
