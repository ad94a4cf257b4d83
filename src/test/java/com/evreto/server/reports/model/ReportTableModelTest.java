/*
 * Checks ReportTableModel over a Guava table keyed by row and column: the order rows and columns
 * come out in, how cells are looked up, and when the model is empty. It also drives
 * ConsumerData.getData through a recording AnalysisFacade, to see which water and fertilizer
 * queries the parameters trigger and which series end up in the result. The table helper builds a
 * new table on every call, so no test sees cells written by another.
 */
package com.evreto.server.reports.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.ConsumptionType;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.data.TObservation;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.Interval;
import org.junit.Test;

public class ReportTableModelTest {

	/**
	 * The valve ids are derived from the DREAM id, and the facade records them in their printed
	 * form, 11:1.
	 */
	private static final ID DREAM = new ID(1234);
	private static final ID VALVE1 = new ID(DREAM, 11, 1), VALVE2 = new ID(DREAM, 11, 2);

	private static final Column NAME = new Column(ReportColumnType.VALVE);
	/**
	 * WATER restricted to VALVE1 and plain WATER are distinct columns, and SORTED places the one
	 * with an id first.
	 */
	private static final Column WATER_OF_1 = new Column(ReportColumnType.WATER, VALVE1);
	private static final Column WATER = new Column(ReportColumnType.WATER);
	private static final Column LOCAL1 = new Column(ReportColumnType.LOCAL_F, 1);
	private static final Column LOCAL2 = new Column(ReportColumnType.LOCAL_F, 2);
	private static final Column CENTRAL1 = new Column(ReportColumnType.CENTRAL_F, 1);
	private static final Column EC = new Column(ReportColumnType.EC_ACT, 0);

	/** Non-EC/pH before EC/pH, local before central, then index, type order and id (null last). */
	private static final List<Column> SORTED = Arrays.asList(NAME, WATER_OF_1, WATER, LOCAL1, LOCAL2, CENTRAL1, EC);
	/**
	 * The same columns in another order; they are passed as a list, as a set, or through the table
	 * alone, to tell sorting apart from keeping the input order.
	 */
	private static final List<Column> SHUFFLED = Arrays.asList(EC, CENTRAL1, LOCAL2, WATER, LOCAL1, WATER_OF_1, NAME);

	/**
	 * Puts every column into the report-total row with EmptyCell.Null so the table knows all
	 * columns, then adds data and valve-total rows out of order, including a data row with a null
	 * id.
	 */
	private static Table<Row, Column, Object> table() {
		Table<Row, Column, Object> table = HashBasedTable.create();
		for (Column c : SHUFFLED)
			table.put(new Row(RowType.REPORT_TOTAL, null), c, EmptyCell.Null);
		table.put(new Row(RowType.DATA, VALVE2), NAME, "Valve 2");
		table.put(new Row(RowType.VALVE_TOTAL, VALVE1), WATER, 40f);
		table.put(new Row(RowType.DATA, VALVE1), NAME, "Valve 1");
		table.put(new Row(RowType.DATA, VALVE1), WATER, 25f);
		table.put(new Row(RowType.DATA, null), NAME, "all");
		return table;
	}

	@Test
	public void rowsSortByTypeThenId() {
		ReportTableModel model = new ReportTableModel(null, table());
		// Rows come out as DATA, then VALVE_TOTAL, then REPORT_TOTAL; within DATA the row with a
		// null id comes first, then the rows by id.
		assertEquals(Arrays.asList(new Row(RowType.DATA, null), new Row(RowType.DATA, VALVE1), new Row(RowType.DATA, VALVE2),
				new Row(RowType.VALVE_TOTAL, VALVE1), new Row(RowType.REPORT_TOTAL, null)), model.getRowList());
	}

	@Test
	public void columnsAreSortedUnlessGivenAsList() {
		assertEquals(SORTED, new ReportTableModel(null, table()).getColumns());
		// A set is sorted just like the table's own columns; only a List keeps the order it was
		// given.
		assertEquals(SORTED, new ReportTableModel(null, table(), Sets.newLinkedHashSet(SHUFFLED)).getColumns());
		assertEquals(SHUFFLED, new ReportTableModel(null, table(), SHUFFLED).getColumns());
	}

	@Test
	public void cellsByRowAndColumn() {
		ReportTableModel model = new ReportTableModel(null, table());
		Row valve1 = new Row(RowType.DATA, VALVE1);
		assertEquals(25f, model.getCell(valve1, WATER));
		// A column the row has no cell in reads as null, while the total row gives back the
		// EmptyCell.Null marker it was filled with.
		assertNull(model.getCell(valve1, LOCAL1));
		// getCells follows the order of the column list passed in and puts null wherever a cell is
		// absent.
		assertEquals(Arrays.asList(25f, null, "Valve 1"), model.getCells(valve1, Arrays.asList(WATER, EC, NAME)));
		assertEquals(EmptyCell.Null, model.getCell(new Row(RowType.REPORT_TOTAL, null), EC));
		assertFalse(model.isEmpty());
		// Only a table with no cells at all is empty; the EmptyCell entries make the shared table
		// non-empty.
		assertTrue(new ReportTableModel(null, HashBasedTable.<Row, Column, Object>create()).isEmpty());
	}

	/**
	 * Answers water and fertilizer queries from the series it holds and records each query. The
	 * last flag of a water query chooses volume (true) or time (false), as ConsumerData uses it.
	 */
	private static class Facade implements AnalysisFacade {
		/**
		 * Each query call appends one line built from its arguments, so tests can compare the
		 * exact calls and their order.
		 */
		final List<String> queries = Lists.newArrayList();
		final Consumptions volume, time;
		final List<Consumptions> ferts;

