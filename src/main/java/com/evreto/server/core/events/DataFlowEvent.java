/*
 * Records one data transfer: its size, and whether it flowed in (true) or out (false).
 */
package com.evreto.server.core.events;

import java.io.Serializable;

public class DataFlowEvent implements Serializable
{
	private boolean inflow;
	private long size;

	public DataFlowEvent(long size, boolean inflow)
	{
		this.size = size;
		this.inflow = inflow;
	}

	public boolean isInflow()
	{
		return inflow;
	}

	public long getSize()
	{
		return size;
	}
}
