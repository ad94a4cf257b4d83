/*
 * Ways a result can be delivered, with NONE as the first constant.
 */
package com.evreto.commons.types;

public enum DeliveryType {
    
    NONE,
    EMAIL,
    UPLOAD;
    
}
