/*
 * Checks that ImageField equality follows signature and value when every other constructor
 * argument is the same.
 */
package com.evreto.commons.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ImageFieldTest {

	@Test
	public void fieldsBuiltApartAreEqualWhenSignatureAndValuesAre() {
		// The signature is assembled at run time, so it is a different String object from the
		// literal it is compared with.
		ImageField field = field(new StringBuilder("32:1.").append(120).toString(), "Tomatoes");

		assertEquals(field("32:1.120", "Tomatoes"), field);
		assertNotEquals(field("32:2.120", "Tomatoes"), field);
		assertNotEquals(field("32:1.120", "Cucumbers"), field);
	}

	private static ImageField field(String signature, String value) {
		// Every helper field gets these same constructor arguments, so only signature and value
		// can differ.
		ImageField field = new ImageField(32, 120, 1, String.class, true, false);
		field.setSignature(signature);
		field.setValue(value);
		return field;
	}
}
