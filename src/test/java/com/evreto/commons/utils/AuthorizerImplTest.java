package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.Role;
import com.evreto.server.core.User;
import com.evreto.server.impl.ConsoleRule;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Access rules over the sample Dream 1234: lines 4:1 and 4:2; valves 11:1, 11:2 on line 1 and 11:3,
 * 11:4 on line 2; both programs use valves of both lines; condition 27:1 has no line.
 */
public class AuthorizerImplTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	private Authorizer authorizer;
	private Dream dream;

	@Before
	public void load() {
		console.run("load DREAM 1234");
		authorizer = console.bean(Authorizer.class);
		dream = (Dream) console.bean(DeviceRepository.class).getDevice(new ID(1234));
	}

	private DeviceObject object(int container, int index) {
		return dream.getImage().getObject(container, index);
	}

	private static User user(Role role, int serial, String lines) {
		User user = new User();
		user.setRole(role);
		Map<Integer, String> restrictions = new TreeMap<>();
		restrictions.put(serial, lines);
		user.setLines(restrictions);
		return user;
	}

	@Test
	public void administratorMayConfigureSettings() {
		User admin = console.bean(Administrator.class).findAdmin();

		// A line field is a settings field, which needs the configure right.
		assertTrue(authorizer.authorizeUpdate(object(4, 2), 101, admin));
		assertFalse(authorizer.authorizeUpdate(null, 101, admin));
	}

	@Test
	public void viewerSeesButMayNotEdit() {
		// Lines restricted on another controller leave this one open.
		User viewer = user(Role.VIEWER, 4321, "1");

		assertTrue(authorizer.authorizeUsage(new ID(dream.getId(), 4, 2), viewer));
		// A program field is not a settings field, but editing already needs the edit right.
		assertFalse(authorizer.authorizeUpdate(object(32, 1), 105, viewer));
	}

	@Test
	public void userRestrictedToLineOneSeesOnlyItsObjects() {
		User operator = user(Role.OPERATOR, 1234, "1");

		assertTrue(authorizer.authorizeUsage(dream, operator));
		assertTrue(authorizer.authorizeUsage(object(4, 1), operator));
		assertFalse(authorizer.authorizeUsage(object(4, 2), operator));
		assertFalse(authorizer.authorizeUsage(object(32, 1), operator)); // one of its two lines is not permitted
		assertTrue(authorizer.authorizeUsage(object(27, 1), operator)); // no line at all
		assertFalse(authorizer.authorizeUsage(Arrays.asList(object(4, 1).getId(), object(4, 2).getId()), operator));

		assertEquals(Arrays.asList(object(11, 1), object(11, 2)),
				authorizer.getAuthorized(dream.getImage(), operator, Valve.class));

		// An operator edits a program but does not configure a line, restricted or not.
		assertTrue(authorizer.authorizeUpdate(object(32, 1), 105, operator));
		assertFalse(authorizer.authorizeUpdate(object(4, 1), 101, operator));
	}

	@Test
	public void oasisFilterSiteFlushingFieldsAreSettings() {
		console.run("load OASIS 77");
		DeviceObject site = console.bean(DeviceRepository.class).getDevice(new ID(77)).getImage().getObject(4, 0);
		User operator = user(Role.OPERATOR, 77, "");

		assertFalse(authorizer.authorizeUpdate(site, 5, operator)); // flush time
		assertTrue(authorizer.authorizeUpdate(site, 9, operator)); // state
	}
}
