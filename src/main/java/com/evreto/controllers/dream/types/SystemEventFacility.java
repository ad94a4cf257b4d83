/*
 * Turns a facility name into a constant without case sensitivity. Anything not recognised becomes
 * SYSTEM.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum SystemEventFacility implements Serializable {
    SYSTEM, COMM, IRRIGATION, FERTILIZATION, FILTRATION, LEAKAGE;

    /**
     * Compares against each constant's name() using equalsIgnoreCase, so "comm" gives COMM. null
     * matches nothing, and neither does an unknown name; both end at SYSTEM instead of throwing
     * the way valueOf would.
     */
    public static SystemEventFacility fromString(String s) {
        if (SYSTEM.name().equalsIgnoreCase(s)) {
            return SYSTEM;
        }
        if (COMM.name().equalsIgnoreCase(s)) {
            return COMM;
        }
        if (IRRIGATION.name().equalsIgnoreCase(s)) {
            return IRRIGATION;
        }
        if (FERTILIZATION.name().equalsIgnoreCase(s)) {
            return FERTILIZATION;
        }
        if (FILTRATION.name().equalsIgnoreCase(s)) {
            return FILTRATION;
        }
        if (LEAKAGE.name().equalsIgnoreCase(s)) {
            return LEAKAGE;
        }
        return SYSTEM;
    }
}
