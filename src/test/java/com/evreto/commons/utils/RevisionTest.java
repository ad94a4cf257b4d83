/*
 * Checks how Revision parses dotted version text into four numbers and an optional day-month-year
 * date. It also checks that malformed text gives the all-zero invalid revision, and that
 * isUpdateable compares against parsed bounds, both ends inclusive.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.GregorianCalendar;

import org.junit.Test;

public class RevisionTest {

	@Test
	public void parsesOneToFourNumbersAndFillsTheRestWithZero() {
		// Missing trailing numbers become zero, so one number gives x.0.0.0.
		assertEquals("7.0.0.0", Revision.parse("7").toString());
		assertEquals("3.2.1.0", Revision.parse("3.2.1").toString());
		assertEquals("3.2.1.45", Revision.parse("3.2.1.45").toString());
	}

	@Test
	public void readsTheFifthFieldAsADayMonthYearDate() {
		Revision revision = Revision.parse("3.2.1.45.250312");

		assertEquals("3.2.1.45", revision.toString());
		// The fifth field 250312 is read as day 25, month 03, year 12. GregorianCalendar counts
		// months from zero, so March is 2, and the year becomes 2012.
		assertEquals(new GregorianCalendar(2012, 2, 25).getTimeInMillis(), revision.getDate());
		// A fifth field that is not a date leaves the date at 0 but keeps the four numbers.
		assertEquals(0, Revision.parse("3.2.1.45.soon").getDate());
		assertEquals("3.2.1.45", Revision.parse("3.2.1.45.soon").toString());
	}

	@Test
	public void givesTheUnknownRevisionForMalformedText() {
		for (String text : new String[] { null, "3.x.1", "1.2.3.4.250312.9", "" }) {
			Revision revision = Revision.parse(text);
			assertEquals(text, "0.0.0.0", revision.toString());
			assertFalse(text, revision.isValid());
		}
	}

	@Test
	public void comparesWithTheParsedBoundsInclusive() {
		Revision revision = Revision.parse("3.2.1.45");

		assertEquals(true, revision.isUpdateable("3.2.1.45", "3.2.1.45"));
		// A null bound leaves that side open, so only the lower bound 3.1 is checked here.
		assertEquals(true, revision.isUpdateable("3.1", null));
		assertEquals(false, revision.isUpdateable("3.2.2", "4"));
		assertEquals(false, revision.isUpdateable(null, "3.2.1.44"));
		assertEquals(true, revision.isUpdateable("junk", "0.9"));
	}
}
