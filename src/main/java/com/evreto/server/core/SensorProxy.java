/*
 * Declares access to a sensor's site, a read-and-update step that may throw any exception, and a
 * reset.
 */
package com.evreto.server.core;

public interface SensorProxy
{
	ObjectSite getSensorSite();

	void readAndUpdate() throws Exception;
	void reset();
}
