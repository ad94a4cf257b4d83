/*
 * Decodes program states from integer codes 0 to 9 in declaration order, reading unknown codes as
 * UNUSED, and answers which operations each state allows. The predicates overlap: WAIT counts as
 * both irrigating and a problem, and no state that can be stopped can also be started.
 */
package com.evreto.controllers.agrotal.types;

public enum ProgramState {
    UNUSED, INCOMPLETE, IDLE, SCHEDULED_TODAY, SCHEDULED, IRRIGATING, FERTIGATING, BETWEEN_CYCLES, FROZEN, WAIT;

    public static ProgramState fromIDD(int state) {
        switch (state) {
            case 0:
                return UNUSED;
            case 1:
                return INCOMPLETE;
            case 2:
                return IDLE;
            case 3:
                return SCHEDULED_TODAY;
            case 4:
                return SCHEDULED;
            case 5:
                return IRRIGATING;
            case 6:
                return FERTIGATING;
            case 7:
                return BETWEEN_CYCLES;
            case 8:
                return FROZEN;
            case 9:
                return WAIT;
        }
        return UNUSED;
    }

    public boolean needsDosage() {
        return this.equals(UNUSED) || this.equals(INCOMPLETE);
    }

    public boolean isProblem() {
        switch (this) {
            case WAIT:
            case FROZEN:
                return true;
        }
        return false;
    }

    public boolean isIrrigating() {
        switch (this) {
            case WAIT:
            case IRRIGATING:
            case FERTIGATING:
            case BETWEEN_CYCLES:
                return true;
        }
        return false;
    }

    /**
     * Start is allowed only from IDLE, SCHEDULED_TODAY and SCHEDULED; every other state is listed
     * as false.
     */
    public boolean canStart() {
        switch (this) {
            case WAIT:
            case FROZEN:
            case IRRIGATING:
            case FERTIGATING:
            case BETWEEN_CYCLES:
            case UNUSED:
            case INCOMPLETE:
                return false;
        }
        return true;
    }

    /**
     * Skipping is narrower than stopping: BETWEEN_CYCLES and WAIT can be stopped but not skipped.
     */
    public boolean canSkip() {
        switch (this) {
            case IRRIGATING:
            case FERTIGATING:
                return true;
        }
        return false;
    }

    public boolean canStop() {
        switch (this) {
            case WAIT:
            case IRRIGATING:
            case FERTIGATING:
            case BETWEEN_CYCLES:
                return true;
        }
        return false;
    }

    /**
     * Every state except UNUSED, INCOMPLETE and FROZEN can be frozen, so IRRIGATING and WAIT both
     * answer true.
     */
    public boolean canFreeze() {
        switch (this) {
            case INCOMPLETE:
            case UNUSED:
                return false;
        }
        return !this.equals(FROZEN);
    }

    public boolean canUnFreeze() {
        return this.equals(FROZEN);
    }
}
