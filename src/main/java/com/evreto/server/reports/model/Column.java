/*
 * Identifies one report column by its type, an integer index and an optional ID. These three
 * fields alone decide equality and the cached hash code. The central and EC/pH flags are derived
 * from the type only to drive sorting. Columns sort first so that EC/pH types come after all
 * others, then local before central fertilization, then by index, type order and ID, with a null
 * ID last.
 */
package com.evreto.server.reports.model;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.evreto.commons.types.ID;

import java.io.Serializable;

public class Column implements Comparable<Column>, Serializable
{
    private final ReportColumnType type;
    private final int index;
    private final ID id;
    /**
     * Kept as 0 or 1 so compareTo can compare it directly. The central and ecph fields follow from
     * type, so they never contradict equals.
     */
    private final int central;
    private final int ecph;
    /**
     * Computed once in the constructor, which is valid because every field it uses is final.
     */
    private final int hashCode;

    public Column(ReportColumnType type)
    {
        this(type, 0);
    }

    public Column(ReportColumnType type, int index)
    {
        this(type, index, null);
    }

    public Column(ReportColumnType type, ID id)
    {
        this(type, 0, id);
    }

    public Column(ReportColumnType type, int index, ID id)
    {
        this.type = type;
        this.index = index;
        this.id = id;
        // The type must not be null; switching on a null enum throws NullPointerException.
        this.central = isCentral(type);
        this.ecph = isECPH(type);
        this.hashCode = buildHashCode();
    }

    public ReportColumnType getType()
    {
        return type;
    }

    public int getIndex()
    {
        return index;
    }

    public ID getId()
    {
        return id;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Column other = (Column) obj;
        // A null ID equals only another null ID.
        if (id == null)
        {
            if (other.id != null)
            {
                return false;
            }
        }
        else if (!id.equals(other.id))
        {
            return false;
        }
        if (index != other.index)
        {
            return false;
        }
        if (type != other.type)
        {
            return false;
        }
        return true;
    }

    private int buildHashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + index;
        // Hashes the enum's name rather than the enum constant, whose identity-based hash can
        // differ between JVM runs. This matters because the cached value is serialized with the
        // object.
        result = prime * result + ((type == null) ? 0 : type.name().hashCode());
        return result;
    }

    private int isCentral(ReportColumnType type)
    {
        switch (type)
        {
            case CENTRAL_F:
            case CENTRAL_F_PER_AREA:
            case CENTRAL_N:
            case CENTRAL_P:
            case CENTRAL_K:
            case CENTRAL_F_PLAN:
            case CENTRAL_F_ACT:
            case CENTRAL_F_PLAN_T:
            case CENTRAL_F_ACT_T:
                return 1;

            default:
                return 0;
        }
    }

    private int isECPH(ReportColumnType type)
    {
        switch (type)
        {
            case EC_PLAN:
            case EC_ACT:
            case EC_SCALE:
            case PH_PLAN:
            case PH_ACT:
            case PH_SCALE:
                return 1;

            default:
                return 0;
        }
    }

    public boolean isGroupTimeTotals()
    {
        // True only for the two water-time types.
        return ReportColumnType.WATER_TIME.equals(type) || ReportColumnType.WATER_TIME_PER_AREA.equals(type);
    }

    @Override
    public int compareTo(Column o)
    {
        // Compares index, type and ID, the same fields equals uses, after the two derived flags,
        // so ties between distinct columns are broken.
        return ComparisonChain.start().
                compare(ecph, o.ecph).
                compare(central, o.central).
                compare(index, o.index).
                compare(type, o.type).
                compare(id, o.id, Ordering.<ID>natural().nullsLast()).
                result();
    }
}
