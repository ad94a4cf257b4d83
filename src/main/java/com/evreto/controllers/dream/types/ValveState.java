/*
 * Holds a valve's hardware or control status as a GenericState, with codes 0 to 12 in declaration
 * order. It works out whether the valve is opened, whether it may be opened or closed, and whether
 * it is in error, connected or enabled.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum ValveState implements GenericState {

    CLOSED,

    OPENED_BY_PROGRAM,

    COMM_ERROR,

    OPENED_MANUALLY,

    NOT_CONNECTED,

    LOW_PRESSURE,

    WAIT_CONFLICT,

    LOW_FLOW,

    HIGH_FLOW,

    UNRESPONSIVE_ON,

    UNRESPONSIVE_OFF,

    DISABLED,

    SHORTED,

    ;

    /**
     * Codes outside 0 to 12 fall back to CLOSED, just as code 0 does.
     */
    public static ValveState fromIDD(int t) {
        switch (t) {
            case 0:
                return CLOSED;
            case 1:
                return OPENED_BY_PROGRAM;
            case 2:
                return COMM_ERROR;
            case 3:
                return OPENED_MANUALLY;
            case 4:
                return NOT_CONNECTED;
            case 5:
                return LOW_PRESSURE;
            case 6:
                return WAIT_CONFLICT;
            case 7:
                return LOW_FLOW;
            case 8:
                return HIGH_FLOW;
            case 9:
                return UNRESPONSIVE_ON;
            case 10:
                return UNRESPONSIVE_OFF;
            case 11:
                return DISABLED;
            case 12:
                return SHORTED;
        }
        return CLOSED;
    }

    @Override
    public int toIDD() {
        switch (this) {
            case CLOSED:
                return 0;
            case OPENED_BY_PROGRAM:
                return 1;
            case COMM_ERROR:
                return 2;
            case OPENED_MANUALLY:
                return 3;
            case NOT_CONNECTED:
                return 4;
            case LOW_PRESSURE:
                return 5;
            case WAIT_CONFLICT:
                return 6;
            case LOW_FLOW:
                return 7;
            case HIGH_FLOW:
                return 8;
            case UNRESPONSIVE_ON:
                return 9;
            case UNRESPONSIVE_OFF:
                return 10;
            case DISABLED:
                return 11;
            case SHORTED:
                return 12;
        }
        return 0;
    }

    /**
     * Covers both ways a valve can be open: by a program or by hand.
     */
    @Override
    public boolean isOpened() {
        return (this.equals(OPENED_BY_PROGRAM) || this.equals(OPENED_MANUALLY)) ? true : false;
    }

    /**
     * Only a manually opened valve can be closed here; OPENED_BY_PROGRAM gives false, and so does
     * every other state.
     */
    @Override
    public boolean canClose() {
        return this.equals(OPENED_MANUALLY) ? true : false;
    }

    /**
     * Built on isOpened, so it is true for every state that is neither open nor NOT_CONNECTED.
     * That includes error states and DISABLED; for example COMM_ERROR gives true.
     */
    @Override
    public boolean canOpen() {
        return (!isOpened() && !this.equals(NOT_CONNECTED)) ? true : false;
    }

    @Override
    public boolean isConnected() {
        return !this.equals(NOT_CONNECTED);
    }

    @Override
    public boolean isEnabled() {
        return !this.equals(DISABLED);
    }

    /**
     * Eight states count as errors. CLOSED, both open states, NOT_CONNECTED and DISABLED do not.
     */
    @Override
    public boolean isError() {
        switch (this) {
            case COMM_ERROR:
            case LOW_PRESSURE:
            case WAIT_CONFLICT:
            case LOW_FLOW:
            case HIGH_FLOW:
            case UNRESPONSIVE_ON:
            case UNRESPONSIVE_OFF:
            case SHORTED:
                return true;
        }
        return false;
    }

    /**
     * Returns a new mutable list of all states in declaration order, which equals code order,
     * widened to GenericState.
     */
    @Override
    public List<GenericState> list() {
        List<GenericState> list = Lists.newArrayList();
        for (ValveState state : values()) {
            list.add(state);
        }
        return list;
    }

}
