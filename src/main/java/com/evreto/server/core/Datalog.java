/*
 * Declares the storage contract for observations, system events, bookmarks and irrigation program
 * logs. Each kind has a batch store method and queries driven by a QueryParam map; observations,
 * events and logs come both as a returned list and as a variant that feeds a Scroller. Every call
 * can fail with DataException.
 */
package com.evreto.server.core;

import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.QueryParam;
import com.evreto.server.core.data.Scroller;
import com.evreto.server.core.data.SystemEvent;

import java.util.List;
import java.util.Map;

public interface Datalog extends Initializable
{
	void storeObservations(List<Observation> observations) throws DataException;
	List<Observation> getObservations(Map<QueryParam, Object> params) throws DataException;
	/**
	 * Same query as above, but results go to the Scroller instead of a returned list.
	 */
	void getObservations(Map<QueryParam, Object> params, Scroller<Observation> scroller) throws DataException;
	/**
	 * Takes a time range, controller, device id and type, and returns a pair of observations.
	 */
	Pair<Observation, Observation> getEdges(long start, long end, String controller, String deviceId, 
			ObservationType type) throws DataException;
	
	void storeSystemEvents(List<SystemEvent> events) throws DataException;
	List<SystemEvent> getEvents(Map<QueryParam, Object> params) throws DataException;
	void getEvents(Map<QueryParam, Object> params, Scroller<SystemEvent> scroller) throws DataException;

	void storeBookmarks(List<Bookmark> bookmarks) throws DataException;
	void deleteBookmarks(List<Bookmark> bookmarks) throws DataException;
	List<Bookmark> getBookmarks(Map<QueryParam, Object> params) throws DataException;
	
	List<ProgramLog> getIrrigationLog(Map<QueryParam, Object> params) throws DataException;
	void getIrrigationLog(Map<QueryParam, Object> params, Scroller<ProgramLog> scroller) throws DataException;
	void storeIrrigationLog(List<ProgramLog> logs) throws DataException;
}
