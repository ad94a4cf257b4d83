/*
 * Output data formats, with UNKNOWN as the first constant.
 */
package com.evreto.commons.types;

public enum DataFormat {
    
    UNKNOWN,
    CSV,
    EXCEL;
    
}
