/*
 * Holds a report's recurrence settings: a rate, a custom start time and coverage, a week start, a
 * time zone ID, last and next run times, and a delivery type with options. The static factories
 * build preset schedules, and duplicate copies every field into a new instance. The setters for
 * rate, delivery type and delivery options turn null into a default, and the time zone setters
 * ignore null, so the getters for these four fields never return null. The zone is stored as an ID
 * string and resolved again on each getTimeZone call.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeliveryType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;

import java.io.Serializable;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.Duration;

public class ReportSchedule implements Serializable
{
	/**
	 * Rate.None means unscheduled, and isScheduled tests against it.
	 */
	private Rate rate = Rate.None;
	private int startTime;
	private int coverage;
	private int weekStart = 1;
	/**
	 * The JVM's default zone is captured when the instance is constructed, not when the schedule
	 * is read.
	 */
	private String timeZoneID = TimeZone.getDefault().getID();
	/**
	 * Stored and copied exactly as given, since this class never computes run times itself.
	 */
	private long lastRun;
	private long nextRun;

	private DeliveryType deliveryType = DeliveryType.NONE;
	private OptionsBag deliveryOptions = new OptionsBag();

	public static ReportSchedule none()
	{
		return new ReportSchedule();
	}

	public static ReportSchedule periodic(Rate rate)
	{
		ReportSchedule schedule = new ReportSchedule();
		schedule.setRate(rate);

		return schedule;
	}

	public static ReportSchedule periodic(Rate rate, int weekStart)
	{
		ReportSchedule schedule = new ReportSchedule();
		schedule.setRate(rate);
		schedule.setWeekStart(weekStart);

		return schedule;
	}

	/**
	 * The casts keep only the low 32 bits, so a duration over Integer.MAX_VALUE milliseconds
	 * (about 24.8 days) wraps to a different int.
	 */
	public static ReportSchedule custom(Duration startTime, Duration duration)
	{
		ReportSchedule schedule = new ReportSchedule();
		schedule.setRate(Rate.Custom);
		schedule.setStartTime((int) startTime.getMillis());
		schedule.setCoverage((int) duration.getMillis());

		return schedule;
	}

	/**
	 * The time zone passes through getTimeZone and setTimeZone, so an ID that TimeZone does not
	 * recognise arrives in the copy as "GMT". Delivery options are put entry by entry into the
	 * copy's own bag, so adding to or removing from one bag leaves the other unchanged.
	 */
	public static ReportSchedule duplicate(ReportSchedule src)
	{
		ReportSchedule schedule = new ReportSchedule();

		schedule.setRate(src.getRate());
		schedule.setStartTime(src.getStartTime());
		schedule.setCoverage(src.getCoverage());
		schedule.setWeekStart(src.getWeekStart());
		schedule.setTimeZone(src.getTimeZone());
		schedule.setLastRun(src.getLastRun());
		schedule.setNextRun(src.getNextRun());
		schedule.setDeliveryType(src.getDeliveryType());
		for (Map.Entry<String, String> e : src.getDeliveryOptions().entrySet())
			schedule.getDeliveryOptions().put(e.getKey(), e.getValue());

		return schedule;
	}

	/**
	 * Returns the same instance for chaining, and a null zone leaves the current ID in place.
	 */
	public ReportSchedule inTimeZone(TimeZone timezone)
	{
		setTimeZone(timezone);
		return this;
	}

	public boolean isScheduled()
	{
		return rate != Rate.None;
	}

	public boolean isCustom()
	{
		return rate == Rate.Custom;
	}

	public Rate getRate()
	{
		return rate;
	}

	public void setRate(Rate rate)
	{
		// Mapping null to Rate.None keeps isScheduled and isCustom from ever comparing against
		// null.
		this.rate = rate != null ? rate : Rate.None;
	}

	public DeliveryType getDeliveryType()
	{
		return deliveryType;
	}

	public void setDeliveryType(DeliveryType deliveryType)
	{
		this.deliveryType = deliveryType != null ? deliveryType : DeliveryType.NONE;
	}

	public OptionsBag getDeliveryOptions()
	{
		return deliveryOptions;
	}

	public void setDeliveryOptions(OptionsBag deliveryOptions)
	{
		// A null argument installs a new empty bag, so callers can always put into
		// getDeliveryOptions().
		this.deliveryOptions = deliveryOptions != null ? deliveryOptions : new OptionsBag();
	}

	/**
	 * Defaults to 1 when setWeekStart is never called.
	 */
	public int getWeekStart()
	{
		return weekStart;
	}

	/**
	 * The value is stored without range checking.
	 */
	public void setWeekStart(int shabbat)
	{
		this.weekStart = shabbat;
	}

	public long getLastRun()
	{
		return lastRun;
	}

	public void setLastRun(long lastRun)
	{
		this.lastRun = lastRun;
	}

	public long getNextRun()
	{
		return nextRun;
	}

	public void setNextRun(long nextRun)
	{
		this.nextRun = nextRun;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}
	public int getCoverage()
	{
		return coverage;
	}

	public void setCoverage(int coverage)
	{
		this.coverage = coverage;
	}

	public String getTimeZoneID()
	{
		return timeZoneID;
	}

	public void setTimeZoneID(String timeZoneID)
	{
		// A null argument keeps the previous ID, and any non-null string is stored without
		// checking that it names a known zone.
		if (timeZoneID != null)
			this.timeZoneID = timeZoneID;
	}

	public TimeZone getTimeZone()
	{
		// TimeZone.getTimeZone returns the GMT zone for an unrecognised ID instead of failing.
		return TimeZone.getTimeZone(timeZoneID);
	}

	public void setTimeZone(TimeZone timezone)
	{
		if (timezone != null)
			this.timeZoneID = timezone.getID();
	}
}
