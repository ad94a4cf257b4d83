package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.server.reports.model.ReportModel;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.joda.time.Interval;

/**
 * Stores report definitions and generates reports as models or image streams.
 */
public interface ReportManager extends Initializable
{
	/**
	 * Removes all persistent data related to reporting.
	 * 
	 * @throws ReportException
	 */
	void drop() throws ReportException;

	/**
	 * Updates or inserts specified report to persistent store.
	 * 
	 * @param report
	 * 		The report to update or insert.
	 * @throws ReportException 
	 */
	void update(Report report) throws ReportException;

	/**
	 * Removes specified report information from internal context.
	 * 
	 * @param key
	 * 		The key of the report to remove.
	 * @throws ReportException 
	 */
	void remove(Object key) throws ReportException;

	/**
	 * Removes all report definitions of specified target.
	 * 
	 * @param id
	 * 		The target whose reports to remove.
	 * @throws ReportException 
	 */
	void removeTargetReports(ID id) throws ReportException;
	
	/**
	 * Retrieves list of reports as defined by specified type.
	 * 
	 * @param type
	 * 		The report type.
	 * @param ids
	 * 		The devices to list reports of.
	 * @return List of reports.
	 * 
	 * @throws ReportException 
	 */
	List<Report> listTargetReports(String type, Collection<ID> ids) throws ReportException;
	
	/**
	 * Dispatches reports on the given event.
	 * 
	 * @param event
	 * 		The triggering event.
	 */
	void dispatch(Object event);

	/**
	 * Generates a report with specified parameters and returns as a model object.
	 * 
	 * @param type
	 * 		The type of the report to generate.
	 * @param obj
	 * 		A subject connected to report type if there. E.g. a device ID.
	 * @param period
	 * 		The period of the report to generate.
	 * @param body
	 * 		Mail or SMS body for report.
	 * @return A report object.
	 * @throws ReportException 
	 * 
	 */
	ReportModel generate(String type, Object obj, Interval period, String body) throws ReportException;

	/**
	 * Generates a report with specified parameters and returns a stream of images.
	 * 
	 * @param type
	 * 		The type of the report to generate.
	 * @param obj
	 * 		A subject connected to report type if there. E.g. a device ID.
	 * @param period
	 * 		The period of the report to generate.
	 * @param body
	 * 		Mail or SMS body for report.
	 * @return An input stream.
	 * @throws ReportException
	 */
	InputStream exportReport(String type, Object obj, Interval period, String body) throws ReportException;

}
