/*
 * Converts the three delay modes to and from integer codes 0 to 2 in declaration order.
 */
package com.evreto.controllers.agrotal.types;

public enum AgrotalMvMode {
    NO_DELAY, DELAY_BEFORE, DELAY_AFTER;

    public static AgrotalMvMode fromIDD(int value) {
        switch (value) {
            case 0:
                return NO_DELAY;
            case 1:
                return DELAY_BEFORE;
            case 2:
                return DELAY_AFTER;
        }
        // Codes outside 0..2, for example 3, become NO_DELAY instead of raising an error.
        return NO_DELAY;
    }

    public long toIDD() {
        switch (this) {

            case NO_DELAY:
                return 0;
            case DELAY_BEFORE:
                return 1;
            case DELAY_AFTER:
                return 2;
        }
        return 0;
    }
}
