/*
 * Defines preset lengths for date ranges, each convertible to milliseconds.
 */
package com.evreto.commons.types;

public enum DateRange {

    D2,
    W1,
    M1,
    M3,
    M6,
    Y1,
    CUSTOM;
    
    public long toTime() {
        // Months count as 31 days, so M3 is 93 days, or 8,035,200,000 ms; CUSTOM returns 0.
        final long DAY = 24*3600000L;
        switch(this) {
        case D2: return 2*DAY;
        case W1: return 7*DAY;
        case M1: return 31*DAY;
        case M3: return 3*31*DAY;
        case M6: return 6*31*DAY;
        case Y1: return 365*DAY;
        default: return 0;
        }
    }
    
}
