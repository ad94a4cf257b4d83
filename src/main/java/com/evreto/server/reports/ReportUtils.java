/*
 * Turns a report's schedule into a Quartz cron string and into the time window a run should cover.
 * It also coarsens the requested data rate for long windows, maps fertilization options to column
 * types, and computes spreadsheet merge regions for adjacent grouped columns. report2interval
 * relies on report2Cron for every non-custom schedule. Both read the same delay setting, which
 * fires reports that many minutes after the period boundary.
 */
package com.evreto.server.reports;

import com.google.common.collect.Lists;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportException;
import com.evreto.server.core.ReportSchedule;
import com.evreto.server.reports.model.Column;
import com.evreto.server.reports.model.ReportColumnType;

import java.util.List;
import java.util.TimeZone;

import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.quartz.CronExpression;

public class ReportUtils {
    public static String report2Cron(Report report) {
        // Delay is in minutes and becomes the minutes field of every non-custom expression. It
        // defaults to 0 when the property is unset.
        int delay = Environment.getInteger("com.evreto.server.reports.delay", 0);
        ReportSchedule schedule = report.getSchedule();
        int ws = schedule.getWeekStart();
        switch (schedule.getRate()) {
            case Hourly:
                return String.format("0 %d 0/1 ? * * *", delay);
            case Daily:
                return String.format("0 %d 0 * * ? *", delay);
            case Weekly:
                // Maps week start 0..6 to Quartz days 1..7, for example 0 -> 1 and 3 -> 4. Any
                // value of 7 or more wraps to 1.
                return String.format("0 %d 0 ? * %d *", delay, ws >= 7 ? 1 : ws+1);   // 1 - Sunday
            case Monthly:
                return String.format("0 %d 0 1 * ?", delay);
            case Yearly:
                return String.format("0 %d 0 1 1 ? *", delay);
            case Custom:
                // The start time is a millisecond offset from midnight, split into second, minute
                // and hour fields. For example, 23,400,000 ms is 23,400 s, which gives "0 30 6 * *
                // ? *", daily at 06:30:00. The delay is not applied here.
                long seconds = new Duration(schedule.getStartTime()).getMillis()/1000;
                return String.format("%d %d %d * * ? *", seconds % 60,
                        seconds/60 % 60, seconds / 3600);
            default:
                return "";
        }
    }

    /**
     * Custom schedules end the window at today's fire time in tz and reach back by the coverage.
     * For example, start 06:00 with 24 h coverage gives yesterday 06:00 to today 06:00. Other
     * rates return the last completed cron period.
     */
    public static Interval report2interval(Report report, TimeZone tz) throws ReportException {
        ReportSchedule schedule = report.getSchedule();

        if (schedule.isCustom()) {
            // Always uses today's date in tz, even when the fire time has not yet been reached, so
            // the window can end after now.
            DateTime midnight = new DateTime(DateTimeZone.forTimeZone(tz)).withTimeAtStartOfDay();
            DateTime fireTime = midnight.plusMillis(schedule.getStartTime());
            DateTime from = fireTime.minusMillis(schedule.getCoverage());
            return new Interval(from, fireTime);
        } else {
            try {
                String expression = report2Cron(report);
                CronExpression cron = new CronExpression(expression);
                // Set before any fire times are computed, so day and hour boundaries are taken in
                // the report's zone.
                cron.setTimeZone(tz);
                DateTime now = DateTime.now();
                DateTime lastTime = now, currTime = now, nextTime = new DateTime(cron.getNextValidTimeAfter(now.toDate()));
                // Steps back one minute at a time until the next fire after currTime falls
                // strictly before now, which finds the latest fire time already passed. For
                // example, hourly with delay 5 and now 10:20:30 stops with lastTime 10:05. A fire
                // exactly at now does not count as passed.
                do {
                    currTime = currTime.minusMinutes(1);
                    lastTime = new DateTime(cron.getNextValidTimeAfter(currTime.toDate()));
                } while (!lastTime.isBefore(now));
                // Repeats the search from just before that fire time to find the fire before it,
                // here 09:05. The pair brackets the last full period.
                now = lastTime.minusMinutes(1);
                currTime = now;
                nextTime = lastTime;
                do {
                    currTime = currTime.minusMinutes(1);
                    lastTime = new DateTime(cron.getNextValidTimeAfter(currTime.toDate()));
                } while (!lastTime.isBefore(now));

                // Subtracting the delay from both ends moves the window back onto period
                // boundaries. In the example, 09:05-10:05 becomes 09:00-10:00.
                int delay = Environment.getInteger("com.evreto.server.reports.delay", 0);
                return new Interval(lastTime.minusMinutes(delay), nextTime.minusMinutes(delay));
            } catch (Exception e) {
                throw new ReportException(e);
            }
        }
    }

