/*
 * Flags a valve as a free valve or not, with code 0 for NONE and 1 for FREE_VALVE. Any other code
 * decodes to NONE.
 */
package com.evreto.controllers.dream.types;

public enum ValveSpecialty {
    NONE, FREE_VALVE;

    public static ValveSpecialty fromIDD(int type) {
        switch (type) {
            case 0:
                return NONE;
            case 1:
                return FREE_VALVE;
        }
        return NONE;
    }

    public int toIDD() {
        switch (this){
            case NONE:
                return 0;
            case FREE_VALVE:
                return 1;
        }
        return 0;
    }

    public boolean isFree() {
        return this.equals(FREE_VALVE);
    }

}
