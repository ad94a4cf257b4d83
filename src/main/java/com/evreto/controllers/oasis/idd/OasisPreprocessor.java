/*
 * Inspects Oasis state updates before they are handled. An update to the controller container's
 * content-id field makes the adapter reload the device, and an update to its name field pushes the
 * new value to the administrator as "name". Updates that are null, not from an Oasis, or for a
 * device missing from the repository return false; the rest return true, and failures from reload
 * or the admin update are swallowed. postprocess returns null. repository, adapter and admin must
 * be set before initialize.
 */
package com.evreto.controllers.oasis.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.oasis.model.Oasis;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.StatusListener;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;

import org.apache.log4j.Logger;

public class OasisPreprocessor implements Initializable, StatusListener {

	private Logger log = Logger.getLogger(this.getClass());

	// properties
	
	@CheckInitialized
	private DeviceRepository repository; 
	@CheckInitialized
	private DeviceAdapter adapter;
	@CheckInitialized
	private Administrator admin;
	
	public OasisPreprocessor() {
		
	}
	
	@Override
	public void initialize() throws DreamException {
		
		Utils.checkFieldsInitialized(this);
		log.trace("initialized");
	}
	
	@Override
	public void terminate() throws DreamException {
		log.trace("terminated");
	}
	
	@Override
	public boolean preprocess(StateUpdateEvent update) {

		if (update == null) return false;
		if (!update.isFrom(DeviceType.OASIS)) return false;

		// Only devices the repository already holds are handled; unknown IDs return false.
		Oasis oasis = (Oasis) repository.getDevice(update.getDeviceID());
		if (oasis == null) return false;

		if (update.isFromObject(OIDD.CONTAINER_CONTROLLER)) {

			// header field 31 changed: reload the device
			if (update.getFieldIndex() == OIDD.OASIS_CONTENT_ID) {

				// A failed reload is ignored, and the name check below still runs for the same
				// update.
				try {adapter.reload(update.getDeviceID());} catch (DreamException e) {}
			}
		}

		// Name
		if (update.isFromObject(OIDD.CONTAINER_CONTROLLER) && update.getFieldIndex() == OIDD.OASIS_NAME) {

			try {
				// The update is applied to a one-element list holding just this device.
				admin.update(
					Lists.newArrayList(new ID[] {update.getDeviceID()}), 
					"name", 
					update.getFieldValue());
			}
			catch(Exception e) {
			}
		}
		
		// True is returned even when the update matched neither field.
		return true;
	}

	@Override
	public Collection<StateUpdateEvent> postprocess(StateUpdateEvent update) {
		
		return null;
	}

	// accessors
	
	public void setRepository(DeviceRepository repository) {
		this.repository = repository;
	}
	public void setAdmin(Administrator admin) {
		this.admin = admin;
	}
	public void setAdapter(DeviceAdapter adapter) {
		this.adapter = adapter;
	}
}
