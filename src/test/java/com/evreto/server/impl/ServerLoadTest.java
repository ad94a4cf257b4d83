package com.evreto.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;

import org.junit.Rule;
import org.junit.Test;

public class ServerLoadTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	@Test
	public void loadsEachFamily() {
		assertTrue(console.run("load DREAM 1234"), console.run("load DREAM 1234").startsWith("Demo Farm DREAM #1234: "));
		Dream dream = (Dream) console.bean(DeviceRepository.class).getDevice(new ID(1234));
		assertEquals("Tomatoes", ((Program) dream.getImage().getObject(32, 1)).getName());
	}
}
