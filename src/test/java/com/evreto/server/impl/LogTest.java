/*
 * Drives the console's log command against a DREAM device loaded from a fresh copy of the home
 * folder. It checks the printed record count and lines, then what the Datalog bean holds
 * afterwards for observations, events and irrigation logs, and finally that the log file ends up
 * in the archive folder. Each test gets its own home from ConsoleRule, so 'load' must run before
 * 'log' can resolve the serial.
 */
package com.evreto.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.server.core.Datalog;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;
import com.evreto.server.core.data.SystemEvent;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;

public class LogTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	/**
	 * Each record kind is stored, malformed and orphaned lines are skipped, and the file is archived.
	 */
	@Test
	public void dreamLogIsStoredAndArchived() throws Exception {
		// The log is copied into the per-test home so archiving acts on that copy inside the
		// temporary folder rather than on the resource under src.
		File log = new File(console.home(), "1234.log");
		FileUtils.copyFile(new File("src/test/resources/logs/1234.log"), log);
		console.run("load DREAM 1234");

		String printed = console.run("log 1234 " + log.getPath());

		assertTrue(printed, printed.startsWith("5 record(s) stored"));
		assertTrue(printed, printed.contains("| NO_AC | AC power failure"));
		assertTrue(printed, printed.contains("irrigation "));
		Datalog datalog = console.bean(Datalog.class);
		List<Observation> observations = datalog.getObservations(Collections.emptyMap());
		assertEquals(3, observations.size());
		assertEquals(12.345f, observations.get(0).getValue(), 0.0001f);
		List<SystemEvent> events = datalog.getEvents(Collections.emptyMap());
		assertEquals(1, events.size());
		List<ProgramLog> logs = datalog.getIrrigationLog(Collections.emptyMap());
		assertEquals(1, logs.size());
		// entries of 14 and 18 tokens stop before the values they lack; one of 22 has EC and pH
		List<SequenceLog> sequence = logs.get(0).getSequenceLog();
		assertEquals(3, sequence.size());
		// The first sequence entry ends where the actual end time in the log says, and only the
		// third entry, the one with EC and pH, has a nonzero EC.
		assertEquals(1700001800000L, sequence.get(0).getEndTimeActual());
		assertEquals(17, sequence.get(1).getEcActual());
		assertEquals(0, sequence.get(2).getEcActual());
		assertTrue(new File(console.home(), "exchange/archive/1234.log").isFile());
	}

	@Test
	public void logErrors() {
		console.run("load DREAM 1234");
		console.run("load OASIS 77");
		// A missing file is reported on the console as an error line rather than thrown.
		assertTrue(console.run("log 1234 nofile.log").startsWith("error: no file nofile.log"));
		// A DREAM log given to the OASIS device stores nothing, yet it prints a normal count
		// rather than an error.
		assertTrue(console.run("log 77 src/test/resources/logs/1234.log").startsWith("0 record(s) stored"));
	}
}
