/*
 * Declares a single no-argument callback for handling a system heartbeat.
 */
package com.evreto.server.core;

public interface SystemHeartBeatListener
{
	void handleSystemHeartBeat();
}
