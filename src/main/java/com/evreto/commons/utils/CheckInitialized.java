/*
 * Marker annotation for fields, kept at run time so it can be read by reflection; it has no
 * members.
 */
package com.evreto.commons.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface CheckInitialized {
}
