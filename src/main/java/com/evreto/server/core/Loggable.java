/*
 * Gets and sets a DaqRate on an object.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DaqRate;

public interface Loggable {

	public void setDaqRate(DaqRate rate);

	public DaqRate getDaqRate();

}
