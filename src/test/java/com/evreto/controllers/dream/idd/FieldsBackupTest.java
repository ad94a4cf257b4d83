/*
 * Checks that FieldsBackup, built from a loaded device, restores changed fields to their snapshot
 * values and hands back the fields it has no snapshot for.
 */
package com.evreto.controllers.dream.idd;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.impl.ConsoleRule;
import com.google.common.collect.Sets;

import org.junit.Rule;
import org.junit.Test;

public class FieldsBackupTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	@Test
	public void rollsChangedFieldsBackToTheSnapshotAndGivesTheUnknownOnes() {
		console.run("load DREAM 1234");
		Dream dream = (Dream) console.bean(DeviceRepository.class).getDevice(new ID(1234));
		DeviceObject device = dream.getImage().getObject(dream.getId());
		Program program = (Program) dream.getImage().getObject(32, 1);
		DeviceObject filter = dream.getImage().getObject(13, 1);
		// The snapshot is taken before any change, so the values asserted below are those loaded
		// with sample device 1234.
		FieldsBackup backup = new FieldsBackup(dream);

		program.setName("Cucumbers");
		device.getField(101).setValue(99L);
		filter.getField(101).setValue("Filter X");
		// A field made outside the image, with its own signature, so the backup holds no value for
		// it.
		ImageField stray = new ImageField(32, 120, 1, String.class, true, false);
		stray.setSignature("32:9.120");

		// rollback takes the changed fields and returns only those it could not restore.
		assertEquals(Sets.newHashSet(stray), backup.rollback(Sets.newHashSet(program.getField(120),
				device.getField(101), filter.getField(101), stray)));
		assertEquals("Tomatoes", program.getName());
		assertEquals(10L, device.getField(101).getLongValue());
		assertEquals("Filter 1", filter.getField(101).getValue());
	}
}
