/*
 * Maps why a run started to and from an integer code. NONE is both the encoding for 0 and the
 * fallback for any code without a case.
 */
package com.evreto.controllers.dream.types;

public enum StartReason {

    NONE,

    SCHEDULED,

    MANUAL,

    CONDITION,

    LEFTS,

    SINGLE,

    FROST,

    ;

    /**
     * There is no case for 6, so 6 decodes to NONE along with 0, negatives and anything above 7.
     * FROST uses 7.
     */
    public static StartReason fromIDD(int t) {
        switch (t) {
            case 1:
                return SCHEDULED;
            case 2:
                return MANUAL;
            case 3:
                return CONDITION;
            case 4:
                return LEFTS;
            case 5:
                return SINGLE;
            case 7:
                return FROST;
        }
        return NONE;
    }

    /**
     * NONE has no case and falls through to 0, the same code fromIDD uses for it.
     */
    public int toIDD() {
        switch (this) {
            case SCHEDULED:
                return 1;
            case MANUAL:
                return 2;
            case CONDITION:
                return 3;
            case LEFTS:
                return 4;
            case SINGLE:
                return 5;
            case FROST:
                return 7;
        }
        return 0;
    }

    public boolean isNone() {
        return this.equals(NONE);
    }

}
