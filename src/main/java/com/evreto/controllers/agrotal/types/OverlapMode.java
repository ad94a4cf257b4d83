/*
 * Maps overlap modes to integer codes 0, 1 and 2 in declaration order and back; fromIDD returns
 * NONE for any other code, so toIDD(fromIDD(n)) equals n only for 0 to 2.
 */
package com.evreto.controllers.agrotal.types;

public enum OverlapMode {
    NONE, BETWEEN, VALVES;

    public static OverlapMode fromIDD(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return BETWEEN;
            case 2:
                return VALVES;
        }
        return NONE;
    }

    public long toIDD() {
        switch (this) {
            case NONE:
                return 0;
            case BETWEEN:
                return 1;
            case VALVES:
                return 2;
        }
        return 0;
    }
}
