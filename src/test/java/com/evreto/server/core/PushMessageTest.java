/*
 * Checks the JSON that PushMessage.toString writes. The first test covers the key order and
 * defaults of a fresh message, the second the values set through its chained setters. Each result
 * is parsed back with Gson into an ordered map before comparing.
 */
package com.evreto.server.core;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class PushMessageTest {

	@Test
	public void writesTheDefaultsAsJson() {
		StringMap<?> json = json(new PushMessage());

		// Every key appears in this fixed order even when its value is empty.
		assertEquals(Arrays.asList("registration_ids", "priority", "time_to_live", "dry_run", "restricted_package_name",
				"notification", "data"), Arrays.asList(json.keySet().toArray()));
		assertEquals(Collections.emptyList(), json.get("registration_ids"));
		assertEquals("high", json.get("priority"));
		// Gson reads every JSON number as a double, hence 14400.0 rather than an integer.
		assertEquals(14400.0, json.get("time_to_live"));
		assertEquals(false, json.get("dry_run"));
		assertEquals("Spot notification", ((StringMap<?>) json.get("notification")).get("title"));
		assertEquals(Collections.emptyMap(), json.get("data"));
	}

	@Test
	public void writesWhatTheSettersChanged() {
		// The second addTokens call replaces the first list, since only t1 and t2 are expected in
		// registration_ids.
		PushMessage message = new PushMessage().addTokens(Arrays.asList("t0")).addTokens(Arrays.asList("t1", "t2"))
				.setHighPriority(false).setTimeToLive(60).setDryRun(true).setRestrictedPackage("com.evreto.spot")
				.setTitle("Alarm").setBody("Valve 2 \"north\" failed").setSound(PushMessage.SOUND_ALARM)
				.setChannel(PushMessage.CHANNEL_ALARM).setParam("serial", 1234);

		StringMap<?> json = json(message);
		assertEquals(Arrays.asList("t1", "t2"), json.get("registration_ids"));
		assertEquals("normal", json.get("priority"));
		assertEquals(60.0, json.get("time_to_live"));
		assertEquals(true, json.get("dry_run"));
		assertEquals("com.evreto.spot", json.get("restricted_package_name"));
		StringMap<?> notification = (StringMap<?>) json.get("notification");
		assertEquals("Alarm", notification.get("title"));
		// The quotes inside the body come back intact, so toString escapes them as valid JSON.
		assertEquals("Valve 2 \"north\" failed", notification.get("body"));
		assertEquals("alarm.wav", notification.get("sound"));
		assertEquals("spot3-alarm", notification.get("android_channel_id"));
		assertEquals(1234.0, ((StringMap<?>) json.get("data")).get("serial"));
	}

	private static StringMap<?> json(PushMessage message) {
		// Parsing to Object gives Gson's StringMap, which keeps keys in text order, so the
		// key-order check can work.
		return (StringMap<?>) new Gson().fromJson(message.toString(), Object.class);
	}
}
