/*
 * Names the report kinds; the enum holds no codes or behaviour.
 */
package com.evreto.commons.types;

public enum ReportType {

	NONE,
	CONSUMPTIONS,
	ACCUMULATIONS,
	RAWDATA,
	LOGS,
	ILOG;
}