    /**
     * Rewrites the rate in the report's params in place when the interval is long, measured in
     * whole standard days. Hourly above 730 days becomes Monthly, above 365 Weekly, and above 31
     * Daily; for example, 90 days turns Hourly into Daily. Daily and Weekly use only the first two
     * thresholds, so Weekly stays Weekly below 731 days.
     */
    public static void sanitizeRate(Report report, Interval interval) {
        try {
            OptionsBag params = report.getParams();
            // A missing rate defaults to Custom, which falls to the default branch and changes
            // nothing. An unknown name throws from valueOf, and the catch below then leaves params
            // untouched.
            Rate rate = Rate.valueOf(params.getString(OptionsBag.Key.rate, Rate.Custom.name()));

            switch (rate) {
                case Hourly:
                    if (interval.toDuration().getStandardDays() > 2*365)
                        params.setString(OptionsBag.Key.rate, Rate.Monthly.name());
                    else if (interval.toDuration().getStandardDays() > 1*365)
                        params.setString(OptionsBag.Key.rate, Rate.Weekly.name());
                    else if (interval.toDuration().getStandardDays() > 31)
                        params.setString(OptionsBag.Key.rate, Rate.Daily.name());
                    break;

                case Daily:
                case Weekly:
                    if (interval.toDuration().getStandardDays() > 2*365)
                        params.setString(OptionsBag.Key.rate, Rate.Monthly.name());
                    else if (interval.toDuration().getStandardDays() > 1*365)
                        params.setString(OptionsBag.Key.rate, Rate.Weekly.name());
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Three flags choose one of eight column types. A time-based mode selects the _T variants; for
     * example, central, time-based and planned gives CENTRAL_F_PLAN_T.
     */
    public static ReportColumnType getFertType(boolean central, FertDosageMode mode, boolean planned) {
        if (mode.isTimeBased())
            if (central)
                return planned ? ReportColumnType.CENTRAL_F_PLAN_T : ReportColumnType.CENTRAL_F_ACT_T;
            else
                return planned ? ReportColumnType.LOCAL_F_PLAN_T : ReportColumnType.LOCAL_F_ACT_T;
        else
            if (central)
                return planned ? ReportColumnType.CENTRAL_F_PLAN : ReportColumnType.CENTRAL_F_ACT;
            else
                return planned ? ReportColumnType.LOCAL_F_PLAN : ReportColumnType.LOCAL_F_ACT;
    }

    // Group columns-groups
    public static List<CellRangeAddress> findGroupRegions(List<Column> columns, List<ReportColumnType> types, int firstRow, int lastRow) {
        // Emits one region per maximal run of adjacent columns whose type is in types, each
        // spanning firstRow..lastRow. For example, column types X,A,A,X,A with A listed give
        // regions over columns 1-2 and 4-4.
        List<CellRangeAddress> list = Lists.newArrayList();
        // -1 means no run is open.
        int firstCol = -1;
        for (int idx = 0; idx < columns.size(); idx++) {
            Column c = columns.get(idx);
            boolean contains = types.contains(c.getType());
            if (contains && firstCol == -1) {
                firstCol = idx;
            } else
            if (!contains && firstCol != -1) {
                list.add(new CellRangeAddress(firstRow, lastRow, firstCol, idx-1));
                firstCol = -1;
            }
        }
        // Closes a run that reaches the last column, which the loop never closes itself.
        if (firstCol != -1)
            list.add(new CellRangeAddress(firstRow, lastRow, firstCol, columns.size()-1));
        return list;
    }

    // Injector columns-groups: a new region starts whenever the column index increases
    public static List<CellRangeAddress> findInjectorRegions(List<Column> columns, List<ReportColumnType> types, int firstRow, int lastRow) {
        // Within a run of matching columns, an index equal to or lower than the current one
        // extends the current region. For example, matching columns with indices 1,1,2,2 at
        // positions 0-3 give regions 0-1 and 2-3.
        List<CellRangeAddress> list = Lists.newArrayList();
        // Starts at -1 so the first matching column with index 0 or more opens a region.
        int injIdx = -1;
        int injStart = -1;
        for (int idx = 0; idx < columns.size(); idx++) {
            Column c = columns.get(idx);
            if (types.contains(c.getType())) {
                if (injIdx < c.getIndex()) {
                    if (injStart > -1)
                        list.add(new CellRangeAddress(firstRow, lastRow, injStart, idx - 1));
                    injStart = idx;
                    injIdx = c.getIndex();
                }
            } else {
                // A non-matching column closes any open region and resets both trackers, so the
                // next match always opens a new one.
                if (injStart > -1)
                    list.add(new CellRangeAddress(firstRow, lastRow, injStart, idx - 1));
                injStart = -1;
                injIdx = -1;
            }
        }
        if (injStart > -1)
            list.add(new CellRangeAddress(firstRow, lastRow, injStart, columns.size()-1));
        return list;
    }
}
