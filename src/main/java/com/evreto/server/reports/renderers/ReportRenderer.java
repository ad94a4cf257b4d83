/*
 * An interface with no methods, so implementing it requires nothing.
 */
package com.evreto.server.reports.renderers;

public interface ReportRenderer {
}
