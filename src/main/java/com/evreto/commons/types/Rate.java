/*
 * Reporting rates, each with a fixed step length and a configurable maximum request span, both in
 * milliseconds.
 */
package com.evreto.commons.types;

import com.evreto.commons.utils.Environment;

public enum Rate {

	None,
	Hourly,
	Daily,
	Weekly,
	Monthly,
	Yearly,
	Custom;

	/**
	 * Months are fixed at 30 days and years at 372; None and Custom give 0.
	 */
	public long getStep() {
		switch (this) {
			case Hourly:
				return 60 * 60 * 1000L;
			case Daily:
				return 24 * 60 * 60 * 1000L;
			case Weekly:
				return 7 * 24 * 60 * 60 * 1000L;
			case Monthly:
				return 30 * 24 * 60 * 60 * 1000L;
			case Yearly:
				return 372 * 24 * 60 * 60 * 1000L;
			default:
				return 0;
		}
	}

	/**
	 * Multiplies one day in milliseconds by a day count read from Environment. For example, Daily
	 * with the default of 31 gives 2,678,400,000, and Custom gives 0.
	 */
	public long getRestLimit() {
		switch (this) {
			case Hourly:
				return 24 * 60 * 60 * 1000L * Environment.getLong("com.evreto.server.web.rest.rateHourlyRangeLimit", 7L);
			case Daily:
				return 24 * 60 * 60 * 1000L * Environment.getLong("com.evreto.server.web.rest.rateDailyRangeLimit", 31L);
			case Weekly:
				return 24 * 60 * 60 * 1000L * Environment.getLong("com.evreto.server.web.rest.rateWeeklyRangeLimit", 184L);
			case Monthly:
				return 24 * 60 * 60 * 1000L * Environment.getLong("com.evreto.server.web.rest.rateMonthlyRangeLimit", 366L);
			case Yearly:
				return 24 * 60 * 60 * 1000L * Environment.getLong("com.evreto.server.web.rest.rateYearlyRangeLimit", 731L);
			case None:
				return 24 * 60 * 60 * 1000L * Environment.getLong("com.evreto.server.web.rest.rateNoneRangeLimit", 92L);
			default:
				return 0;
		}
	}
}
