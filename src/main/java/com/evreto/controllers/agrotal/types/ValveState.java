/*
 * Decodes valve states from integer codes 0 to 4 in declaration order; any other code, such as 9,
 * is read as IDLE, and there is no reverse mapping.
 */
package com.evreto.controllers.agrotal.types;

public enum ValveState {
    IDLE, IRRIGATING, WATER_BEFORE, WATER_AFTER, ERROR;

    public static ValveState fromIDD(int state) {
        switch (state) {
            case 0:
                return IDLE;
            case 1:
                return IRRIGATING;
            case 2:
                return WATER_BEFORE;
            case 3:
                return WATER_AFTER;
            case 4:
                return ERROR;
        }
        return IDLE;
    }

}
