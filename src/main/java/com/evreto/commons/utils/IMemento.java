/*
 * Marker interface that declares no methods, so implementing it requires nothing.
 */
package com.evreto.commons.utils;

public interface IMemento {
}
