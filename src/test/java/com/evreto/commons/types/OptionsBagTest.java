/*
 * Puts typed values into an OptionsBag and reads them back. A getter returns its default when the
 * key is absent or the text does not parse, and lists are split at commas.
 */
package com.evreto.commons.types;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.types.OptionsBag.Key;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class OptionsBagTest {

	private final OptionsBag bag = new OptionsBag();

	@Test
	public void readsTypedValuesBackAndFallsBackToTheDefault() {
		bag.setInt(Key.rate, 15);
		bag.setBoolean(Key.test, true);
		bag.setObject(Key.type, ObjectType.VALVE);
		bag.setString(Key.severity, "high");

		assertEquals(15, bag.getInt(Key.rate, -1));
		// "high" is not an integer, so the default -1 comes back.
		assertEquals(-1, bag.getInt(Key.severity, -1));
		assertEquals(-1, bag.getInt(Key.url, -1));
		assertEquals(true, bag.getBoolean(Key.test));
		// Non-boolean text reads as false, not as the default true, which applies only to the
		// absent key below.
		assertEquals(false, bag.getBoolean(Key.severity, true));
		assertEquals(true, bag.getBoolean(Key.url, true));
		assertEquals("VALVE", bag.getString(Key.type, null));
		assertEquals("none", bag.getString(Key.url, "none"));
	}

	@Test
	public void splitsListsAtCommas() {
		// Entries are trimmed and empty ones dropped, so ["ann", " bob ", ""] reads back as
		// ["ann", "bob"].
		bag.setStrings(Key.users, Arrays.asList("ann", " bob ", ""));
		bag.setString(Key.ids, "1, 2,x,4");

		assertEquals(Arrays.asList("ann", "bob"), bag.getStrings(Key.users));
		// "1, 2,x,4" yields [1, 2], so the 4 after "x" is not returned.
		assertEquals(Arrays.asList(1, 2), bag.getInts(Key.ids));
		assertEquals(Arrays.asList(), bag.getStrings(Key.npk));
	}

	@Test
	public void keepsIDsInTheirTextFormAndRewritesOneSerial() {
		ID dream = new ID(1234);
		ID other = new ID(DeviceType.SAPIR, 77);
		bag.setIds(Key.ids, Arrays.asList(new ID(dream, 11, 2), dream, new ID(other, 32, 1)));
		// A device-level ID is written with 1 and then its serial, as in DREAM:1234:1:1234.
		assertEquals("DREAM:1234:11:2,DREAM:1234:1:1234,SAPIR:77:32:1", bag.getString(Key.ids, null));
		assertEquals(Arrays.asList(new ID(dream, 11, 2), dream, new ID(other, 32, 1)), bag.getIDs(Key.ids));

		bag.replaceSerial(Key.ids, 1234, 4321);

		// The DREAM serial changes in both its object entries and its device entry, while the
		// SAPIR entry keeps 77.
		assertEquals("DREAM:4321:11:2,DREAM:4321:1:4321,SAPIR:77:32:1", bag.getString(Key.ids, null));
	}

	@Test
	public void readsTheLocaleWithEnglishAsDefault() {
		assertEquals(Locale.US, bag.getLocale());
		bag.setString(Key.locale, "es_ES");
		assertEquals(new Locale("es", "ES"), bag.getLocale());
	}
}
