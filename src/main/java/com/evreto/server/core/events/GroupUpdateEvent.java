/*
 * Carries a valve group's ID and its valve list as a single string. Events publishes it on
 * GROUP_RELOADED, and toString renders both fields.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;

public class GroupUpdateEvent implements Serializable
{
	private ID groupID;
	private String valves;

	//	------------------

	public ID getGroupID()
	{
		return groupID;
	}

	public String getValves()
	{
		return valves;
	}

	//	------------------

	public GroupUpdateEvent(ID gid, String valves)
	{
		this.groupID = gid;
		this.valves = valves;
	}

	@Override
	public String toString()
	{
		return String.format("valve group %s event, valves: %s", groupID, valves);
	}
}
