/*
 * Drives the console with load, update and json commands and checks what they print and what they
 * change in the loaded images and the Datalog. An update names an object as container:index, then
 * a field and sub-index, then the value, and one command may carry several updates separated by
 * spaces. JUnit builds a new instance, and so a new ConsoleRule, for each test, so each test loads
 * the devices it reads. Lines written under console.home() before a load become part of that
 * device's image.
 */
package com.evreto.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.idd.JsonConverter;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.DreamPreprocessor;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.ImageParser;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;

public class StatusUpdateTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	/**
	 * The lookup uses the serial alone, so it finds only what a load command registered.
	 */
	private Device device(int serial) {
		return console.bean(DeviceRepository.class).getDevice(new ID(serial));
	}

	@Test
	public void dreamProgramStateUpdate() {
		console.run("load DREAM 1234");
		String printed = console.run("update 1234 32:1.115:0=1");
		assertTrue(printed, printed.startsWith("DEVICE_STATES {\"serial\":1234,\"data\":{\"state.irrigation\":"));
		// The value 1 written by the update must come back through ProgramState.fromIDD as the
		// program's state.
		assertEquals(ProgramState.fromIDD(1), ((Program) device(1234).getImage().getObject(32, 1)).getState());
	}

	@Test
	public void oasisStationStarts() throws Exception {
		console.run("load OASIS 77");
		String printed = console.run("update 77 5:1.33:0=1");
		assertTrue(printed, printed.contains("| PROGRAM_STARTED |"));
		assertTrue(printed, printed.contains("DEVICE_STATES {\"serial\":77,\"data\":{\"state.irrigation\":"));
		// Exactly one event reaches the Datalog for the started program.
		assertEquals(1, console.bean(Datalog.class).getEvents(Collections.emptyMap()).size());
	}

	@Test
	public void systemEventIsStoredAndHumanized() throws Exception {
		console.run("load DREAM 1234");
		// The first update carries two comma-separated values, the middle word is no update at
		// all, and the last sets field 210 of object 1:0.
		String printed = console.run("update 1234 30:5.100:0=1700000100,1 nonsense 1:0.210:0=1800000000");
		assertTrue(printed, printed.startsWith("event [1234] "));
		assertTrue(printed, printed.contains("| ERROR | SYSTEM | NO_AC | AC power failure"));
		// the malformed line is left out, the line after it applied
		assertTrue(printed, printed.contains("\"state.time\":1800000000000"));
		assertEquals("1:1234", console.bean(Datalog.class).getEvents(Collections.emptyMap()).get(0).getDeviceID());
	}

	@Test
	public void eventParamsNamingObjectsBecomePaths() {
		console.run("load DREAM 1234");
		// The parameters 4:1 and 24:1 are objects with index 1, printed as the zero-based paths
		// lines[0] and groups[0].
		assertTrue(console.run("update 1234 30:5.100:0=1700000100,4:1,24:1").contains("AC power failure (lines[0],groups[0])"));
	}

	/**
	 * The update mirrored to a fertilizer's fert meter is signed with the fert meter's index.
	 */
	@Test
	public void fertilizerFlowMirroredToItsFertMeter() throws Exception {
		File image = new File(console.home(), "exchange/images/1234.img");
		// Appending keeps the image's existing lines, and writing before the load is what puts
		// these fields into the loaded image.
		FileUtils.writeStringToFile(image, "1:0.116:0=2\n18:2.100:0=FM2\n17:1.107:0=2\n", "UTF-8", true);
		console.run("load DREAM 1234");
		StateUpdateEvent update = console.bean(ImageParser.class).createUpdateEvent(device(1234).getId(), "17:1.105:0=12");
		// postprocess returns the derived events, and the first one is the copy for the fert
		// meter.
		Collection<StateUpdateEvent> mirrored = console.bean(DreamPreprocessor.class).postprocess(update);
		StateUpdateEvent event = mirrored.iterator().next();
		assertEquals(new ID(device(1234).getId(), 18, 2), event.getObjectID());
		// The signature keeps field 105 and sub-index 0 but carries the fert meter's container and
		// index.
		assertEquals("18:2.105:0", event.getFieldSignature());
	}

	@Test
	public void emptyFieldInTheImageReadsAsNoValue() throws Exception {
		// The field line ends right after "=", and the load must still succeed with the device
		// name intact.
		FileUtils.writeStringToFile(new File(console.home(), "exchange/images/77.img"), "1:0.42:0=\n", "UTF-8", true);
		console.run("load OASIS 77");
		assertTrue(console.run("json 77").contains("\"name\":\"Oasis North\""));
	}

	@Test
	public void sensorValueOfASensorMissingFromTheImageIsSkipped() {
		console.run("load DREAM 1234");
		JsonBag bag = new JsonBag();
		console.bean(JsonConverter.class).state2json(console.bean(ImageParser.class).createUpdateEvent(device(1234).getId(), "31:9.105:0=5"), bag);
		// Object 31:9 is not in the image, so state2json adds nothing and the bag stays empty.
		assertEquals("{}", bag.toString());
	}

	@Test
	public void jsonOfEachFamily() {
		console.run("load DREAM 1234");
		console.run("load OASIS 77");
		console.run("load AGROTAL 5");
		console.run("load BTF1 9");
		assertTrue(console.run("json 1234").contains("\"name\":\"Demo Farm\""));
		assertTrue(console.run("json 1234 programs[0]").contains("\"name\":\"Tomatoes\""));
		assertTrue(console.run("json 77").contains("\"name\":\"Oasis North\""));
		assertTrue(console.run("json 77 valve/1").contains("\"waterDosage\":1800.0"));
		assertTrue(console.run("json 5").contains("\"name\":\"Agrotal 5\""));
		assertTrue(console.run("json 5 valves").contains("\"uid\":\"3:3\""));
		assertTrue(console.run("json 9").contains("\"serial\":9,\"name\":\"Filter station\""));
		// Both failures are printed as a single error line rather than thrown.
		assertEquals("error: nothing at path 'nothing'\n", console.run("json 9 nothing"));
		assertEquals("error: device 4 is not loaded\n", console.run("json 4"));
	}
}
