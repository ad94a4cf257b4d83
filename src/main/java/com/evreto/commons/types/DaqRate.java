/*
 * Defines sampling rate choices, with an integer code mapping and a conversion to a period in
 * milliseconds.
 */
package com.evreto.commons.types;

public enum DaqRate {
    
    NONE,
    MIN1,
    MIN5,
    MIN10,
    MIN30,
    HOUR1,
    DAY1; 

    public static DaqRate fromIDD(int value) {
        switch(value) {
        case 0: return NONE; 
        case 1: return MIN1;
        case 2: return MIN5;
        case 3: return MIN10;
        case 4: return MIN30;
        case 5: return HOUR1;
        case 6: return DAY1;
        // Unknown codes decode to NONE, so fromIDD never returns null.
        default: return NONE;
        }
    }

    /**
     * Each code equals the constant's ordinal, which makes this method the inverse of fromIDD.
     */
    public long toIDD() {
        switch(this) {
        case NONE: return 0;
        case MIN1: return 1;
        case MIN5: return 2;
        case MIN10: return 3;
        case MIN30: return 4;
        case HOUR1: return 5;
        case DAY1: return 6;
        default: return 0;
        }
    }
    
    // rate period in milliseconds
    public long toTime(long defaultRate) {
        // For example, MIN5 gives 5 × 60 × 1000 = 300000. NONE has no period of its own and
        // returns defaultRate unchanged.
        switch(this) {
        case MIN1: return 60000L;
        case MIN5: return 300000L;
        case MIN10: return 600000L;
        case MIN30: return 1800000L;
        case HOUR1: return 3600000L;
        case DAY1: return 86400000L;
        default: return defaultRate;
        }
    }
    
    public boolean isNone() {
        return equals(NONE);
    }
}
