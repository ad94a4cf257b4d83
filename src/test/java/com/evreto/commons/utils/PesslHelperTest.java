/*
 * Checks how PesslHelper reads station and sensor maps, both when every part is present and when
 * parts are missing. Each test builds its input with the json helper at the bottom, which turns
 * single-quoted JSON text into the untyped map Gson produces for Object.class. The helper methods
 * therefore see the same nested maps, lists and Double numbers that Gson gives for any parsed
 * station. The tests share no state and may run in any order.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.server.core.data.ObjectLocation;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.junit.Test;

public class PesslHelperTest {

	/**
	 * Both a description and a device name are present, and the label must take the description;
	 * the coordinates list longitude before latitude.
	 */
	private static final String STATION = "{'name':{'original':'00203E5F','custom':'North'},"
			+ "'info':{'device_name':'iMetos 3.3','description':'North field'},"
			+ "'config':{'timezone_offset':120,'transfer_interval':'15'},"
			+ "'position':{'timezoneCode':'Europe/Vienna','geo':{'coordinates':[15.43,47.07]}}}";

	@Test
	public void readsTheStationJson() {
		StringMap station = json(STATION);

		assertEquals("00203E5F", PesslHelper.getStationName(station));
		assertEquals("00203E5F, North field", PesslHelper.getStationLabel(station));
		// The offset of 120 is read as minutes: 120 × 60000 = 7200000 ms.
		assertEquals(7200000L, PesslHelper.getStationTimeZoneOffset(station));
		assertEquals(DateTimeZone.forID("Europe/Vienna"), PesslHelper.getStationTimeZone(station));
		// The interval arrives as the string '15' and is still read as minutes: 15 × 60000 =
		// 900000 ms.
		assertEquals(900000L, PesslHelper.getStationTransferInterval(station));

		ObjectLocation location = PesslHelper.getStationLocation(station);
		assertEquals(new ID(1002, "00203E5F".hashCode()), location.getOid());
		assertEquals(15.43, location.getLongitude(0), 0);
		assertEquals(47.07, location.getLatitude(0), 0);
		// The stored stationInfo property holds the whole station, so parsing it back must give an
		// equal map.
		assertEquals(station, json(location.getStringProperty("stationInfo", null)));
	}

	@Test
	public void fallsBackWhenTheStationLacksParts() {
		StringMap station = json("{'name':{'original':'X1'},'info':{'device_name':'iMetos'},"
				+ "'config':{'fixed_transfer_interval':0.5}}");

		// With no description, the label falls back to the device name after the comma.
		assertEquals("X1, iMetos", PesslHelper.getStationLabel(station));
		assertEquals(0L, PesslHelper.getStationTimeZoneOffset(station));
		assertEquals(DateTimeZone.getDefault(), PesslHelper.getStationTimeZone(station));
		// With no transfer_interval, the expected interval is one hour, 3600000 ms, even though
		// fixed_transfer_interval is present.
		assertEquals(3600000L, PesslHelper.getStationTransferInterval(station));
		// Without a position part there is no location at all, and a map with no name part gives a
		// null name.
		assertNull(PesslHelper.getStationLocation(station));
		assertNull(PesslHelper.getStationName(json("{}")));
	}

	@Test
	public void readsTheSensorKindsAndUnits() {
		// This name also contains the text matched for plain temperature, so the soil match must
		// be checked first.
		assertEquals(SensorType.SOIL_TEMPERATURE, PesslHelper.getSensorType(json("{'name':'Soil temperature 10cm'}")));
		assertEquals(SensorType.TEMPERATURE, PesslHelper.getSensorType(json("{'name':'HC Air temperature'}")));
		assertEquals(SensorType.EVAPOTRANSPIRATION, PesslHelper.getSensorType(json("{'name':'ETo[mm]'}")));
		assertEquals(SensorType.UNKNOWN, PesslHelper.getSensorType(json("{'name':'Battery'}")));
		assertEquals(SensorType.UNKNOWN, PesslHelper.getSensorType(json("{}")));

		assertEquals(Units.GRADC, PesslHelper.getSensorUnits(json("{'unit':'\u00b0C'}")));
		assertEquals(Units.GRADF, PesslHelper.getSensorUnits(json("{'unit':'\u00b0F'}")));
		assertEquals(Units.WM2, PesslHelper.getSensorUnits(json("{'unit':'W/m2'}")));
		assertEquals(Units.MIN, PesslHelper.getSensorUnits(json("{'unit':'min'}")));
		// A unit with no match, such as kPa, gives NONE rather than null.
		assertEquals(Units.NONE, PesslHelper.getSensorUnits(json("{'unit':'kPa'}")));
	}

	@Test
	public void readsAggregationsAsAListOrAsMapKeys() {
		assertEquals(Arrays.asList("avg", "max"), PesslHelper.getSensorAggregations(json("{'aggr':['avg','max']}")));
		assertEquals(Arrays.asList("sum"), PesslHelper.getSensorAggregations(json("{'aggr':{'sum':1}}")));
		// A plain string under aggr is neither a list nor a map, so it yields an empty list.
		assertEquals(Arrays.asList(), PesslHelper.getSensorAggregations(json("{'aggr':'avg'}")));
	}

	@Test
	public void hasEtOnlyWhenActiveSensorsCoverTheFourGroups() {
		// Group 4's isActive is the string 'true' and must still count as active for the final
		// assertion to hold. Arrays.asList is fixed-size but allows set, which the second half
		// uses to turn on only group 6.
		List<StringMap> sensors = Arrays.asList(json("{'group':1,'isActive':true}"), json("{'group':2,'isActive':true}"),
				json("{'group':4,'isActive':'true'}"), json("{'group':6,'isActive':false}"));
		assertEquals(false, PesslHelper.hasEt(sensors));

		sensors.set(3, json("{'group':6,'isActive':true}"));
		assertEquals(true, PesslHelper.hasEt(sensors));
	}

	private static StringMap json(String json) {
		// Gson's fromJson reads leniently, which is why the single-quoted strings parse.
		return (StringMap) new Gson().fromJson(json, Object.class);
	}
}
