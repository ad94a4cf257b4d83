/*
 * Declares building SystemEvent objects from four sources: an explicit object ID, type, time and
 * argument list; a sensor ID with an image root; a StateUpdateEvent; or a ConnectivityEvent. Only
 * the explicit-argument form is declared without DreamException. postprocess acts on an event
 * after it is built, and humanize returns an event for a given Locale.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.List;
import java.util.Locale;

public interface SystemEventsFactory extends Initializable
{
	SystemEvent makeEvent(ID objectId, SystemEventType type, long time, List<String> args);
	SystemEvent makeEvent(ID sensorId, String imageRoot) throws DreamException;
	SystemEvent makeEvent(StateUpdateEvent stateUpdate) throws DreamException;
	SystemEvent makeEvent(ConnectivityEvent connectivityEvent) throws DreamException;

	void postprocess(SystemEvent systemEvent);
	SystemEvent humanize(SystemEvent event, Locale locale);
}
