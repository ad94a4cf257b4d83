/*
 * Drives the console through ConsoleRule. Tests load sample devices, send commands and program
 * edits, and check the console's text replies. They also check the controller's image, read back
 * through DeviceAdapter. The rule is per method, so each test starts a fresh console and loads its
 * own devices.
 */
package com.evreto.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceRepository;

import org.junit.Rule;
import org.junit.Test;

public class CommandTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	private Device dream() {
		return console.bean(DeviceRepository.class).getDevice(new ID(1234));
	}

	private String controllerImage() {
		// The image text as the controller side holds it, one signature=value entry per line.
		return console.bean(DeviceAdapter.class).sendAndReceive(new ID(1234), "getImage");
	}

	@Test
	public void commandsReachTheController() {
		console.run("load DREAM 1234");
		console.run("load OASIS 77");
		console.run("load AGROTAL 5");
		// Only the DREAM reply is compared in full; the other devices' replies are checked by the
		// ack that echoes their arguments.
		assertEquals("COMMAND_EXECUTED commandOutputOpen (9,3,0): ack 9,3,0\n", console.run("command 1234 9 3 0"));
		assertTrue(console.run("command 1234 programs[0] {\"command\":1,\"mode\":0}").endsWith("commandProgramStart (1,1,0,0): ack 1,1,0,0\n"));
		assertTrue(console.run("command 77 3 1").endsWith("(3,1): ack 3,1\n"));
		assertTrue(console.run("command 5 2 1").endsWith("(2,1): ack 2,1\n"));
	}

	@Test
	public void invalidCommands() {
		console.run("load DREAM 1234");
		console.run("load BTF1 9");
		// An unknown command code gives a generic error, while a device type with no command
		// builder is named in its error.
		assertEquals("error: invalid command\n", console.run("command 1234 programs[0] {\"command\":999}"));
		assertEquals("error: BTF1 has no command builder\n", console.run("command 9 1"));
	}

	@Test
	public void addAndDeleteDreamProgram() {
		console.run("load DREAM 1234");
		// Adds program 3 named Roses with the sequence 1.1>1.2; the reply echoes it with spaces
		// around the arrow.
		assertEquals("program 3 'Roses': 1.1 > 1.2\n", console.run("program 1234 add 3 1.1>1.2 Roses"));
		Program program = (Program) dream().getImage().getObject(32, 3);
		assertEquals("1.1 > 1.2", program.getSequenceString());
		// The name and the IDD form of the sequence reach the controller image as fields 120 and
		// 121 of object 32:3.
		assertTrue(controllerImage().contains("32:3.120:0=Roses\n"));
		assertTrue(controllerImage().contains("32:3.121:0=" + program.getSequenceStringIDD() + "\n"));

		console.run("program 1234 delete 3");
		// Deleting empties the sequence and writes an empty field 121, while the same Program
		// object stays in place.
		assertTrue(program.getSequence().isEmpty());
		assertTrue(controllerImage().contains("32:3.121:0=\n"));
		// A program step of 9.9 is refused with an invalid format error.
		assertTrue(console.run("program 1234 add 4 9.9").startsWith("error: invalid format [9.9]"));
	}

	/**
	 * A new configuration time reloads the device from its controller's image; the time it holds
	 * does not.
	 */
	@Test
	public void reloadAfterConfigTimeUpdate() {
		console.run("load DREAM 1234");
		console.run("program 1234 add 3 1.1>1.2 Roses");
		Device loaded = dream();
		assertEquals("1 update(s) dispatched\n", console.run("update 1234 1:0.245:0=1699990000"));
		// The repository still returns the same Device object, so this update did not reload it.
		assertSame(loaded, dream());

		// A different time reloads the image, giving a new Device object. It still holds Roses,
		// because the reload reads the controller's image, where the add was written.
		assertTrue(console.run("update 1234 1:0.245:0=1800000000").startsWith("IMAGE_RELOADED {\"serial\":1234"));
		assertNotSame(loaded, dream());
		assertEquals("Roses", ((Program) dream().getImage().getObject(32, 3)).getName());
	}
}
