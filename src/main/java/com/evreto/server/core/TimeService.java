/*
 * A contract for reading the current time and for setting it from a known value.
 */
package com.evreto.server.core;

public interface TimeService {
	public long getTime();

	public void setTime(long knownTime);
}
