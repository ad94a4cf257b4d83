/*
 * Tests the web Decorator's HTML, colour and icon output and its schedule wording against the
 * sample DREAM 1234 loaded through ConsoleRule. It also tests the name and permission bindings
 * that UserEntry and ProjectEntry build. The @Before step loads DREAM 1234 and OASIS 77, gives the
 * decorator the server's SystemLocalizer, and builds an operator user. Tests then change program
 * fields on the loaded image and read back the decorator's text.
 */
package com.evreto.server.web.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.SystemLocalizer;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.server.core.AccessType;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.Project;
import com.evreto.server.core.Role;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.impl.ConsoleRule;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Decorator over the sample Dream 1234 and the message bundle; UserEntry and ProjectEntry bindings.
 */
public class WebModelsTest {

	@Rule
	public ConsoleRule console = new ConsoleRule();

	/**
	 * The decorator is created directly and only gets its localizer in load, which runs before
	 * each test.
	 */
	private final Decorator decorator = new Decorator();
	private final Locale en = Locale.ENGLISH;
	private Dream dream;
	private Target demoFarm;
	private Target oasis;
	private User grower;

	@Before
	public void load() {
		console.run("load DREAM 1234");
		console.run("load OASIS 77");
		decorator.setI18n(console.bean(SystemLocalizer.class));
		dream = (Dream) console.bean(DeviceRepository.class).getDevice(new ID(1234));
		demoFarm = console.bean(Administrator.class).findTargetBySerial(1234);
		// The DREAM target takes the device's name, so listings show 'Demo Farm', while the OASIS
		// target has no name and is listed by its type.
		demoFarm.setName(dream.getName());
		oasis = console.bean(Administrator.class).findTargetBySerial(77); // no name
		grower = new User();
		grower.setId("u7");
		grower.setUsername("Grower");
		grower.setRole(Role.OPERATOR);
		grower.setAccessType(AccessType.WEB);
		grower.setLines(1234, "1");
	}

	private Program program(int index) {
		// Programs are read from the live device image, so setters called in a test change what
		// the decorator sees for the rest of that test.
		return (Program) dream.getImage().getObject(32, index);
	}

	@Test
	public void statesBecomeColoursIconsAndHtml() {
		assertEquals("<span class='strong text-blue'>Irrigating</span>", decorator.state2html(SimpleState.IRRIGATING, en));
		assertEquals("<i class='fa fa-tint'></i> <span class='strong text-danger'>Communication error</span>",
				decorator.state2html(SimpleState.COMM_ERROR, "tint", en));
		assertEquals("<span class='badge bg-primary'>OK</span>", decorator.state2badge(SimpleState.OK, en));
		// The first matching pattern wins.
		assertEquals("muted", decorator.state2color("FINISHED"));
		assertEquals("orange", decorator.state2color("LOOPING"));
		assertEquals("magenta", decorator.state2color("SCHEDULED_TODAY"));
		assertEquals("info", decorator.state2color("READY_CONDITION"));
		assertEquals("idle", decorator.state2color("SOMETHING_ELSE"));
		assertEquals("fa-rss text-muted", decorator.state2rtuImage("NOT_CONNECTED"));
		// The freshly loaded DREAM target gets the off icon.
		assertEquals("dream-off.png", decorator.state2icon(demoFarm));
		assertEquals("fa-spin", decorator.getSpinning(SimpleState.IRRIGATING_WITH_ALARMS));
		assertEquals("", decorator.getSpinning(SimpleState.IDLE));
	}

	@Test
	public void programStateShowsTheTimeLeftBetweenCycles() {
		Program tomatoes = program(1);
		assertEquals("<span class='badge bg-muted'>Not ready</span>", decorator.state2badge(tomatoes, en));

		tomatoes.setState(ProgramState.BETWEEN_CYCLES);
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; the badge uses the
		// warning colour, while the inline HTML uses orange.
		tomatoes.setLeftBetweenCycles(3725); // seconds
		assertEquals("<span class='badge bg-warning'>Between cycles 01:02:05</span>", decorator.state2badge(tomatoes, en));
		assertEquals("<span class='strong text-orange'>Between cycles 01:02:05</span>", decorator.state2html(tomatoes, en));
	}

