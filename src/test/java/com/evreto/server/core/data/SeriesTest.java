/*
 * Checks how Consumptions splits a time range into calendar slots in a time zone, adds scaled
 * amounts to them and merges other series. It also checks how Observations marks gaps and pins
 * points to the range edges. Finally it checks how JsonConverter names each series in JSON. The
 * converter comes from the console, which loads device 1234 once for the whole class.
 */
package com.evreto.server.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evreto.commons.idd.JsonConverter;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.impl.ConsoleRule;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Consumption and observation series, and their JSON views on the sample Dream 1234 (ferts 17:1
 * and 17:2 on central site 1, valves 11:x, sensors 31:1 and 31:2 at sensors[0] and sensors[1]).
 */
public class SeriesTest {

	/**
	 * A class rule, so one console and one loaded device serve every test.
	 */
	@ClassRule
	public static ConsoleRule console = new ConsoleRule();

	@BeforeClass
	public static void load() {
		console.run("load DREAM 1234");
	}

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final long HOUR = 3600000L;
	private static final ID DREAM = new ID(1234);
	private static final ID VALVE = new ID(DREAM, 11, 1), FERT = new ID(DREAM, 17, 1);
	private static final ID SENSOR1 = new ID(DREAM, 31, 1), SENSOR2 = new ID(DREAM, 31, 2);

	/**
	 * Hourly UTC slots from time 0 for the given number of hours. Area and multiplier scale the
	 * stored values, as traced in the tests below.
	 */
	private static Consumptions hourly(ID consumer, ConsumptionType type, int hours, float area, float multiplier) {
		return new Consumptions(consumer, type, 0, hours * HOUR, UTC, Rate.Hourly, area, multiplier);
	}

	/**
	 * Renders each bucket as from..to=value/perArea, so a whole series compares as one string.
	 */
	private static String slots(Consumptions c) {
		return c.getBuckets().stream().map(b -> b.getFromTime() + ".." + b.getToTime() + "=" + b.getValue() + "/" + b.getValuePerArea())
				.collect(Collectors.joining(" "));
	}

	@Test
	public void slotsAreCalendarStepsInTheZone() {
		DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
		// Clocks go forward on 28 March 2021, so that day is 23 hours long.
		DateTime d27 = new DateTime(2021, 3, 27, 0, 0, berlin), d28 = new DateTime(2021, 3, 28, 0, 0, berlin),
				d29 = new DateTime(2021, 3, 29, 0, 0, berlin);
		Consumptions c = new Consumptions(VALVE, ConsumptionType.WATER, d27.getMillis(), d29.getMillis(),
				berlin.toTimeZone(), Rate.Daily, 0, 1);
		// Each slot runs from a local midnight to one millisecond before the next, so the 23-hour
		// day still gets exactly one slot.
		assertEquals(d27.getMillis() + ".." + (d28.getMillis() - 1) + "=0.0/0.0 " + d28.getMillis() + ".." + (d29.getMillis() - 1) + "=0.0/0.0",
				slots(c));
		assertEquals(23 * HOUR, d29.getMillis() - d28.getMillis());

		// A partial last step still gets a whole slot.
		assertEquals("0..3599999=0.0/0.0 3600000..7199999=0.0/0.0",
				slots(new Consumptions(VALVE, ConsumptionType.WATER, 0, HOUR + 1, UTC, Rate.Hourly, 0, 1)));
	}

