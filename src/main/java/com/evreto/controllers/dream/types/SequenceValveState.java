/*
 * Gives the run state of a valve within a sequence as a GenericState. Its integer code is simply
 * the ordinal, and it has a compact abbreviation for display. canOpen, canClose, isOpened and
 * isError are fixed at false for every state. Connection depends only on NOT_CONNECTED and
 * enablement only on FROZEN.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

/**
 * Declaration order is the code: toIDD returns ordinal() and fromIDD's cases 0 to 16 follow the
 * same order. Inserting or reordering constants therefore changes the codes on both sides.
 */
public enum SequenceValveState implements GenericState {

    CLOSED,

    FROZEN,

    WAIT,

    IRRIGATING,

    MAIN_DELAY,

    WATER_BEFORE,

    FERTIGATING,

    WATER_AFTER,

    NO_FERT_PULS,

    LOW_FLOW,

    FERT_LEAKAGE,

    HIGH_FLOW,

    FERT_FAILURE,

    WAIT_FLUSH,

    WAIT_PRESSURE,

    NOT_CONNECTED,

    ECPH_ALARM,

    ;

    /**
     * Codes outside 0 to 16 fall back to CLOSED, so an unknown code looks the same as a real code
     * 0.
     */
    public static SequenceValveState fromIDD(int t) {
        switch (t) {
            case 0:
                return CLOSED;
            case 1:
                return FROZEN;
            case 2:
                return WAIT;
            case 3:
                return IRRIGATING;
            case 4:
                return MAIN_DELAY;
            case 5:
                return WATER_BEFORE;
            case 6:
                return FERTIGATING;
            case 7:
                return WATER_AFTER;
            case 8:
                return NO_FERT_PULS;
            case 9:
                return LOW_FLOW;
            case 10:
                return FERT_LEAKAGE;
            case 11:
                return HIGH_FLOW;
            case 12:
                return FERT_FAILURE;
            case 13:
                return WAIT_FLUSH;
            case 14:
                return WAIT_PRESSURE;
            case 15:
                return NOT_CONNECTED;
            case 16:
                return ECPH_ALARM;
        }

        return CLOSED;
    }

    /**
     * Every one of the 17 constants has a case, and NOT_CONNECTED is shown as "-". The trailing
     * null is reached only by a constant that has no case here.
     */
    public String toShortString() {
        switch (this) {
            case CLOSED:
                return "C";
            case FROZEN:
                return "F";
            case WAIT:
                return "W";
            case IRRIGATING:
                return "IRR";
            case MAIN_DELAY:
                return "MD";
            case WATER_BEFORE:
                return "WB";
            case FERTIGATING:
                return "FTG";
            case WATER_AFTER:
                return "WA";
            case NO_FERT_PULS:
                return "NFP";
            case LOW_FLOW:
                return "LF";
            case FERT_LEAKAGE:
                return "FL";
            case HIGH_FLOW:
                return "HF";
            case FERT_FAILURE:
                return "FF";
            case WAIT_FLUSH:
                return "WF";
            case WAIT_PRESSURE:
                return "WP";

            case NOT_CONNECTED:
                return "-";
            case ECPH_ALARM:
                return "EA";
        }
        return null;
    }

    /**
     * Equal to the declaration position, so IRRIGATING encodes as 3 and fromIDD(3) returns
     * IRRIGATING.
     */
    @Override
    public int toIDD() {
        return this.ordinal();
    }

    /**
     * This and the next three GenericState queries return false no matter which state is current.
     */
    @Override
    public boolean canOpen() {
        return false;
    }

    @Override
    public boolean canClose() {
        return false;
    }

    @Override
    public boolean isOpened() {
        return false;
    }

    @Override
    public boolean isError() {
        return false;
    }

    /**
     * Only NOT_CONNECTED counts as disconnected; alarm states such as ECPH_ALARM or FERT_FAILURE
     * still report connected.
     */
    @Override
    public boolean isConnected() {
        return !this.equals(NOT_CONNECTED);
    }

    /**
     * Only FROZEN counts as disabled.
     */
    @Override
    public boolean isEnabled() {
        return !this.equals(FROZEN);
    }

    /**
     * Returns a new mutable list of all states in declaration order, which is also code order,
     * widened to GenericState.
     */
    @Override
    public List<GenericState> list() {
        List<GenericState> list = Lists.newArrayList();
        for (SequenceValveState state : values()) {
            list.add(state);
        }
        return list;
    }
}
