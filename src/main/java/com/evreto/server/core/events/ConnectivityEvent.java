/*
 * Describes a change in a target's connectivity, built only through static factories that set the
 * type and device ID and, where given, the target and a delayed flag. Events publishes it on
 * TARGET_CONNECTION. Listeners test the kind with the is-methods and match a device with isFor,
 * and toSystemEventType turns the kind into a SystemEventType.
 */
package com.evreto.server.core.events;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.Target;

import java.io.Serializable;

public class ConnectivityEvent implements Serializable
{
	/**
	 * Each of the five kinds maps to its own SystemEventType in toSystemEventType.
	 */
	public enum Type
	{
		LOST, GAINED, BLOCKED, RELEASED, DIED;
	}	

	private Target target;
	private ID deviceID;
	private Type type;
	/**
	 * Only the lost and gained factories that take a boolean set this; every other factory leaves
	 * it false.
	 */
	private boolean delayed;

	/**
	 * Factories that take only an ID leave target null, so getTarget can be null even for LOST and
	 * GAINED events.
	 */
	public static ConnectivityEvent lost(ID deviceID)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.deviceID = deviceID;
		event.type = Type.LOST;
		
		return event;
	}

	public static ConnectivityEvent lost(Target target)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.LOST;
		// The device ID is copied from the target at creation time; a later setTarget does not
		// change it.
		event.deviceID = target.getDeviceID();
		event.target = target;
		
		return event;
	}

	public static ConnectivityEvent lost(Target target, boolean delayed)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.LOST;
		event.deviceID = target.getDeviceID();
		event.target = target;
		event.delayed = delayed;
		
		return event;
	}

	public static ConnectivityEvent gained(ID deviceID)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.GAINED;
		event.deviceID = deviceID;

		return event;
	}

	public static ConnectivityEvent gained(Target target)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.GAINED;
		event.deviceID = target.getDeviceID();
		event.target = target;

		return event;
	}

	public static ConnectivityEvent gained(Target target, boolean delayed)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.GAINED;
		event.deviceID = target.getDeviceID();
		event.target = target;
		event.delayed = delayed;

		return event;
	}

	/**
	 * Blocked and released events take only a device ID, so their target stays null unless
	 * setTarget is called.
	 */
	public static ConnectivityEvent blocked(ID did)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.BLOCKED;
		event.deviceID = did;

		return event;
	}

	public static ConnectivityEvent released(ID did)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.RELEASED;
		event.deviceID = did;

		return event;
	}

	/**
	 * Unlike lost and gained, a died event is only ever built from a target.
	 */
	public static ConnectivityEvent died(Target target)
	{
		ConnectivityEvent event = new ConnectivityEvent();
		event.type = Type.DIED;
		event.deviceID = target.getDeviceID();
		event.target = target;

		return event;
	}
	
	@Override
	public String toString()
	{
		// A null device ID prints as index 0; for a device with index 7 that was gained, this
		// yields "target [7] gained".
		return String.format("target [%d] %s", deviceID!=null ? deviceID.getIddIndex() : 0, type.name().toLowerCase());
	}
	
	public SystemEventType toSystemEventType()
	{
		switch (type)
		{
			case BLOCKED	: return SystemEventType.FIREWALL_BLOCK;
			case RELEASED	: return SystemEventType.FIREWALL_RELEASE;
			case DIED		: return SystemEventType.OFFLINE_WATCHDOG;
			case GAINED		: return SystemEventType.TARGET_ONLINE;
			case LOST		: return SystemEventType.TARGET_OFFLINE;
			// Reached only by a Type constant that has no case above.
			default			: return SystemEventType.UNKNOWN;
		}
	}

	public boolean isLost()
	{
		return type==Type.LOST;
	}
	
	public boolean isGained()
	{
		return type==Type.GAINED;
	}

	public boolean isBllocked()
	{
		return type==Type.BLOCKED;
	}

	public boolean isReleased()
	{
		return type==Type.RELEASED;
	}

	public boolean isDead()
	{
		return type==Type.DIED;
	}

	/**
	 * A null argument gives false without calling equals.
	 */
	public boolean isFor(ID id)
	{
		if (id==null)
		{
			return false;
		}
		
		return id.equals(deviceID);
	}
	
	//	------------------

	public ID getDeviceID()
	{
		return deviceID;
	}

	public Target getTarget()
	{
		return target;
	}
	
	/**
	 * Replaces the target only; deviceID keeps the value set by the factory.
	 */
	public void setTarget(Target target)
	{
		this.target = target;
	}

	public Type getType()
	{
		return type;
	}
	
	public boolean isDelayed()
	{
		return delayed;
	}
}
