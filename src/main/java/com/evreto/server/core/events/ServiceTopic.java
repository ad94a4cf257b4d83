/*
 * Topic names for the EventBus. Events publishes under each constant's name(), so renaming a
 * constant changes the string that subscribers must use. isClientConcern splits the topics into
 * those meant for clients and those kept internal.
 */
package com.evreto.server.core.events;

public enum ServiceTopic
{
	INITIALIZATION, IMAGE_RELOADED, GROUP_RELOADED, SEQUENCE_CHANGED, ENVIRONMENT, ADMIN_UPDATE, CONTEXT_LOADED, CONTEXT_DESTROYED, NODE_STATE, CLUSTER_STATE, NODE_MODE, DEVICE_EVENT, DEVICE_EVENTS, DEVICE_ALARMS, DEVICE_STATES, COMMAND_EXECUTED, FIELDS_SAVED, POLLING, SYSTEM_HEARTBEAT, BROADCAST_MESSAGE, TARGET_CONNECTION, TARGET_UPDATE, USER_UPDATE, PREFS_UPDATE, IMAGE_UPDATES, SYSEVENTS, SYSEVENTLIST;

	public boolean isClientConcern()
	{
		// Any constant not listed here counts as a client concern, for example TARGET_UPDATE
		// returns true.
		switch (this)
		{
			case CONTEXT_LOADED:
			case CONTEXT_DESTROYED:
			case NODE_STATE:
			case CLUSTER_STATE:
			case NODE_MODE:
			case INITIALIZATION:
			case DEVICE_EVENT:
			case DEVICE_EVENTS:
			case DEVICE_ALARMS:
			case COMMAND_EXECUTED:
			case FIELDS_SAVED:
			case POLLING:
			case SYSTEM_HEARTBEAT:
			case ENVIRONMENT:
			case ADMIN_UPDATE:
			case USER_UPDATE:
				return false;

			default:
				return true;
		}
	}
}
