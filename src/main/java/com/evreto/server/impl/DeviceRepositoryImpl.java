/*
 * Holds the loaded devices in a concurrent map and builds new ones from image files. loadDevice
 * asks the resolver for the family's ImageBuilder, reads the image file named by the device's
 * serial, attaches the administrator's preferences when the device is a Dream, marks it online and
 * stores it. getDevice, getImage and listDevices then read the map. Loading is synchronous, so
 * isInitialized and joinLoader have nothing to wait for.
 */
package com.evreto.server.impl;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.ImageBuilder;
import com.evreto.server.core.Target;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The loaded devices in memory, by ID. A device is built from its image file by its family's
 * ImageBuilder; its controller answers while it is loaded, so it is online.
 */
public class DeviceRepositoryImpl implements DeviceRepository {

	private Logger log = Logger.getLogger(getClass().getName());

	@Autowired private DeviceResolver resolver;
	@Autowired private Administrator admin;

	/**
	 * Lookups and removal pass the caller's ID through getDeviceID first, so an object ID finds
	 * the device it belongs to.
	 */
	private final Map<ID, Device> devices = Maps.newConcurrentMap();

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
		devices.clear();
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public Collection<ID> listDevices() {
		// A copy of the keys, so the caller can keep and iterate it while devices are added or
		// removed.
		return Lists.newArrayList(devices.keySet());
	}

	@Override
	public void joinLoader() {
	}

	@Override
	public Device getDevice(ID did) {
		return devices.get(did.getDeviceID());
	}

	@Override
	public Device getDevice(ID did, boolean real) {
		// real has no effect here: the map holds one device per ID.
		return getDevice(did);
	}

	@Override
	public DeviceImage getImage(ID did, boolean real) {
		Device device = getDevice(did);
		// null when no device is loaded under that ID.
		return device != null ? device.getImage() : null;
	}

	@Override
	public DeviceObject getObject(ID oid, boolean real) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Device loadDevice(ID did, boolean loadDocuments) throws DreamException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds the target's device from its image file, exchange/images/<serial>.img, and adds it;
	 * a Dream or Sapir gets its preferences.
	 */
	@Override
	public Device loadDevice(Target target) throws DreamException {
		ID did = target.getDeviceID();
		ImageBuilder builder = resolver.getImageBuilder(did);
		File file = new File(Environment.makeTargetImageFileName(did.getIddIndex()));
		Device device;
		try {
			// Only a missing file is turned into a DreamException naming the path; other failures
			// from createDevice pass up unchanged.
			device = builder.createDevice(did, new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new DreamException(String.format("no image file %s", file.getPath()));
		}
		if (device instanceof Dream) {
			((Dream) device).setPreferences(admin.findDreamPrefs(did, true));
		}
		// Marked online before it is stored, so readers of the map never see it offline; a device
		// already held under the same ID is replaced.
		device.setOnline(true);
		addDevice(device);
		log.info(String.format("loaded %s %d", did.getDeviceType(), did.getIddIndex()));
		return device;
	}

	@Override
	public void addDevice(Device device) {
		devices.put(device.getId(), device);
	}

	@Override
	public void removeDevice(ID id) {
		devices.remove(id.getDeviceID());
	}

	@Override
	public void removeAll() {
		throw new UnsupportedOperationException();
	}
}
