/*
 * Static front over the EventBus. Each pulse overload picks a topic from its argument's type and
 * publishes under the name() of a ServiceTopic constant. Java resolves overloads at compile time,
 * so the declared type of the argument decides the topic, not its runtime class. heartbeat and
 * pulse(ServiceTopic) publish with no payload.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.DeviceAlarm;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.server.core.Identifiable;
import com.evreto.server.core.User;
import com.evreto.server.core.data.SystemEvent;

import org.bushe.swing.event.EventBus;

public class Events
{

	/**
	 * Free-form topic; subscribers must use exactly this string, whereas every other overload
	 * publishes under a ServiceTopic name.
	 */
	public static void pulse(String name, Object event)
	{
		EventBus.publish(name, event);
	}

	/**
	 * Publishes with no payload, so subscribers on that topic must accept a null event.
	 */
	public static void pulse(ServiceTopic topic)
	{
		EventBus.publish(topic.name(), null);
	}

	public static void pulse(ServiceTopic topic, Object event)
	{
		EventBus.publish(topic.name(), event);
	}

	public static void pulse(DeviceStateEvent event)
	{
		EventBus.publish(ServiceTopic.DEVICE_STATES.name(), event);
	}

	public static void pulse(DeviceAlarm event)
	{
		EventBus.publish(ServiceTopic.DEVICE_ALARMS.name(), event);
	}

	public static void pulse(SequenceEvent event)
	{
		EventBus.publish(ServiceTopic.SEQUENCE_CHANGED.name(), event);
	}

	public static void pulse(GroupUpdateEvent event)
	{
		EventBus.publish(ServiceTopic.GROUP_RELOADED.name(), event);
	}

	public static void pulse(ConnectivityEvent event)
	{
		EventBus.publish(ServiceTopic.TARGET_CONNECTION.name(), event);
	}

	public static void pulse(PollingEvent event)
	{
		EventBus.publish(ServiceTopic.POLLING.name(), event);
	}

	public static void pulse(SaveFieldsEvent event)
	{
		EventBus.publish(ServiceTopic.FIELDS_SAVED.name(), event);
	}

	public static void pulse(CommandEvent event)
	{
		EventBus.publish(ServiceTopic.COMMAND_EXECUTED.name(), event);
	}

	public static void pulse(TargetUpdateEvent event)
	{
		EventBus.publish(ServiceTopic.TARGET_UPDATE.name(), event);
	}

	/**
	 * Only User and DreamPrefs are published; any other Identifiable, and null, is dropped without
	 * notice.
	 */
	public static void pulse(Identifiable object)
	{
		if (object instanceof User)
		{
			// Publishes whatever User.clone returns, not the instance that was passed in.
			EventBus.publish(ServiceTopic.USER_UPDATE.name(), ((User) object).clone());
		}
		else if (object instanceof DreamPrefs)
		{
			// For preferences only the device ID is published, not the prefs object itself.
			EventBus.publish(ServiceTopic.PREFS_UPDATE.name(), ((DreamPrefs) object).getDeviceID());
		}
	}

	/**
	 * A whole list goes to SYSEVENTLIST, while a single SystemEvent goes to SYSEVENTS in the
	 * overload below.
	 */
	public static void pulse(SystemEvents event)
	{
		EventBus.publish(ServiceTopic.SYSEVENTLIST.name(), event);
	}

	public static void pulse(SystemEvent event)
	{
		EventBus.publish(ServiceTopic.SYSEVENTS.name(), event);
	}

	public static void pulse(BroadcastEvent event)
	{
		EventBus.publish(ServiceTopic.BROADCAST_MESSAGE.name(), event);
	}

	public static void pulse(EnvironmentEvent event)
	{
		EventBus.publish(ServiceTopic.ENVIRONMENT.name(), event);
	}

	//	------------------------

	public static void heartbeat()
	{
		// Publishes no payload on SYSTEM_HEARTBEAT, a topic that isClientConcern keeps from
		// clients.
		EventBus.publish(ServiceTopic.SYSTEM_HEARTBEAT.name(), null);
	}
}
