/*
 * Exercises the ReportUtils schedule and layout helpers on Report objects that carry only a
 * schedule or a rate parameter. The tests cover the cron string for each rate, the interval a
 * report covers ending at its latest firing, the coarsening of the rate for long intervals, and
 * the spreadsheet merge regions found over runs of column types. Expected intervals are recomputed
 * with Joda-Time in a fixed zone, so the results do not depend on the machine's own zone.
 */
package com.evreto.server.reports;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportSchedule;
import com.evreto.server.reports.model.Column;
import com.evreto.server.reports.model.ReportColumnType;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Schedule arithmetic of reports. The delay setting is 0 here (unset, or 0 in home/conf).
 */
public class ReportUtilsTest {

	/**
	 * Only the schedule is set; all other report settings stay at their Report defaults.
	 */
	private static Report report(ReportSchedule schedule) {
		Report report = new Report();
		report.setSchedule(schedule);
		return report;
	}

	private static String cron(ReportSchedule schedule) {
		return ReportUtils.report2Cron(report(schedule));
	}

	@Test
	public void cronExpressionPerRate() {
		// second minute hour day-of-month month day-of-week year
		assertEquals("0 0 0/1 ? * * *", cron(ReportSchedule.periodic(Rate.Hourly)));
		// Daily fires at midnight on every day, and day-of-week is '?' because Quartz requires one
		// of the two day fields to be left unspecified.
		assertEquals("0 0 0 * * ? *", cron(ReportSchedule.periodic(Rate.Daily)));
		// week start 1 (Monday) is Quartz day 2; 7 and above wrap to Sunday (1)
		assertEquals("0 0 0 ? * 2 *", cron(ReportSchedule.periodic(Rate.Weekly, 1)));
		assertEquals("0 0 0 ? * 1 *", cron(ReportSchedule.periodic(Rate.Weekly, 7)));
		// Monthly fires at midnight on day 1 and, unlike the other rates, has no year field.
		assertEquals("0 0 0 1 * ?", cron(ReportSchedule.periodic(Rate.Monthly)));
		assertEquals("0 0 0 1 1 ? *", cron(ReportSchedule.periodic(Rate.Yearly)));
		// 13:45:07 after midnight
		Duration start = Duration.standardHours(13).plus(Duration.standardMinutes(45)).plus(Duration.standardSeconds(7));
		// The custom start becomes the seconds, minutes and hours fields, and the one-hour length
		// does not appear in the expression.
		assertEquals("7 45 13 * * ? *", cron(ReportSchedule.custom(start, Duration.standardHours(1))));
		// With no schedule, the expression is empty.
		assertEquals("", cron(ReportSchedule.none()));
	}

	@Test
	public void periodicIntervalSpansTheLastTwoFirings() throws Exception {
		// A zone far from any build machine's, so the zone must be honoured.
		DateTimeZone zone = DateTimeZone.forID("Pacific/Kiritimati");
		Interval interval = ReportUtils.report2interval(report(ReportSchedule.periodic(Rate.Weekly, 1)),
				zone.toTimeZone());

		DateTime now = DateTime.now(zone);
		// Monday of the current ISO week at midnight is never after now, so the step back only
		// happens when now is exactly that instant, in which case the latest firing is the
		// previous Monday.
		DateTime lastMonday = now.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
		if (!lastMonday.isBefore(now))
			lastMonday = lastMonday.minusWeeks(1);
		// The interval spans one week, from the firing before the latest one up to the latest.
		assertEquals(lastMonday.minusWeeks(1).getMillis(), interval.getStartMillis());
		assertEquals(lastMonday.getMillis(), interval.getEndMillis());
	}

	@Test
	public void customIntervalEndsAtTodaysFireTime() throws Exception {
		DateTimeZone zone = DateTimeZone.forID("Pacific/Kiritimati");
		// Fires at 06:30 (390 minutes after midnight) and looks 30 hours back.
		ReportSchedule schedule = ReportSchedule.custom(Duration.standardMinutes(6 * 60 + 30), Duration.standardHours(30));
		Interval interval = ReportUtils.report2interval(report(schedule), zone.toTimeZone());

		// The end is today's 06:30 in the zone whether or not that time has passed yet, and the
		// start is 30 hours earlier, which is yesterday at 00:30.
		DateTime fire = LocalDate.now(zone).toDateTimeAtStartOfDay(zone).plusMinutes(6 * 60 + 30);
		assertEquals(fire.getMillis(), interval.getEndMillis());
		assertEquals(fire.minusHours(30).getMillis(), interval.getStartMillis());
	}

