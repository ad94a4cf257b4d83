/*
 * Checks the console's load, save and devices commands across device families. Each load prints a
 * summary line of element counts, and the loaded device is then fetched back from the
 * DeviceRepository bean by serial. A save followed by a reload must serialize to the same text.
 * The device and saved helpers read whatever state the latest console run left in the repository.
 */
package com.evreto.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.controllers.agrotal.model.Agrotal;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sapir;
import com.evreto.controllers.oasis.model.Oasis;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;

public class ServerLoadTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	private Device device(int serial) {
		return console.bean(DeviceRepository.class).getDevice(new ID(serial));
	}

	/**
	 * Serializes the device as the repository currently holds it into UTF-8 text, which serves as
	 * a field-by-field fingerprint when comparing before and after a save and reload round trip.
	 */
	private String saved(int serial) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		device(serial).save(os);
		return os.toString("UTF-8");
	}

	@Test
	public void loadsEachFamily() {
		assertTrue(console.run("load DREAM 1234").startsWith("Demo Farm DREAM #1234: 1 BATTERY, 2 LINE, 4 VALVE, 2 MAINVALVE,"));
		// The image object at (32, 1) is read as a Program, and its sequence string joins element
		// ids with & and >.
		assertEquals("11:1 & 11:2 > 11:3", ((Program) device(1234).getImage().getObject(32, 1)).getSequenceStringIDD());
		console.run("load SAPIR 4321");
		assertTrue(device(4321) instanceof Sapir);
		assertEquals("Oasis North OASIS #77: 4 UNKNOWN, 4 VALVE, 2 MAINVALVE, 2 FERT, 1 FILTER, 10 RTU, 10 OUTPUT\n", console.run("load OASIS 77"));
		assertEquals(4, ((Oasis) device(77)).getStations().size());
		assertEquals("Agrotal 5 AGROTAL #5: 4 VALVE, 1 MAINVALVE, 1 FERTSITE, 1 FILTERSITE, 2 PROGRAM, 1 VALVEGROUP, 1 WATERMETER\n",
				console.run("load AGROTAL 5"));
		assertEquals("Agrotal 5", ((Agrotal) device(5)).getName());
		assertEquals("Filter station BTF1 #9: 1 FILTERSITE, 1 INTERFACE\n", console.run("load BTF1 9"));
		// The five loads above give five lines from devices, one per loaded device.
		assertEquals(5, console.run("devices").split("\n").length);
	}

	@Test
	public void savedDeviceLoadsBackWithTheSameFields() throws Exception {
		for (String target : new String[] { "DREAM 1234", "OASIS 77", "AGROTAL 5" }) {
			console.run("load " + target);
			int serial = Integer.parseInt(target.split(" ")[1]);
			String before = saved(serial);
			// save prints the image path under the home's exchange/images folder, named by the
			// serial with the .img suffix.
			assertEquals(console.home() + "/exchange/images/" + serial + ".img\n", console.run("save " + serial));
			// Reloading replaces the repository's device with one read from the image just
			// written, so the second saved text reflects the file contents.
			console.run("load " + target);
			assertEquals(before, saved(serial));
		}
	}

	@Test
	public void failedSaveIsReported() throws Exception {
		String[] targets = { "DREAM 1234", "OASIS 77", "AGROTAL 5" };
		for (String target : targets) {
			console.run("load " + target);
		}
		// With the images folder removed, every save fails, and the console prints the
		// FileNotFoundException text instead of throwing.
		FileUtils.deleteDirectory(new File(console.home(), "exchange/images"));
		for (String target : targets) {
			assertTrue(console.run("save " + target.split(" ")[1]).startsWith("error: java.io.FileNotFoundException"));
		}
	}

	@Test
	public void errors() {
		assertTrue(console.run("load DREAM 999").startsWith("error: no image file "));
		assertEquals("error: unknown device type 'FOO'\n", console.run("load FOO 1"));
		assertEquals("error: 'x' is not a serial number\n", console.run("load DREAM x"));
		console.run("load BTF1 9");
		// A BTF1 device can be loaded but not saved.
		assertEquals("error: not applicable\n", console.run("save 9"));
		assertTrue(console.run("frobnicate").startsWith("unknown command 'frobnicate'"));
		assertTrue(console.run("load DREAM").startsWith("missing argument for 'load'"));
	}
}
