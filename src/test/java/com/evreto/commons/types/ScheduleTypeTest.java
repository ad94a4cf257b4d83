/*
 * Among NONE, CYCLIC and RUNLIST, only NONE reports itself as not defined.
 */
package com.evreto.commons.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScheduleTypeTest {

	@Test
	public void onlyNoneIsUndefined() {
		assertEquals(false, ScheduleType.NONE.isDefined());
		assertEquals(true, ScheduleType.CYCLIC.isDefined());
		assertEquals(true, ScheduleType.RUNLIST.isDefined());
	}
}
