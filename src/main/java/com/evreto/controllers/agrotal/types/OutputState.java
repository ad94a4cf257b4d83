/*
 * Decodes output states from codes 0 to 3, reading unknown codes as CLOSED, and tells which manual
 * actions each state allows.
 */
package com.evreto.controllers.agrotal.types;

public enum OutputState {
    CLOSED, OPENED_MANUALLY, OPENED_BY_PROGRAM, SHORTED;

    public static OutputState fromIDD(int state) {
        switch (state) {
            case 0:
                return CLOSED;
            case 1:
                return OPENED_MANUALLY;
            case 2:
                return OPENED_BY_PROGRAM;
            case 3:
                return SHORTED;
        }
        return CLOSED;
    }

    public boolean canOpen() {
        return this.equals(CLOSED);
    }

    /**
     * Only a manually opened output can be closed; OPENED_BY_PROGRAM and SHORTED both answer
     * false.
     */
    public boolean canClose() {
        return this.equals(OPENED_MANUALLY);
    }
}
