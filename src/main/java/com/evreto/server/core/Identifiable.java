/*
 * Serializable object exposing an id typed only as Object.
 */
package com.evreto.server.core;

import java.io.Serializable;

public interface Identifiable extends Serializable {

	public Object getId();

}
