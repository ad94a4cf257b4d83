/*
 * Declares dispatch of a DeviceAlarm, which may throw any Exception.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceAlarm;

public interface AlarmDispatcher extends Initializable {

	public abstract void dispatchSystemAlarm(DeviceAlarm a) throws Exception;

}