	@Test
	public void rejectsBadRanges() {
		// A monthly range of exactly 744 days is accepted, and one millisecond more is refused.
		long days744 = 744 * 24 * HOUR;
		new Consumptions(VALVE, ConsumptionType.WATER, 0, days744, UTC, Rate.Monthly, 0, 1);
		// Rows to refuse: a monthly range one millisecond too long, the Custom rate, and a null
		// zone.
		for (Object[] bad : new Object[][] { { days744 + 1, UTC, Rate.Monthly }, { HOUR, UTC, Rate.Custom }, { HOUR, null, Rate.Hourly } }) {
			try {
				new Consumptions(VALVE, ConsumptionType.WATER, 0, (Long) bad[0], (TimeZone) bad[1], (Rate) bad[2], 0, 1);
				// Reached only when the constructor did not throw; the failure names the bad row.
				fail(Arrays.toString(bad));
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void consumeAddsScaledAmountsToTheCoveringSlot() {
		// With area 4 and multiplier 2, each amount is doubled, and the per-area value is the
		// doubled amount divided by 4.
		Consumptions c = hourly(VALVE, ConsumptionType.WATER, 2, 4f, 2f);
		assertTrue(c.isEmpty());
		// consume returns true when the time falls inside some slot.
		assertTrue(c.consume(600000L, 3f));
		assertTrue(c.consume(HOUR - 1, 1f)); // last millisecond of the current slot
		assertTrue(c.consume(2 * HOUR - 1, 5f)); // last millisecond of another slot
		assertTrue(c.consume(0, 0.5f)); // back to the first slot
		// Time 2 hours is the end bound, outside every slot, so the call returns false and adds
		// nothing.
		assertFalse(c.consume(2 * HOUR, 7f));
		// Slot 0 gets (3 + 1 + 0.5) * 2 = 9, and 9 / 4 = 2.25 per area. Slot 1 gets 5 * 2 = 10,
		// and 10 / 4 = 2.5 per area.
		assertEquals("0..3599999=9.0/2.25 3600000..7199999=10.0/2.5", slots(c));
		assertEquals(4f, c.getTotal(), 0f);
		assertFalse(c.isEmpty());
	}

	@Test
	public void setValueKeepsTheFirstValueUnlessOverridden() {
		Consumptions c = hourly(VALVE, ConsumptionType.WATER, 2, 4f, 2f);
		// Without override, the first value in a slot stays. 3 * 2 = 6 is stored, and the later 5
		// is ignored although setValue still returns true.
		assertTrue(c.setValue(HOUR + 1, 3f, false));
		assertTrue(c.setValue(HOUR + 2, 5f, false));
		assertEquals("0..3599999=0.0/0.0 3600000..7199999=6.0/1.5", slots(c));
		// With override the slot is replaced: 1 * 2 = 2, per area 2 / 4 = 0.5.
		assertTrue(c.setValue(HOUR + 3, 1f, true));
		// A time before the range start falls in no slot, so the call returns false.
		assertFalse(c.setValue(-1, 1f, true));
		assertEquals("0..3599999=0.0/0.0 3600000..7199999=2.0/0.5", slots(c));
		assertEquals(3f, c.getTotal(), 0f);
	}

	@Test
	public void mergeAddsForeignSlotsByTheirStart() {
		Consumptions daily = new Consumptions(VALVE, ConsumptionType.WATER, 0, 2 * 24 * HOUR, UTC, Rate.Daily, 0, 1);
		daily.consume(24 * HOUR, 1f);
		Consumptions hourly = new Consumptions(VALVE, ConsumptionType.WATER, 23 * HOUR, 49 * HOUR, UTC, Rate.Hourly, 0, 1);
		for (int h = 23; h < 49; h++)
			hourly.consume(h * HOUR, h - 22); // 1 at 23:00 of day 0 .. 26 at 00:00 of day 2
		// Each hourly slot is added to the daily slot that covers its start time, whatever the two
		// rates are.
		daily.consume(hourly);
		// day 0 gets 1; day 1 gets 2..25 (= 324) on top of its 1; day 2 is outside
		assertEquals("0..86399999=1.0/0.0 86400000..172799999=325.0/0.0", slots(daily));
	}

	@Test
	public void saveListsSlotsUnderTheLowerCaseType() {
		Consumptions c = hourly(VALVE, ConsumptionType.WATER_TIME, 1, 2f, 1f);
		c.consume(0, 3f);
		// The series is keyed by its type name in lower case. Each slot saves from, until, value
		// and per-area value (3 over area 2 = 1.5).
		assertEquals("{\"water_time\":[{\"from\":0,\"until\":3599999,\"value\":3.0,\"valuePerArea\":1.5}]}", c.save().toString());
	}

	private static Observation at(long time, ID oid, ObservationType type, float value) {
		return new Observation(time, oid, type, value);
	}

	private static String points(Observations o) {
		// Renders each point as TYPE@time=value, so point order and markers compare as one string.
		return o.getDataset().stream().map(p -> p.getType() + "@" + p.getTime() + "=" + p.getValue()).collect(Collectors.joining(" "));
	}

	@Test
	public void gapsLongerThanTheDiscontinuityAreMarked() {
		// Readings further apart than 60000 ms get a gap marker between them.
		Observations o = new Observations(SENSOR1, 60000L);
		o.add(at(1000, SENSOR1, ObservationType.ANALOG, 1f));
		o.add(at(62000, SENSOR1, ObservationType.ANALOG, 2f));
		o.add(at(122000, SENSOR1, ObservationType.ANALOG, 3f));
		// From 1000 to 62000 is 61000 ms, over the limit, so a NaN DISCONTINUITY point goes one
		// millisecond after the earlier reading. From 62000 to 122000 is exactly 60000 and gets
		// none.
		assertEquals("ANALOG@1000=1.0 DISCONTINUITY@1001=NaN ANALOG@62000=2.0 ANALOG@122000=3.0", points(o));
		// The marker carries the series' device and object IDs as text.
		assertEquals("1:1234", o.getDataset().get(1).getDeviceID());
		assertEquals("31:1", o.getDataset().get(1).getObjectID());
	}

	@Test
	public void extrapolateEdgesPinsTheEdgesToTheRange() {
		Observations o = new Observations(SENSOR1);
		o.add(at(1000, SENSOR1, ObservationType.ANALOG, 4f));
		o.add(at(2000, SENSOR1, ObservationType.ANALOG, 6f));
		// With no outside neighbours, a point of value 0 is placed at the range start, and the
		// last value 6 is repeated at the range end.
		o.extrapolateEdges(new Pair<Observation, Observation>(null, null), 0, 5000);
		assertEquals("ANALOG@0=0.0 ANALOG@1000=4.0 ANALOG@2000=6.0 ANALOG@5000=6.0", points(o));
		assertEquals(4f, o.getDataset().get(1).getValue(), 0f); // the first reading itself is untouched

		o = new Observations(SENSOR1);
		o.add(at(1000, SENSOR1, ObservationType.DIGITAL, 1f));
		// Outside neighbours are given here. The start point takes the earlier neighbour's value
		// 0, and the end point shows 1.
		o.extrapolateEdges(new Pair<>(at(-7, SENSOR1, ObservationType.DIGITAL, 0f), at(9999, SENSOR1, ObservationType.DIGITAL, 1f)), 0, 5000);
		assertEquals("DIGITAL@0=0.0 DIGITAL@1000=1.0 DIGITAL@5000=1.0", points(o));

		o = new Observations(SENSOR1);
		// An empty series with no neighbours gets no edge points at all.
		o.extrapolateEdges(new Pair<Observation, Observation>(null, null), 0, 5000);
		assertTrue(o.getDataset().isEmpty());
	}

	private static String json(List<JsonBag> bags) {
		// Joins the bags' JSON with commas, so a list compares as one string.
		return bags.stream().map(JsonBag::toString).collect(Collectors.joining(","));
	}

	@Test
	public void convertConsumptionsNamesEachSeries() {
		JsonConverter converter = console.bean(JsonConverter.class);
		Consumptions water = hourly(VALVE, ConsumptionType.WATER, 1, 0, 1);
		water.consume(0, 2f);
		Consumptions fert = hourly(FERT, ConsumptionType.FERTILIZER, 1, 0, 1);
		Consumptions n = hourly(FERT, ConsumptionType.N, 1, 0, 1);
		n.consume(0, 1f);
		String slot0 = "[{\"from\":0,\"until\":3599999,\"value\":0.0,\"valuePerArea\":0.0}]";
		String slot2 = "[{\"from\":0,\"until\":3599999,\"value\":2.0,\"valuePerArea\":0.0}]";
		String slot1 = "[{\"from\":0,\"until\":3599999,\"value\":1.0,\"valuePerArea\":0.0}]";

		// With the last flag false, the N series is left out, so three series give two bags: the
		// water under consumptions and the fertilizer under cf.1.1.
		assertEquals("{\"consumptions\":" + slot2 + "},{\"cf.1.1\":" + slot0 + "}",
				json(converter.convertConsumptions(Arrays.asList(water, fert, n), false)));
		// With both flags true, each bag also carries its object's uid, and the N series appears
		// as cf.1.1.n.
		assertEquals("{\"uid\":\"17:1\",\"cf.1.1\":" + slot0 + "},{\"uid\":\"17:1\",\"cf.1.1.n\":" + slot1 + "}",
				json(converter.convertConsumptions(Arrays.asList(fert, n), true, true)));
		// The map form gives one object keyed by each object's ID, each holding a list of that
		// object's named bags.
		assertEquals("{\"11:1\":[{\"consumptions\":" + slot2 + "}],\"17:1\":[{\"cf.1.1\":" + slot0 + "}]}",
				converter.convertConsumptions(ImmutableMap.of(VALVE, Arrays.asList(water), FERT, Arrays.asList(fert)), false).toString());
		// A single series converts to its bare slot objects, with no name around them.
		assertEquals(slot2.substring(1, slot2.length() - 1), json(converter.convertConsumptions(water)));
	}

	@Test
	public void convertObservationsNamesEachSeries() {
		JsonConverter converter = console.bean(JsonConverter.class);
		Observations analog = new Observations(SENSOR2);
		analog.add(at(1000, SENSOR2, ObservationType.ANALOG, 2.5f));
		Observations digital = new Observations(SENSOR1);
		digital.add(at(2000, SENSOR1, ObservationType.DIGITAL, 1f));
		List<Observations> both = Arrays.asList(digital, analog);

		// Filtering by ANALOG keeps only sensor 31:2. With the flag false it is named by its
		// place, sensors[1].
		assertEquals("{\"sensors[1]\":[{\"time\":1000,\"value\":2.5}]}",
				json(converter.convertObservations(both, ObservationType.ANALOG, false)));
		// A null type keeps every series; with the flag true, each is named by its object ID, in
		// input order.
		assertEquals("{\"31:1\":[{\"time\":2000,\"value\":1.0}]},{\"31:2\":[{\"time\":1000,\"value\":2.5}]}",
				json(converter.convertObservations(both, null, true)));
		// Single observations convert to bare time and value pairs, in list order.
		assertEquals("{\"time\":2000,\"value\":1.0},{\"time\":1000,\"value\":2.5}",
				json(converter.convertObservations(Arrays.asList(digital.getDataset().get(0), analog.getDataset().get(0)))));
	}
}
