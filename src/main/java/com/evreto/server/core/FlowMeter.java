/*
 * Exposes a meter's name, ID and FlowMeterType, and its current, minimum and maximum flow as
 * floats.
 */
package com.evreto.server.core;

import com.evreto.commons.types.FlowMeterType;
import com.evreto.commons.types.ID;

public interface FlowMeter {

	public String getName();
	
	public ID getId();
	
	public FlowMeterType getFlowMeterType();

	public float getCurrentFlow();

	public float getMinFlow();

	public float getMaxFlow();

}
