package com.evreto.controllers.dream.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.StatusListener;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.GroupUpdateEvent;
import com.evreto.server.core.events.SequenceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class DreamPreprocessor implements Initializable, StatusListener {
	
	private Logger					log				= Logger.getLogger(getClass());
	
	@CheckInitialized
	private DeviceRepository		repository;
	
	@CheckInitialized
	private ImageHelper				imageHelper;
	
	@CheckInitialized
	private DeviceAdapter			adapter;
	
	@CheckInitialized
	private Administrator			admin;
	
	@Override
	public void initialize() throws DreamException {
		// Verifies through Utils.checkFieldsInitialized that all four @CheckInitialized
		// collaborators were set.
		Utils.checkFieldsInitialized(this);
	
		log.trace("initialized");
	}
	
	@Override
	public void terminate() throws DreamException {
		log.trace("terminated");
	}
	
	@Override
	public boolean preprocess(StateUpdateEvent event) {
		if (event == null || !(event.isDream())) {
			return false;
		}
		
		// System events are republished on the DEVICE_EVENT topic and stopped here. Sequence and
		// group updates go on after handling, while device updates let handleDeviceUpdate decide.
		if (event.isSystemEvent()) {
			Events.pulse(ServiceTopic.DEVICE_EVENT, event);
			return false;
		}
		else if (event.isProgramSequenceUpdate()) {
			handleSequenceUpdate(event);
		} 
		else if (event.isValveGroupContentUpdate()) {
			handleValveGroupContentUpdate(event);
			
		} else if (event.isDeviceUpdate()) {
			return handleDeviceUpdate(event);
		}
		
		return true;
	}

	@Override
	public Collection<StateUpdateEvent> postprocess(StateUpdateEvent update) {
		// Returns the derived events, or an empty list when none apply or the update is not for
		// this controller type.
		Collection<StateUpdateEvent> list = Lists.newArrayList();
		
		if (!update.isDream()) {
			return list;
		}
		
		// mirror fertilizer field 105 to its fert meter (object type 18)
		if (update.isFrom(17, 105)) {
			DeviceImage image = repository.getImage(update.getDeviceID(), false);
			if (image != null) {
				Fertilizer fert = (Fertilizer)image.getObject(update.getObjectID());
				if (fert != null && fert.getFertMeter() != null) {
					StateUpdateEvent event = new StateUpdateEvent();
					event.setDeviceID(update.getDeviceID());
					event.setObjectID(fert.getFertMeter().getId());
					event.setFieldIndex(105);
					// The signature follows the "type:index.field:0" pattern, so a meter with
					// index 3 gets "18:3.105:0".
					event.setFieldSignature(String.format("%d:%d.%d:0", 18, fert.getFertMeter().getId().getIddIndex(), 105));
					event.setFieldValue(update.getFieldValue());
					list.add(event);
				}
			}
		}
		// on filter site field 112 update, publish the filter site field 118
		if (update.isFrom(12, 112)) {
			DeviceImage image = repository.getImage(update.getDeviceID(), false);
			if (image != null) {
				FilterSite site = (FilterSite) image.getObject(update.getObjectID());
				if (site != null) {
					StateUpdateEvent event = new StateUpdateEvent();
					event.setDeviceID(update.getDeviceID());
					event.setObjectID(update.getObjectID());
					event.setFieldIndex(118);
					event.setFieldSignature(String.format("%d:%d.%d:%d", 12, update.getObjectID().getIddIndex(), 118, 0));
					// The value is read from the site object in the image, not from the incoming
					// update.
					event.setFieldValue(""+site.getIntValue(118));
					list.add(event);
				}
			}
		}		
		// mirror dp sensor value (field 105) to dp meter field 1000
		if (update.isFrom(31, 105)) {
			DeviceImage image = repository.getImage(update.getDeviceID(), false);
			if (image != null) {
				Sensor s = (Sensor) image.getObject(update.getObjectID());
				if (s != null && s.getDelegate() != null && s.getDelegate() instanceof DpSensor) {
					ID dpid = s.getDelegate().getId();
					StateUpdateEvent event = new StateUpdateEvent();
					event.setDeviceID(update.getDeviceID());
					event.setObjectID(dpid);
					event.setFieldIndex(1000);
					event.setFieldSignature(String.format("%d:%d.%d", 15, dpid.getIddIndex(), 1000));
					// The sensor value is scaled by 1000 and printed without decimals, so 0.25 is
					// sent as "250"; this signature has no trailing ":0" part.
					event.setFieldValue(String.format("%.0f", s.getCurrentValue() * 1000));
					list.add(event);
				}
			}
		}
		// sensor fields 111 and 112 affect the device preferences, save them
		if (update.isFrom(31, 111) || update.isFrom(31, 112)) {
			ID did = update.getDeviceID();
			Dream device = (Dream)repository.getDevice(did);
			if (device != null) {
				// Only the preferences are saved; no derived event is added.
				admin.save(device.getPreferences());
			}
		}
		
		return list;
	}
	
	@SuppressWarnings("deprecation")
	protected boolean handleDeviceUpdate(StateUpdateEvent event) {
		ID did = event.getDeviceID();
		Dream device = (Dream)repository.getDevice(did);
		if (device == null) {
			return false;
		}
		
		int index = event.getFieldIndex();
		
		// The device time arrives in seconds; the update goes on only when it differs from the
		// device clock by more than 31 seconds. 100 against a clock of 120000 ms differs by 20000
		// ms, so it is stopped.
		if (index == 210) {
			long time = Long.parseLong(event.getFieldValue()) * 1000L;
			return Math.abs(time - device.getCurrentTime()) > 31000L;
			
		} else if (index == 202) {
			try {
				// Failures pushing the new name are ignored, and the update goes on either way.
				admin.update(Lists.newArrayList(event.getDeviceID()), "name", event.getFieldValue());
			} catch(Exception e) {
			}
			
			return true;
			
		} else if ((index == 246 && device.getLastResetTime() != Long.parseLong(event.getFieldValue()) * 1000L)
			|| (index == 245 && device.getLastConfigTime() != Long.parseLong(event.getFieldValue()) * 1000L) ) {

			log.info(String.format(
				"target [%d] image version changed",
				device.getSerialNumber()
			));
			
			try {
				adapter.reload(did);
			} catch(Exception e) {
			}
		}
		
		return true;
	}

	protected void handleSequenceUpdate(StateUpdateEvent event) {
		// Lowercasing and removing spaces lets sequences that differ only in case or spacing
		// compare as equal.
		String incoming = StringUtils.replace(
			event.getFieldValue().toLowerCase().trim(), " ", ""
		);
		
		Dream device = (Dream) repository.getDevice(event.getDeviceID());
		if (device == null) {
			log.warn(String.format("target [%s] is offline", event.getDeviceID()));
			return;
		}
		
		log.info(String.format(
			"handling sequence update [%s] in [%s] for program [%s]",
			incoming, device, event.getObjectID()
		));
		
		Program program = (Program)device.getImage().getObject(event.getObjectID());
		
		// handle new program case
		if (!incoming.isEmpty() && (program == null || program.getSequence().isEmpty())) {
			try {
				program = imageHelper.createProgram(
					device.getDeviceID(),
					event.getObjectID().getIddIndex(),
					event.getFieldValue(), false
				);
				
				Events.pulse(new SequenceEvent(null, program.getId(), Modification.NEW, program.getFields(true)));
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			
			return;
		}
		
		// handle program sequence update
		if (program != null) {
			String current = StringUtils.replace(
				program.getSequenceStringIDD().toLowerCase().trim(), " ", ""
			);
		
			// A changed sequence, including one that became empty, rebuilds the program from the
			// normalized text and announces it as RESTRUCTURED.
			if (!current.equals(incoming)) {
				log.info(String.format(
						"%s program [%s] sequence [%s] changed to [%s], restructuring",
						device,
						program.getName(),
						current,
						incoming
				));
					
				try {
					imageHelper.createSequence(program, incoming, false);
					Events.pulse(new SequenceEvent(null, program.getId(), Modification.RESTRUCTURED, program.getFields(true)));
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}
	
	protected void handleValveGroupContentUpdate(StateUpdateEvent event) {
		log.trace(String.format(
			"handling valve group update in target [%s] for group [%s]",
			event.getDeviceID(), event.getObjectID()
		));

		Dream device = (Dream) repository.getDevice(event.getDeviceID()); 
		if (device == null) {
			log.warn(String.format("target [%s] is unexpected", event.getDeviceID()));
			return;
		}
		
		try {
			// A cast failure or a rebuild failure is logged by the catch below, and then no
			// GroupUpdateEvent is published.
			ValveGroup group = (ValveGroup)device.getImage().getObject(event.getObjectID());
			if (group == null) {
				log.warn(String.format(
					"there is no group [%s] in target [%s]",
					event.getObjectID(), event.getDeviceID()
				));
				return;
			}
			
			imageHelper.recreateValveGroup(group, event.getFieldValue());
			Events.pulse(new GroupUpdateEvent(group.getId(), event.getFieldValue()));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Setters used to inject the collaborators that initialize checks.
	 */
	public void setRepository(DeviceRepository repository) {
		this.repository = repository;
	}
	
	public void setImageHelper(ImageHelper imageHelper) {
		this.imageHelper = imageHelper;
	}
	
	public void setAdmin(Administrator admin) {
		this.admin = admin;
	}
	
	public void setAdapter(DeviceAdapter adapter) {
		this.adapter = adapter;
	}
}
