/*
 * Carries a device command together with a collection of update strings; Events publishes it on
 * the COMMAND_EXECUTED topic.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.Collection;

public class CommandEvent implements Serializable
{
	private DeviceCommand command;
	private Collection<String> updates;

	public CommandEvent(DeviceCommand command, Collection<String> updates)
	{
		this.command = command;
		this.updates = updates;
	}

	public ID getDeviceID()
	{
		// The device ID is read from the command itself, so a null command yields a null ID
		// instead of an exception.
		return command!=null ? command.getDeviceID() : null;
	}

	public DeviceCommand getCommand()
	{
		return command;
	}

	public Collection<String> getUpdates()
	{
		return updates;
	}
}
