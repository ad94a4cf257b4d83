package com.evreto.server.impl;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.ImageParser;
import com.evreto.server.core.StatusHandler;
import com.evreto.server.core.StatusListener;
import com.evreto.server.core.events.StateUpdateEvent;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Takes a controller's state updates, each a line as in its image (e.g. "32:1.115:0=1"), through
 * the family's preprocessor into the device model, then applies what the preprocessor's
 * postprocess adds.
 */
public class StatusHandlerImpl implements StatusHandler {

	private Logger log = Logger.getLogger(getClass().getName());

	@Autowired private DeviceRepository repository;
	@Autowired private DeviceResolver resolver;
	@Autowired private ImageParser imageParser;

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
	}

	/**
	 * Applies the fields' values as updates.
	 */
	@Override
	public void readAndUpdate(ID objectId, Collection<ImageField> imageFields) throws DreamException {
		// All fields' lines are gathered first, so one dispatch covers them and the device is
		// looked up once.
		List<String> lines = Lists.newArrayList();
		for (ImageField field : imageFields) {
			lines.addAll(field.toIddFormat());
		}
		dispatchUpdates(objectId, lines);
	}

	/**
	 * A malformed line is logged and left out; the updates of a device that is not loaded are
	 * dropped. The device's own ID gives the updates its family.
	 */
	@Override
	public void dispatchUpdates(ID objectId, Collection<String> keys) {
		ID did = objectId.getDeviceID();
		Device device = repository.getDevice(did);
		if (device == null) {
			log.warn(String.format("updates for device %s that is not loaded", did));
			return;
		}
		StatusListener listener = resolver.getPreprocessor(did);
		List<StateUpdateEvent> updates = Lists.newArrayList();
		for (String line : keys) {
			try {
				// A line that fails to parse throws here and only that line is skipped; the others
				// still apply.
				StateUpdateEvent update = imageParser.createUpdateEvent(device.getId(), line);
				// With no preprocessor every parsed line is kept; a preprocessor returning false
				// drops that line.
				if (listener == null || listener.preprocess(update)) {
					updates.add(update);
				}
			} catch (DreamException e) {
				log.error(e.getMessage());
			}
		}
		// a preprocessor may have reloaded the device
		device = repository.getDevice(did);
		device.updateStates(updates);
		if (listener == null) {
			return;
		}
		// Postprocessing runs only after the whole batch is applied, in the batch's order. What it
		// adds is applied as its own batch and is not postprocessed again.
		for (StateUpdateEvent update : updates) {
			Collection<StateUpdateEvent> more = listener.postprocess(update);
			if (more != null && !more.isEmpty()) {
				device.updateStates(Lists.newArrayList(more));
			}
		}
	}
}
