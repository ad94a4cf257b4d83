/*
 * Tests parsing of comma-separated controller identity text into DeviceSignature, and the two text
 * forms of DeviceCommand. Fields are trimmed, the family is upper-cased, and bad input raises
 * IllegalArgumentException. A command prints as its number and parameters, and its display form
 * adds a name that depends on the device's family.
 */
package com.evreto.commons.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The text forms of DeviceSignature and DeviceCommand.
 */
public class DeviceTextFormsTest {

	@Test
	public void readsTheIdentityTextAControllerReports() {
		// Four fields give a polling signature, and a fifth field "1" turns it into push.
		assertEquals("DREAM #1234 (v3.14), polling", new DeviceSignature(" dream , 1234 , 3 , 14 ").toString());
		assertEquals("SAPIR #77 (v2.5), push", new DeviceSignature("SAPIR,77,2,5,1").toString());
	}

	@Test
	public void takesTheOwnerFromTheFifthField() {
		// Here the fifth field "acme" is read as the owner rather than a mode, and the signature
		// stays polling.
		DeviceSignature five = new DeviceSignature("OASIS,5,1,0,acme");
		assertEquals("acme", five.getOwner());
		assertEquals(true, five.isPolling());

		DeviceSignature six = new DeviceSignature("AGROTAL,9,1,2, acme ,1");
		assertEquals("acme", six.getOwner());
		assertEquals("AGROTAL #9 (v1.2), push", six.toString());
	}

	@Test
	public void rejectsMalformedOrInvalidIdentities() {
		// The rejected inputs are blank text, too few fields, an unknown family, serial 0, a
		// non-numeric serial and a sixth field "push" where "1" is accepted.
		for (String sign : new String[] { " ", "DREAM,1234,3", "TOASTER,1,2,3", "DREAM,0,3,14", "DREAM,x,3,14",
				"AGROTAL,9,1,2,acme,push" }) {
			try {
				new DeviceSignature(sign);
				fail(sign);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void writesACommandAsItsIdAndParameters() {
		DeviceCommand command = new DeviceCommand(new ID(1234), 9);
		assertEquals("9", command.toString());

		command.appendParam(3);
		// The null parameter is written as 0, as the next assertion shows.
		command.appendParam(null);
		assertEquals("9,3,0", command.toString());
		assertEquals("commandOutputOpen (9,3,0)", command.toDisplay());
	}

	@Test
	public void namesTheCommandByTheFamilyTable() {
		assertEquals("commandRfTest (18)", new DeviceCommand(new ID(DeviceType.SAPIR, 7), 18).toDisplay());
		assertEquals("commandEnable (7)", new DeviceCommand(new ID(DeviceType.OASIS, 5), 7).toDisplay());
		assertEquals("commandRemoveGroup (100)", new DeviceCommand(new ID(DeviceType.AGROTAL, 9), 100).toDisplay());
		// Number 7 names a command for OASIS but shows as invalid for ID(1234), and a null ID also
		// yields the invalid text.
		assertEquals("invalid command (7)", new DeviceCommand(new ID(1234), 7).toDisplay());
		assertEquals("invalid command (1)", new DeviceCommand(null, 1).toDisplay());
	}
}
