/*
 * Reads a severity name without case sensitivity; null or any unmatched string counts as ERROR,
 * not INFO.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum SystemEventSeverity implements Serializable {
    INFO, ERROR;

    public static SystemEventSeverity fromString(String s) {
        if (ERROR.name().equalsIgnoreCase(s)) {
            return ERROR;
        }
        if (INFO.name().equalsIgnoreCase(s)) {
            return INFO;
        }
        return ERROR;
    }

}
