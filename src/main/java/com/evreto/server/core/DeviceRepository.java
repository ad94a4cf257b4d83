/*
 * Interface for a store of Device instances keyed by ID. It lists devices, looks up devices,
 * images and single objects, loads from an ID or a Target, and adds or removes devices. It also
 * exposes isInitialized and joinLoader.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.util.Collection;

/**
 * 
 * Device repository main interface
 * 
 * 
 */
public interface DeviceRepository extends Initializable {

	/**
	 * @return True if fully initialized, false otherwise.
	 */
	public boolean isInitialized();

	public Collection<ID> listDevices();

	public void joinLoader();

	public Device getDevice(ID did);

	public Device getDevice(ID did, boolean real);

	public DeviceImage getImage(ID did, boolean real);

	public DeviceObject getObject(ID oid, boolean real);
	
	public Device loadDevice(ID did, boolean loadDocuments) throws DreamException;

	public Device loadDevice(Target target) throws DreamException;

	public void addDevice(Device device);

	public void removeDevice(ID id);

	public void removeAll();
}