	@Test
	public void cyclicScheduleTellsStartCycleAndNextRun() {
		Program orchard = program(2);
		// Program 1 runs every day at 06:00, and program 2 runs every second day at 18:00.
		assertEquals("Starts at 06:00:00 , Every day, next run today", decorator.humanizeSchedule(dream, program(1), en));
		assertEquals("Starts at 18:00:00 , Every 2nd day, next run today", decorator.humanizeSchedule(dream, orchard, en));

		orchard.setDaysCycle(4);
		// With one day left in a four-day cycle, the next run is tomorrow; ordinals take English
		// suffixes (2nd, 3rd, 4th).
		orchard.setLeftCycleDays(1);
		assertEquals("Starts at 18:00:00 , Every 4th day, next run tomorrow", decorator.humanizeSchedule(dream, orchard, en));

		// A zero start time with a start condition set switches the text to 'Starts by condition',
		// and five days left reads as 'in 5 days'.
		orchard.setStartTime(0);
		orchard.setStartCondition(1);
		orchard.setDaysCycle(3);
		orchard.setLeftCycleDays(5);
		assertEquals("Starts by condition , Every 3rd day, next run in 5 days", decorator.humanizeSchedule(dream, orchard, en));
	}

	@Test
	public void runListScheduleMarksTheCurrentDay() {
		Program orchard = program(2); // run list W - W - W - W
		orchard.setStartTime(0);
		// A zero start time and a zero day cycle make the schedule show the run list, and its
		// fourth entry is changed to fertigation below.
		orchard.setDaysCycle(0);
		orchard.setRunListAction(ScheduleAction.FERTIGATION, 4);
		assertTrue(dream.setRlistCurrentDay(3)); // 1-based: the third day, index 2

		String w = "<span class='text-info'> W </span>";
		String none = "<span class='text-muted'> - </span>";
		// The current day is wrapped in bold brackets; W days are shown as info, F as primary and
		// empty days as muted, all inside a left-to-right span.
		assertEquals("Manual start , <span dir='ltr'>" + w + none + "<b><span class='text-info'>[W]</span></b>" + none
				+ "<span class='text-primary'> F </span>" + none + w + "</span>",
				decorator.humanizeSchedule(dream, orchard, en));
	}

	@Test
	public void userEntryListsTargetNamesAndDreamPermissions() {
		UserEntry entry = new UserEntry();
		// With no targets, the CSV is a fixed message.
		assertEquals("No access to targets", entry.getTargetsCsv());

		entry.addTarget(demoFarm, grower);
		entry.addTarget(oasis, grower);
		// A null target is skipped, so only two targets remain.
		entry.addTarget(null, grower);
		entry.addProject(newProject("Northern vineyards and orchards"));

		// Targets are joined with <br> as 'serial - name', and the unnamed OASIS target shows its
		// type in place of a name.
		assertEquals("1234 - Demo Farm<br>77 - OASIS", entry.getTargetsCsv());
		// Target binding ids take the form type:serial.
		assertEquals("DREAM:1234", entry.getTargets().get(0).getId());
		// Only the Dream target carries restriction expressions.
		assertEquals(1, entry.getLines().size());
		assertEquals(1, entry.getCentralFertSites().size());
		assertEquals(1, entry.getCentralFilterSites().size());
		assertEquals(1, entry.getWaterSources().size());
		assertEquals(1, entry.getFreeWaterMeters().size());
		// A long project name is shortened at a word and ends in '...'.
		assertEquals("Northern vineyards and...", entry.getProjects().get(0).getName());
	}

	@Test
	public void projectEntryLabelsUsersAndTargets() {
		ProjectEntry entry = new ProjectEntry(newProject("Demo"));
		entry.addUser(grower, false);
		// A null user is ignored, which leaves a single binding.
		entry.addUser(null, true);
		// The null in the list is dropped, and the two remaining bindings keep the order they were
		// given in.
		entry.addTargets(Arrays.asList(demoFarm, null, oasis));

		Binding user = entry.getUsers().iterator().next();
		assertEquals(1, entry.getUsers().size());
		// The user label lowercases the username and adds the role and access type in brackets.
		assertEquals("grower (operator, web)", user.getName());
		assertEquals("u7", user.getId());
		// The flag given to addUser decides isBound, and the grower was added with false, while
		// the targets added through addTargets come out bound.
		assertFalse(user.isBound());
		assertEquals(2, entry.getTargets().size());
		Iterator<Binding> targets = entry.getTargets().iterator();
		assertEquals("1234 - Demo Farm", targets.next().getName());
		Binding second = targets.next();
		assertEquals("77 - OASIS", second.getName());
		assertTrue(second.isBound());
	}

	private static Project newProject(String name) {
		Project project = new Project();
		project.setName(name);
		project.setTargetType(DeviceType.DREAM);
		return project;
	}
}
