/*
 * Declares queries over bookmarks, system events, observations, performance data, consumptions and
 * irrigation logs. Every query takes a start and end long bounding the period, and every method
 * reports failure through DataException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.data.TObservation;

import java.util.Collection;
import java.util.List;

/**
 * Provides an API to access stores that contain information about the past.
 * 
 *
 */
public interface AnalysisFacade {

	public abstract void addBookmarks(List<Bookmark> bookmarks) throws DataException;

	public abstract List<Bookmark> queryBookmarks(long start, long end, ID did, ID uid) throws DataException;

	public abstract void deleteBookmarks(List<Bookmark> bookmarks) throws DataException;
	
	/**
	 * Takes three ID lists (subjects, sources, principals), severity, facility and category
	 * filters, and a descending flag.
	 */
	public abstract List<SystemEvent> querySystemEvents(long start, long end, boolean descending,
		List<ID> subjects, List<ID> sources, List<ID> principals, SystemEventSeverity severity,
		SystemEventFacility facility, String category) throws DataException;

	/**
	 * Same filters as querySystemEvents minus category, with an index string added in front.
	 */
	public abstract List<SystemEvent> querySystemEvents2(String index, long start, long end, boolean descending, List<ID> subjects,
			List<ID> sources, List<ID> principals, SystemEventSeverity severity, SystemEventFacility facility) throws DataException;

	/**
	 * queryObservations takes many target IDs, queryObservations2 one ID plus string predicates,
	 * and queryObservations3 one ID and an ObservationType, returning single Observation items
	 * instead of Observations.
	 */
	public abstract List<Observations> queryObservations(long start, long end, Collection<ID> tids) throws DataException;

	public abstract List<Observations> queryObservations2(long start, long end, ID did, Collection<String> predicate) throws DataException;

	public abstract List<Observation> queryObservations3(long start, long end, final ID did, ObservationType ot)
		throws DataException;
	
	public abstract List<Observations> queryPerformanceData(long start, long end, Collection<ID> targets) throws DataException;

	public abstract List<TObservation> queryTransposedData(long start, long end, ID did, List<ID> observables,
		List<ObservationType> observations) throws DataException;

	/**
	 * Returns a single Consumptions for one ID at a Rate; dispatchEvent is a flag only this
	 * consumption query takes.
	 */
	public abstract Consumptions queryWaterConsumptions(long start, long end, final Rate rate, final ID did, final boolean dispatchEvent) throws DataException;

	public abstract List<Consumptions> queryFertConsumptions(long start, long end, final Rate rate, final ID did) throws DataException;

	/**
	 * Takes the same parameters as queryFertConsumptions.
	 */
	public abstract List<Consumptions> queryFertConsumptionsSplitNPK(long start, long end, final Rate rate, final ID did) throws DataException;

	public abstract List<ProgramLog> queryIrrigationLog(long start, long end, List<ID> targetIds) throws DataException;

	/**
	 * Filters one ID's log by StartReason, StopReason and ProgramState, whereas queryIrrigationLog
	 * takes a list of IDs and no such filters.
	 */
	public abstract List<ProgramLog> queryIrrigationLog2(long start, long end, final ID did, final StartReason sr, final StopReason tr, final ProgramState ps) throws DataException;

	public abstract List<Consumptions> queryWaterBalance(long start, long end, Collection<ID> tids) throws DataException;
}
