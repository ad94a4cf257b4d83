/*
 * Describes how a valve's dose is given: as a time, a volume, an area, or a volume or time derived
 * from evaporation. Integer codes 0 to 4 follow declaration order. toType and toTimeFormat
 * describe the value: the two time modes hold Long values formatted as HMS, and the others hold
 * Float. AREA and both evaporation modes count as calculated, and toOptionField gives each of them
 * a field number.
 */
package com.evreto.controllers.dream.types;

import com.evreto.commons.types.TimeFormat;

import java.io.Serializable;

public enum ValveDosageMode implements Serializable {

    TIME,

    VOLUME,

    AREA,

    EVAPORATION_VOLUME,

    EVAPORATION_TIME,

    ;

    /**
     * Any code outside 0 to 4 falls back to TIME, which is also what code 0 gives.
     */
    public static ValveDosageMode fromIDD(int mode) {
        switch (mode) {
            case 0:
                return TIME;
            case 1:
                return VOLUME;
            case 2:
                return AREA;
            case 3:
                return EVAPORATION_VOLUME;
            case 4:
                return EVAPORATION_TIME;
        }
        return TIME;
    }

    public int toIDD() {
        switch (this) {
            case TIME:
                return 0;
            case VOLUME:
                return 1;
            case AREA:
                return 2;
            case EVAPORATION_VOLUME:
                return 3;
            case EVAPORATION_TIME:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * All five constants have a case, so the String.class fallback is reached only by a constant
     * added later without one.
     */
    public Class<?> toType() {
        switch (this) {
            case TIME:
                return Long.class;
            case VOLUME:
                return Float.class;
            case AREA:
                return Float.class;
            case EVAPORATION_VOLUME:
                return Float.class;
            case EVAPORATION_TIME:
                return Long.class;
        }

        return String.class;
    }

    /**
     * True for the same two modes that toType maps to Long and toTimeFormat maps to HMS.
     */
    public boolean isTimeBased() {
        switch (this) {
            case TIME:
            case EVAPORATION_TIME:
                return true;
        }
        return false;
    }

    /**
     * True exactly for the two EVAPORATION_ modes, whether their result is a volume or a time.
     */
    public boolean isEvapoBased() {
        switch (this) {
            case EVAPORATION_VOLUME:
            case EVAPORATION_TIME:
                return true;
        }
        return false;
    }

    public TimeFormat toTimeFormat() {
        switch (this) {
            case TIME:
            case EVAPORATION_TIME:
                return TimeFormat.HMS;
        }
        return TimeFormat.NONE;
    }

    /**
     * EVAPORATION_TIME is both calculated and time based, while AREA is calculated but not time
     * based.
     */
    public boolean isCalculated() {
        switch (this) {
            case AREA:
            case EVAPORATION_VOLUME:
            case EVAPORATION_TIME:
                return true;
        }
        return false;
    }

    /**
     * Returns 156 for AREA and 157 for both evaporation modes. TIME and VOLUME get 0, so the
     * result is non-zero exactly when isCalculated is true.
     */
    public int toOptionField() {
        switch (this) {
            case AREA:
                return 156;
            case EVAPORATION_VOLUME:
            case EVAPORATION_TIME:
                return 157;
        }
        return 0;
    }
}
