/*
 * Declares two hooks around a state update: a boolean check before processing, and a step
 * afterwards that can return further update events.
 */
package com.evreto.server.core;

import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;

public interface StatusListener
{
	boolean preprocess(StateUpdateEvent stateUpdate);
	Collection<StateUpdateEvent> postprocess(StateUpdateEvent stateUpdate);
}
