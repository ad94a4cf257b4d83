/*
 * Declares storage and lookup of ObjectLocation records by object ID, by child or target type,
 * within an area given as lists of doubles, or near a latitude and longitude within a range. It
 * also allocates plot IDs, lists tile providers, swaps an old serial for a new one, gives a time
 * zone string for a point and maps an IP address string to a location. Its own methods throw
 * ServerException rather than DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.data.ObjectLocation;

import java.util.List;

public interface LocationService extends Initializable {

	public List<TileInfo> getTileProviders() throws ServerException;

	public ID allocatePlotID(ID plotId) throws ServerException;

	public void replaceTarget(int oldSerial, int newSerial) throws ServerException;

	public void storeLocation(ObjectLocation location) throws ServerException;

	public void storeLocations(List<ObjectLocation> locations) throws ServerException;

	public ObjectLocation getLocationOf(ID objectId) throws ServerException;

	public List<ObjectLocation> getLocationsOf(List<ID> objectIds) throws ServerException;

	public List<ObjectLocation> getChildLocationsOf(ID objectId, ObjectType childType) throws ServerException;

	public List<ObjectLocation> getTargetLocations(List<ID> objectIds, List<ObjectType> targetTypes)
			throws ServerException;

	/**
	 * Takes the same arguments as getTargetLocations, but its result is typed only as Object.
	 */
	public Object getTargetLocationsRaw(List<ID> objectIds, List<ObjectType> targetTypes) throws ServerException;

	public List<ObjectLocation> getLocationsWithin(List<List<Double>> area, ObjectType objectType)
			throws ServerException;

	public List<ObjectLocation> getLocationsNear(double latitude, double longitude, double range,
			ObjectType objectType) throws ServerException;

	public void remove(ObjectLocation location) throws ServerException;

	public void removeLocationOf(ID objectId) throws ServerException;

	public void removeLocationsOf(List<ID> objectIds) throws ServerException;

	public void removeTargetLocations(ID plotId) throws ServerException;

	public String getLocationTimeZone(double latitude, double longitude) throws ServerException;

	public ObjectLocation ip2location(String ipAddress) throws ServerException;

}
