/*
 * Checks that a DAVIS site has type DAVIS and is not equal to a PESSL site with the same ID and
 * the name Davis.
 */
package com.evreto.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;

import org.junit.Test;

public class ObjectSiteTest {

	@Test
	public void aDavisSiteIsNotThePesslStationOfTheSameName() {
		ObjectSite davis = ObjectSite.makeDAVIS(new ID(1234));

		assertEquals(SiteType.DAVIS, davis.getType());
		assertNotEquals(ObjectSite.makePESSL(new ID(1234), "Davis"), davis);
	}
}
