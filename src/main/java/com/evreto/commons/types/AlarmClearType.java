/*
 * Defines the scope of an alarm clear, with predicates and a two-way integer code mapping.
 */
package com.evreto.commons.types;

public enum AlarmClearType {
    ALL, TYPE, INDIVIDUAL;
    
    public boolean isTyped() {
        return equals(TYPE);
    }
    
    public boolean isIndividual() {
        return equals(INDIVIDUAL);
    }
    
    public boolean isAll() {
        return equals(ALL);
    }
    
    public static AlarmClearType fromIDD(int value) {
        switch(value) {
        case 0: return ALL;
        case 1: return TYPE;
        case 2: return INDIVIDUAL;
        }
        // Codes outside 0 to 2 fall through to INDIVIDUAL, so fromIDD never returns null.
        return INDIVIDUAL;
    }
    public int toIDD() {
        // The ordinal matches fromIDD only while ALL, TYPE and INDIVIDUAL stay in this declaration
        // order.
        return ordinal();
    }
}
