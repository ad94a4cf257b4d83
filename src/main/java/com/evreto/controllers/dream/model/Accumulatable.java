/*
 * Contract for objects with an ID, name and location that carry a float accumulation which can be
 * set, read and reset per AccType.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.server.core.DeviceObject;

public interface Accumulatable {
	public ID getId();
	public String getName();
	public DeviceObject getLocation();
	public void resetAccumulations(AccType type);	
	public void setAccumulation(float value);	
	public float getAccumulation();
}
