/*
 * Checks that TimeServiceReal ignores setTime and reports the system clock, read between two
 * direct clock readings.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeServiceRealTest {

	@Test
	public void givesTheSystemClockWhateverTimeWasSet() {
		TimeServiceReal time = new TimeServiceReal();
		time.setTime(0L);

		long before = System.currentTimeMillis();
		long now = time.getTime();

		assertTrue(now >= before && now <= System.currentTimeMillis());
	}
}
