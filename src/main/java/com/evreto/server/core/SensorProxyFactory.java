/*
 * Declares an initializable factory that produces a SensorProxy for a given ObjectSite.
 */
package com.evreto.server.core;

public interface SensorProxyFactory extends Initializable
{
	SensorProxy createSensorProxy(ObjectSite objectSite);
}
