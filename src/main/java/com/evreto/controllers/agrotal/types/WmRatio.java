/*
 * Maps ratio settings to integer codes 0 to 5 and to a multiplier; from V1 to V5 each multiplier
 * is ten times the one before, running from 0.001 to 10.
 */
package com.evreto.controllers.agrotal.types;

public enum WmRatio {
    NONE, V1, V2, V3, V4, V5;

    public static WmRatio fromIDD(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return V1;
            case 2:
                return V2;
            case 3:
                return V3;
            case 4:
                return V4;
            case 5:
                return V5;
        }
        // Unknown codes, such as 6, become NONE and therefore a ratio of 0.
        return NONE;
    }

    public long toIDD() {
        switch (this) {
            case NONE:
                return 0;
            case V1:
                return 1;
            case V2:
                return 2;
            case V3:
                return 3;
            case V4:
                return 4;
            case V5:
                return 5;
        }
        return 0;
    }

    /**
     * NONE gives 0.0f; V3 times 250 yields about 25.0, since 0.1f has no exact binary form.
     */
    public float toRatio() {
        switch (this) {
            case NONE:
                return 0.0f;
            case V1:
                return 0.001f;
            case V2:
                return 0.01f;
            case V3:
                return 0.1f;
            case V4:
                return 1.0f;
            case V5:
                return 10.0f;
        }
        return 0.0f;
    }
}
