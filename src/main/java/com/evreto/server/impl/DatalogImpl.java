/*
 * Holds observations, system events and irrigation logs in three append-only lists for as long as
 * the object lives; each store method appends in the order given and each list getter copies out
 * what matches. Observations and events go through one helper that compares the query's device id
 * with each record's device, while irrigation logs come back whole. Scroller reads, edge queries
 * and bookmarks throw UnsupportedOperationException.
 */
package com.evreto.server.impl;

import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.QueryParam;
import com.evreto.server.core.data.Scroller;
import com.evreto.server.core.data.SystemEvent;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * History in memory: the observations, system events and irrigation logs stored since start. The
 * getters take QueryParam.DEVICE_ID, a device uid such as "1:1234", and give all when it is absent.
 */
public class DatalogImpl implements Datalog {

	/**
	 * Copy-on-write lists: a getter iterates a snapshot, so a store running at the same time does
	 * not disturb it, and addAll puts a whole batch at the end at once.
	 */
	private final List<Observation> observations = Lists.newCopyOnWriteArrayList();
	private final List<SystemEvent> events = Lists.newCopyOnWriteArrayList();
	private final List<ProgramLog> logs = Lists.newCopyOnWriteArrayList();

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
	}

	@Override
	public void storeObservations(List<Observation> list) throws DataException {
		// Appends in list order; the console's log command relies on this, taking the size before
		// parsing and reading the new records from that index on.
		observations.addAll(list);
	}

	@Override
	public List<Observation> getObservations(Map<QueryParam, Object> params) throws DataException {
		return select(observations, params, Observation::getDeviceID);
	}

	@Override
	public void storeSystemEvents(List<SystemEvent> list) throws DataException {
		events.addAll(list);
	}

	@Override
	public List<SystemEvent> getEvents(Map<QueryParam, Object> params) throws DataException {
		return select(events, params, SystemEvent::getDeviceID);
	}

	@Override
	public void storeIrrigationLog(List<ProgramLog> list) throws DataException {
		logs.addAll(list);
	}

	/**
	 * Every stored log: a log holds no device of its own.
	 */
	@Override
	public List<ProgramLog> getIrrigationLog(Map<QueryParam, Object> params) throws DataException {
		// The query is ignored; the copy lets the caller change the list without touching the
		// store.
		return Lists.newArrayList(logs);
	}

	private static <T> List<T> select(List<T> records, Map<QueryParam, Object> params, Function<T, String> device) {
		// A missing DEVICE_ID gives null, which selects every record; otherwise a record is kept
		// only when the parameter equals its device id, so under a filter a record whose device id
		// is null is never kept.
		Object did = params.get(QueryParam.DEVICE_ID);
		List<T> list = Lists.newArrayList();
		for (T record : records) {
			if (did == null || did.equals(device.apply(record))) {
				list.add(record);
			}
		}
		return list;
	}

	@Override
	public void getObservations(Map<QueryParam, Object> params, Scroller<Observation> scroller) throws DataException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Pair<Observation, Observation> getEdges(long start, long end, String controller, String deviceId, ObservationType type) throws DataException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void getEvents(Map<QueryParam, Object> params, Scroller<SystemEvent> scroller) throws DataException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeBookmarks(List<Bookmark> bookmarks) throws DataException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBookmarks(List<Bookmark> bookmarks) throws DataException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Bookmark> getBookmarks(Map<QueryParam, Object> params) throws DataException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void getIrrigationLog(Map<QueryParam, Object> params, Scroller<ProgramLog> scroller) throws DataException {
		throw new UnsupportedOperationException();
	}
}
