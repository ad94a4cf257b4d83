/*
 * Names three access modes, each with a predicate that is true only for its own constant.
 */
package com.evreto.commons.types;

public enum AccessMode {
    NORMAL, RESTRICTED, NOANALYSIS;
    public boolean isNormal() {
        return equals(NORMAL);
    }
    public boolean isRestricted() {
        return equals(RESTRICTED);
    }
    public boolean isNoAnalysis() {
        return equals(NOANALYSIS);
    }
}