		Facade(Consumptions volume, Consumptions time, List<Consumptions> ferts) {
			this.volume = volume;
			this.time = time;
			this.ferts = ferts;
		}

		@Override
		public Consumptions queryWaterConsumptions(long start, long end, Rate rate, ID did, boolean flag) {
			queries.add(String.format("water %d-%d %s %s %s", start, end, rate, did, flag));
			// The held volume or time series is returned as it is, so tests can check that
			// ConsumerData hands back the same object.
			return flag ? volume : time;
		}

		@Override
		public List<Consumptions> queryFertConsumptionsSplitNPK(long start, long end, Rate rate, ID did) {
			queries.add(String.format("ferts %d-%d %s %s", start, end, rate, did));
			return ferts;
		}

		/**
		 * Every other facade call throws, so if ConsumerData makes any query besides water and
		 * fertilizer, the test fails.
		 */
		@Override public void addBookmarks(List<Bookmark> b) { throw new UnsupportedOperationException(); }
		@Override public List<Bookmark> queryBookmarks(long s, long e, ID d, ID u) { throw new UnsupportedOperationException(); }
		@Override public void deleteBookmarks(List<Bookmark> b) { throw new UnsupportedOperationException(); }
		@Override public List<SystemEvent> querySystemEvents(long s, long e, boolean d, List<ID> a, List<ID> b, List<ID> c,
				SystemEventSeverity v, SystemEventFacility f, String g) { throw new UnsupportedOperationException(); }
		@Override public List<SystemEvent> querySystemEvents2(String i, long s, long e, boolean d, List<ID> a, List<ID> b,
				List<ID> c, SystemEventSeverity v, SystemEventFacility f) { throw new UnsupportedOperationException(); }
		@Override public List<Observations> queryObservations(long s, long e, Collection<ID> t) { throw new UnsupportedOperationException(); }
		@Override public List<Observations> queryObservations2(long s, long e, ID d, Collection<String> p) { throw new UnsupportedOperationException(); }
		@Override public List<Observation> queryObservations3(long s, long e, ID d, ObservationType o) { throw new UnsupportedOperationException(); }
		@Override public List<Observations> queryPerformanceData(long s, long e, Collection<ID> t) { throw new UnsupportedOperationException(); }
		@Override public List<TObservation> queryTransposedData(long s, long e, ID d, List<ID> a, List<ObservationType> o) { throw new UnsupportedOperationException(); }
		@Override public List<Consumptions> queryFertConsumptions(long s, long e, Rate r, ID d) { throw new UnsupportedOperationException(); }
		@Override public List<ProgramLog> queryIrrigationLog(long s, long e, List<ID> t) { throw new UnsupportedOperationException(); }
		@Override public List<ProgramLog> queryIrrigationLog2(long s, long e, ID d, StartReason a, StopReason b, ProgramState p) { throw new UnsupportedOperationException(); }
		@Override public List<Consumptions> queryWaterBalance(long s, long e, Collection<ID> t) { throw new UnsupportedOperationException(); }
	}

	private static Consumptions series(ConsumptionType type) {
		// Each test series covers two days at a daily rate for VALVE1 in UTC, and the series
		// differ only in their type.
		return new Consumptions(VALVE1, type, 0, 2 * 86400000L, TimeZone.getTimeZone("UTC"), Rate.Daily, 1f, 1f);
	}

	/**
	 * A null rate leaves the rate parameter unset, which getData is expected to refuse.
	 */
	private static OptionsBag params(String rate, boolean volume, boolean time) {
		OptionsBag params = new OptionsBag();
		if (rate != null)
			params.setString(OptionsBag.Key.rate, rate);
		params.setBoolean(OptionsBag.Key.waterVolume, volume);
		params.setBoolean(OptionsBag.Key.waterTime, time);
		return params;
	}

	@Test
	public void consumerDataQueriesWhatTheParamsAskFor() throws Exception {
		Consumptions volume = series(ConsumptionType.WATER), time = series(ConsumptionType.WATER_TIME);
		List<Consumptions> ferts = Arrays.asList(series(ConsumptionType.FERTILIZER), series(ConsumptionType.N));
		Interval interval = new Interval(1000L, 5000L);

		Facade facade = new Facade(volume, time, ferts);
		// With volume on, time off and the last argument true, one water query with flag true and
		// one fertilizer query run in that order. Each query receives the interval's millis, the
		// rate and the consumer unchanged.
		ConsumerData data = ConsumerData.getData(facade, VALVE1, interval, params("Daily", true, false), true);
		assertEquals(Arrays.asList("water 1000-5000 Daily 11:1 true", "ferts 1000-5000 Daily 11:1"), facade.queries);
		assertEquals(VALVE1, data.getConsumer());
		assertEquals(volume, data.getVolume());
		// Time was not asked for, so no time query runs and getTime stays null.
		assertNull(data.getTime());
		assertEquals(ferts, data.getFerts());

		facade = new Facade(volume, time, ferts);
		// With only time requested and the last argument false, a single water query with flag
		// false runs, no fertilizer query runs, and volume and ferts stay null.
		data = ConsumerData.getData(facade, VALVE1, interval, params("Hourly", false, true), false);
		assertEquals(Arrays.asList("water 1000-5000 Hourly 11:1 false"), facade.queries);
		assertNull(data.getVolume());
		assertEquals(time, data.getTime());
		assertNull(data.getFerts());

		facade = new Facade(volume, time, ferts);
		try {
			// Without a rate, getData throws before any facade call, as the empty query list
			// shows.
			ConsumerData.getData(facade, VALVE1, interval, params(null, true, true), true);
			fail("no rate");
		} catch (RuntimeException e) {
			assertTrue(facade.queries.isEmpty());
		}
	}
}
