/*
 * Read access to a generated report: its Report, its column and row lists, and cell values
 * addressed by row and column.
 */
package com.evreto.server.reports.model;

import com.evreto.server.core.Report;

import java.io.Serializable;
import java.util.List;

public interface ReportModel extends Serializable {
    Report getReport();

    List<Column> getColumns();

    List<Row> getRowList();

    Object getCell(Row row, Column column);

    List<Object> getCells(Row row, List<Column> columns);

    boolean isEmpty();
}
