/*
 * Declares a check over a StateUpdateEvent returning a boolean result.
 */
package com.evreto.server.core;

import com.evreto.server.core.events.StateUpdateEvent;

public interface AlarmsDetector {
	
	public abstract boolean detectAlarms(StateUpdateEvent evt);
}
