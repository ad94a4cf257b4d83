package com.evreto.server.core;

import com.evreto.commons.types.OptionsBag;
import com.evreto.server.reports.model.ReportModel;
import com.evreto.server.reports.renderers.ReportRenderer;

/**
 * Decides whether a scheduled report is generated, then sends the rendered output to its outlets.
 */
public interface ReportDispatcher {

	/**
	 * Sets the dispatcher's options.
	 * 
	 * @param options
	 * 			The options to set.
	 */
	void setOptions(OptionsBag options);
	
	/**
	 * Decides what to do with a scheduled report.
	 * 
	 * @param report
	 * 			The report to decide on.
	 * @return Whether image data should be generated from report.
	 */
	boolean predispatch(Report report);
	
	/**
	 * Dispatches images from report to requested outlets.
	 * 
	 * @param model
	 * 			The report model.
	 * @param renderer
	 * 			The report renderer.
	 * @throws ReportException 
	 * 			When an error occurs during dispatch.
	 */
	void dispatch(ReportModel model, ReportRenderer renderer) throws ReportException;
}
