/*
 * Holds a timestamp and 100 float slots that start as NaN to mark them unset; reads outside the
 * range return NaN and writes outside it are ignored.
 */
package com.evreto.server.core.data;

import java.io.Serializable;

public class TObservation implements Serializable
{
	private long time;
	private float[] values = new float[100];
	
	public TObservation(long time)
	{
		this.time = time;
		for (int i = 0; i < values.length; i++)
			values[i] = Float.NaN;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public float getValue(int index)
	{
		return index >= 0 && index < values.length ? values[index] : Float.NaN;
	}
	
	public void setValue(int index, float value)
	{
		if (index >= 0 && index < values.length)
			values[index] = value;
	}
}
