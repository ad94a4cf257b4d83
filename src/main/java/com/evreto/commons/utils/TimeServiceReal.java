/*
 * Supplies wall-clock milliseconds from the system clock; setTime has no effect.
 */
package com.evreto.commons.utils;

import com.evreto.server.core.TimeService;

public class TimeServiceReal implements TimeService {

	@Override
	public long getTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void setTime(long time) {
	}

}
