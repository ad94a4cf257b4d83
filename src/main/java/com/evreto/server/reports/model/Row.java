package com.evreto.server.reports.model;

import com.evreto.commons.types.ID;
import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.io.Serializable;

/**
 * A report row: its type and the object it reports on (null for totals of the whole report).
 * Rows sort by the type's ordinal, then by the object's id.
 */
public class Row implements Comparable<Row>, Serializable
{
    private final RowType type;
    private final ID id;

    public Row(RowType type, ID id)
    {
        this.type = type;
        this.id = id;
    }

    public RowType getType()
    {
        return type;
    }

    public ID getId()
    {
        return id;
    }

    @Override
    public int compareTo(Row other)
    {
        // A null id sorts before any object of the same type, so a totals row leads its type.
        return ComparisonChain.start()
                .compare(type, other.type)
                .compare(id, other.id, Ordering.natural().nullsFirst())
                .result();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Row))
        {
            return false;
        }
        Row other = (Row) obj;
        // This agrees with compareTo: the same type and equal ids, where two null ids are equal.
        return type == other.type && Objects.equal(id, other.id);
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal rows hash alike.
        return Objects.hashCode(type, id);
    }
}
