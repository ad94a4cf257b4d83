/*
 * Kinds of report rows: data, totals at several levels, seasonal totals and errors.
 */
package com.evreto.server.reports.model;

public enum RowType
{
	DATA,
	VALVE_TOTAL,
	LINE_TOTAL,
	GROUP_TOTAL,
	REPORT_TOTAL,
	WM_TOTAL,
	SEASONAL_TOTAL,
	DATA_ERROR
}
