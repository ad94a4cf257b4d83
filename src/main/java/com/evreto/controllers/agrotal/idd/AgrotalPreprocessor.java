/*
 * Listens for Agrotal state updates and reloads the device image through the DeviceAdapter when
 * the reported AT_CONFIG_COUNTER differs from the device's last config time. The repository and
 * adapter are injected, and initialize checks that both are set. postprocess adds no events.
 */
package com.evreto.controllers.agrotal.idd;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.agrotal.model.Agrotal;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.StatusListener;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/** reloads the device image when the controller's config counter changes */
public class AgrotalPreprocessor implements Initializable, StatusListener {

	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Both fields are injected and then checked by initialize.
	 */
	@Autowired private DeviceRepository repository;
	@Autowired private DeviceAdapter adapter;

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
		// Returns false for null updates, non-Agrotal sources, and devices missing from the
		// repository.
		if (update == null || !update.isFrom(DeviceType.AGROTAL)) {
			return false;
		}
		ID did = update.getDeviceID();
		Agrotal device = (Agrotal)repository.getDevice(did);
		if (device == null) {
			return false;
		}
		int index = update.getFieldIndex();
		try {
			// A field value that is not numeric makes parseLong throw. That exception is logged
			// below and the method still returns true.
			if (index == AIDD.AT_CONFIG_COUNTER && device.getLastConfigTime() != Long.parseLong(update.getFieldValue())) {
				log.info(String.format("image %s version changed to %s, reloading...", device, update.getFieldValue()));
				adapter.reload(did);
				// The device is fetched again from the repository after the reload instead of
				// reusing the reference read before it.
				device = (Agrotal)repository.getDevice(did);
				device.getIntValue(AIDD.AT_CONFIG_COUNTER);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Returns true for every Agrotal update whose device is known, even when the reload
		// failed.
		return true;
	}

	@Override
	public Collection<StateUpdateEvent> postprocess(StateUpdateEvent update) {
		// Returns null, so no follow-up events are produced.
		return null;
	}

}
