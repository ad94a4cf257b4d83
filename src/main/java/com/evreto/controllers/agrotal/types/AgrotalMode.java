/*
 * Converts the two modes to and from integer codes, 0 for IRRIGATION and 1 for FILTRON; fromIDD
 * falls back to IRRIGATION for unknown codes, so fromIDD(-1) yields IRRIGATION.
 */
package com.evreto.controllers.agrotal.types;

public enum AgrotalMode {
    IRRIGATION, FILTRON;

    public static AgrotalMode fromIDD(int value) {
        switch (value) {
            case 0:
                return IRRIGATION;
            case 1:
                return FILTRON;
        }
        return IRRIGATION;
    }

    public long toIDD() {
        switch (this) {

            case IRRIGATION:
                return 0;
            case FILTRON:
                return 1;
        }
        return 0;
    }

    public boolean isIrrigation() {
        return this.equals(IRRIGATION);
    }
}
