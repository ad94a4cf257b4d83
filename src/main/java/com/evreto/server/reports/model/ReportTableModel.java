/*
 * Backs ReportModel with a Guava Table keyed by Row and Column. Columns come either from the
 * constructor or, when none are given, from the table's column keys sorted by Column's ordering.
 * Rows are always taken from the table's row keys and sorted. Both lists are built once and
 * cached, so keys added to the table later do not appear in them.
 */
package com.evreto.server.reports.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.evreto.server.core.Report;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ReportTableModel implements ReportModel {
    private Table<Row, Column, Object> table;
    private Report report;
    private List<Column> columns;
    private List<Row> rows;

    public ReportTableModel(final Report report, final Table<Row, Column, Object> table) {
        this.report = report;
        this.table = table;
    }

    public ReportTableModel(final Report report, final Table<Row, Column, Object> table, final Set<Column> columns) {
        this.report = report;
        this.table = table;
        this.columns = Lists.newArrayList(columns);
        // A set has no order, so the copy is sorted by Column's ordering.
        Collections.sort(this.columns);
    }

    public ReportTableModel(final Report report, final Table<Row, Column, Object> table, final List<Column> columns) {
        this.report = report;
        this.table = table;
        // The list is copied as given and not sorted, so the caller's column order is kept.
        this.columns = Lists.newArrayList(columns);
    }

    @Override
    public Report getReport() {
        return report;
    }

    @Override
    public List<Column> getColumns() {
        if (columns == null) {
            columns = Lists.newArrayList(table.columnKeySet());
            // Sorted by Column.compareTo, which places EC/pH columns last.
            Collections.sort(columns);
        }
        return columns;
    }

    @Override
    public List<Row> getRowList() {
        if (rows == null) {
            rows = Lists.newArrayList(table.rowKeySet());
            // Sorted by Row's natural ordering.
            Collections.sort(rows);
        }
        return rows;
    }

    @Override
    public Object getCell(Row row, Column column) {
        // Returns null when the table has no value for this pair.
        return table.get(row, column);
    }

    @Override
    public boolean isEmpty() {
        // Reflects only the table's cells, not whether any columns were supplied.
        return table.isEmpty();
    }

    @Override
    public List<Object> getCells(Row row, List<Column> columns) {
        // Yields one entry per requested column, in the given order, with null for cells not
        // present.
        List<Object> values = Lists.newArrayList();
        for (Column c : columns) {
            values.add(getCell(row, c));
        }
        return values;
    }
}
