/*
 * Maps schedule types to and from integer codes: 0 is CYCLING and 1 is MULTISTART, while fromIDD
 * turns any other code, such as 5, into CYCLING instead of failing.
 */
package com.evreto.controllers.agrotal.types;

public enum ATScheduleType {
    CYCLING, MULTISTART;

    public static ATScheduleType fromIDD(int value) {
        switch (value) {
            case 0:
                return CYCLING;
            case 1:
                return MULTISTART;
        }
        return CYCLING;
    }

    public long toIDD() {
        switch (this) {
            case CYCLING:
                return 0;
            case MULTISTART:
                return 1;
        }
        return 0;
    }

    public boolean isCyclic() {
        return this.equals(CYCLING);
    }
}
