/*
 * Reads a unit-joining marker out of a string and writes it back out through toString. "&" means
 * WORK_TOGETHER and "+" means START_TOGETHER.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum SequenceUnitType implements Serializable {
    UNKNOWN, WORK_TOGETHER, START_TOGETHER;

    /**
     * null gives UNKNOWN. "&" is tested first, so "a&b+c" is WORK_TOGETHER, and a non-null string
     * with neither marker is WORK_TOGETHER too.
     */
    public static SequenceUnitType fromIDD(String string) {
        if (string == null) {
            return UNKNOWN;
        }
        if (string.contains("&")) {
            return WORK_TOGETHER;
        }
        if (string.contains("+")) {
            return START_TOGETHER;
        }
        return WORK_TOGETHER;
    }

    /**
     * UNKNOWN prints "?", and fromIDD reads that back as WORK_TOGETHER, not as UNKNOWN.
     */
    @Override
    public String toString() {
        switch (this) {
            case WORK_TOGETHER:
                return "&";
            case START_TOGETHER:
                return "+";
        }

        return "?";
    }

}
