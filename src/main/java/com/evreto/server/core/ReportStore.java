/*
 * Declares persistence for Report objects: listing all reports or those for one or several IDs,
 * finding and updating a single report, removing one or many reports, and dropping the store.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.util.Collection;
import java.util.List;

public interface ReportStore extends Initializable
{
	List<Report> listAll() throws ReportException;

	List<Report> list(ID oid) throws ReportException;
	List<Report> list(Collection<ID> oids) throws ReportException;

	Report findOne(Object did) throws ReportException;
	void update(Report report) throws ReportException;

	Report remove(Object did) throws ReportException;
	List<Report> remove(Collection<ID> dids) throws ReportException;

	void drop();
}
