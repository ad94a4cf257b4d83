/*
 * Turns system events and device alarms into text for a given locale.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceAlarm;
import com.evreto.server.core.data.SystemEvent;

import java.util.Locale;

public interface Renderer {

	String renderSystemEvent(SystemEvent evt, Locale locale);
	String renderDeviceAlarm(DeviceAlarm alarm, Locale locale);
}
