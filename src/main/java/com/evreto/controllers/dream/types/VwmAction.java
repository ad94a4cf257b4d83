/*
 * Maps a close/open command to code 0 or 1 and back. Any other int decodes to CLOSE, and toIDD
 * returns a long.
 */
package com.evreto.controllers.dream.types;

public enum VwmAction {

    CLOSE,

    OPEN;

    public static VwmAction fromIDD(int value) {
        switch (value) {
            case 0:
                return CLOSE;
            case 1:
                return OPEN;
        }
        return CLOSE;
    }

    public long toIDD() {
        switch (this) {
            case CLOSE:
                return 0;
            case OPEN:
                return 1;
        }
        return 0;
    }

}
