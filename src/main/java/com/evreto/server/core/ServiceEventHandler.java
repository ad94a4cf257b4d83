/*
 * Declares a callback that receives a batch of ServiceEvent objects in a single list.
 */
package com.evreto.server.core;

import com.evreto.server.core.events.ServiceEvent;

import java.util.List;

public interface ServiceEventHandler
{
	void handleServiceEvents(List<ServiceEvent> events);
}
