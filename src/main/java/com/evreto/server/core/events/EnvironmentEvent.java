/*
 * Environment notifications that Events publishes on the ENVIRONMENT topic.
 */
package com.evreto.server.core.events;

public enum EnvironmentEvent
{
	SAVED, USER_BASE_CHANGED
}
