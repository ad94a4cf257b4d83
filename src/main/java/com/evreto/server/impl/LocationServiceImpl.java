/*
 * Holds object locations in a concurrent map keyed by object ID. removeLocationOf is the only
 * method that uses the map; every other location query, store or removal throws
 * UnsupportedOperationException, and initialize and terminate do nothing.
 */
package com.evreto.server.impl;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.ServerException;
import com.evreto.server.core.TileInfo;
import com.evreto.server.core.data.ObjectLocation;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Object locations in memory, by object id.
 */
public class LocationServiceImpl implements LocationService {

	/**
	 * Entries are matched through the ID's equals and hashCode, so removal needs an ID equal to
	 * the stored key.
	 */
	private final Map<ID, ObjectLocation> locations = Maps.newConcurrentMap();

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
	}

	@Override
	public void removeLocationOf(ID objectId) throws ServerException {
		// Removing an ID that has no entry does nothing, and the map removal raises no
		// ServerException.
		locations.remove(objectId);
	}

	@Override
	public List<TileInfo> getTileProviders() throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ID allocatePlotID(ID plotId) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void replaceTarget(int oldSerial, int newSerial) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeLocation(ObjectLocation location) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeLocations(List<ObjectLocation> locations) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectLocation getLocationOf(ID objectId) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ObjectLocation> getLocationsOf(List<ID> objectIds) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ObjectLocation> getChildLocationsOf(ID objectId, ObjectType childType) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ObjectLocation> getTargetLocations(List<ID> objectIds, List<ObjectType> targetTypes) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getTargetLocationsRaw(List<ID> objectIds, List<ObjectType> targetTypes) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ObjectLocation> getLocationsWithin(List<List<Double>> area, ObjectType objectType) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ObjectLocation> getLocationsNear(double latitude, double longitude, double range, ObjectType objectType) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(ObjectLocation location) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeLocationsOf(List<ID> objectIds) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeTargetLocations(ID plotId) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLocationTimeZone(double latitude, double longitude) throws ServerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectLocation ip2location(String ipAddress) throws ServerException {
		throw new UnsupportedOperationException();
	}

}