	/**
	 * Sets the rate parameter by name, runs sanitizeRate over a UTC interval of the given number
	 * of days starting at midnight, and returns the rate name left in the parameters.
	 */
	private static String sanitized(Rate rate, int days) {
		Report report = new Report();
		report.getParams().setString(OptionsBag.Key.rate, rate.name());
		DateTime from = new DateTime(2020, 1, 1, 0, 0, DateTimeZone.UTC);
		ReportUtils.sanitizeRate(report, new Interval(from, from.plusDays(days)));
		return report.getParams().getString(OptionsBag.Key.rate, null);
	}

	@Test
	public void sanitizeRateCoarsensLongIntervals() {
		// Hourly stays Hourly up to 31 days, becomes Daily at 32, Weekly at 366 and Monthly at
		// 731; Daily stays Daily up to 365 days and becomes Weekly at 366.
		assertEquals("Hourly", sanitized(Rate.Hourly, 31));
		assertEquals("Daily", sanitized(Rate.Hourly, 32));
		assertEquals("Weekly", sanitized(Rate.Hourly, 366));
		assertEquals("Monthly", sanitized(Rate.Hourly, 731));
		assertEquals("Daily", sanitized(Rate.Daily, 365));
		assertEquals("Weekly", sanitized(Rate.Daily, 366));
		assertEquals("Monthly", sanitized(Rate.Weekly, 731));
		// Monthly is kept even for 2000 days, the coarsest rate these cases reach.
		assertEquals("Monthly", sanitized(Rate.Monthly, 2000));
	}

	private static List<Column> columns(Column... columns) {
		return Arrays.asList(columns);
	}

	/**
	 * Renders each region as its first-last row and first-last column, so a whole list can be
	 * compared as one string.
	 */
	private static String regions(List<CellRangeAddress> list) {
		return list.stream().map(r -> String.format("r%d-%d c%d-%d", r.getFirstRow(), r.getLastRow(),
				r.getFirstColumn(), r.getLastColumn())).collect(Collectors.joining(", "));
	}

	@Test
	public void groupRegionsAreRunsOfTheGivenTypes() {
		List<Column> cols = columns(new Column(ReportColumnType.VALVE), new Column(ReportColumnType.WATER),
				new Column(ReportColumnType.WATER_TIME), new Column(ReportColumnType.LOCAL_F, 1),
				new Column(ReportColumnType.WATER_TIME));
		List<ReportColumnType> types = Arrays.asList(ReportColumnType.WATER, ReportColumnType.WATER_TIME);
		// Columns 1 and 2 (WATER, WATER_TIME) form one run, LOCAL_F at column 3 breaks it, and
		// column 4 starts a second run of one column; rows 2-3 are the row range passed in.
		assertEquals("r2-3 c1-2, r2-3 c4-4", regions(ReportUtils.findGroupRegions(cols, types, 2, 3)));
	}

	@Test
	public void injectorRegionsSplitWhereTheIndexRises() {
		List<Column> cols = columns(new Column(ReportColumnType.DATE),
				new Column(ReportColumnType.LOCAL_F_PLAN, 1), new Column(ReportColumnType.LOCAL_F_ACT, 1),
				new Column(ReportColumnType.LOCAL_F_PLAN, 2), new Column(ReportColumnType.LOCAL_F_ACT, 2),
				new Column(ReportColumnType.WATER),
				new Column(ReportColumnType.LOCAL_F_PLAN, 1));
		List<ReportColumnType> types = Arrays.asList(ReportColumnType.LOCAL_F_PLAN, ReportColumnType.LOCAL_F_ACT);
		// The injector 1 plan and act columns at 1-2 form one region, and injector 2 at 3-4 starts
		// a new one because the index rises. The lone plan column at 6 becomes a third region
		// because WATER at 5 breaks the run.
		assertEquals("r0-1 c1-2, r0-1 c3-4, r0-1 c6-6", regions(ReportUtils.findInjectorRegions(cols, types, 0, 1)));
	}
}
