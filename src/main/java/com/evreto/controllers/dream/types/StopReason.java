/*
 * Maps why a run stopped to and from an integer code. Codes run from 2 to 8; NONE covers every
 * other value and encodes as 0.
 */
package com.evreto.controllers.dream.types;

public enum StopReason {

    NONE,

    NORMAL,

    PROBLEMS,

    MANUAL,

    TIME,

    CONDITION,

    START,

    FROST,

    ;

    /**
     * Nothing maps 0 or 1, and values above 8 are unmapped too, so all of them give NONE. Code 1
     * therefore comes back as 0 after a decode/encode round trip.
     */
    public static StopReason fromIDD(int t) {
        switch (t) {
            case 2:
                return NORMAL;
            case 3:
                return PROBLEMS;
            case 4:
                return MANUAL;
            case 5:
                return TIME;
            case 6:
                return CONDITION;
            case 7:
                return START;
            case 8:
                return FROST;
        }
        return NONE;
    }

    /**
     * NONE has no case and returns 0, which fromIDD maps back to NONE.
     */
    public int toIDD() {
        switch (this) {
            case NORMAL:
                return 2;
            case PROBLEMS:
                return 3;
            case MANUAL:
                return 4;
            case TIME:
                return 5;
            case CONDITION:
                return 6;
            case START:
                return 7;
            case FROST:
                return 8;
        }
        return 0;
    }

    public boolean isNone() {
        return this.equals(NONE);
    }
}
