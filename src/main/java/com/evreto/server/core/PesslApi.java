/*
 * Calls to a PESSL service that return raw string responses for stations, one station, its
 * sensors, or an arbitrary resource.
 */
package com.evreto.server.core;

import org.apache.commons.configuration.PropertiesConfiguration;

/** This interface defines the PESSL API */

public interface PesslApi
{
  String getStations() throws Exception;
  String getStation(String stationID) throws Exception;
  String getSensors(String stationID) throws Exception;
  String get(String resource, PropertiesConfiguration config) throws Exception;
}
