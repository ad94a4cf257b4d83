/*
 * Converts the three types to integer codes 0, 1 and 2 in declaration order and back; fromIDD
 * reads any other code as DRY, so fromIDD(3).toIDD() is 0.
 */
package com.evreto.controllers.agrotal.types;

public enum WmType {
    DRY, INDUSTRIAL, SEAMETRICS;

    public static WmType fromIDD(int value) {
        switch (value) {
            case 0:
                return DRY;
            case 1:
                return INDUSTRIAL;
            case 2:
                return SEAMETRICS;
        }
        return DRY;
    }

    public long toIDD() {
        switch (this) {
            case DRY:
                return 0;
            case INDUSTRIAL:
                return 1;
            case SEAMETRICS:
                return 2;
        }
        return 0;
    }
}
