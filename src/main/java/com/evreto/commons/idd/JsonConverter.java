/*
 * Turns device state into JsonBag trees for the user bound to the current thread: full device
 * images, short summaries, observation and consumption series, fertilizer recipes, and batches of
 * service events. setUser must run on the same thread before any method that reads caller.get(),
 * because the authorizer and restriction checks take that user. convert groups events by device id
 * and dispatches each one by topic into one per-device "data" bag with dotted keys. state2json
 * tries its special handlers in a fixed order before falling back to a generic field update keyed
 * by object path and field name.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.ImageAuthFilter;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.oasis.model.Input;
import com.evreto.controllers.oasis.model.Oasis;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.FertRecipe;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.Firewall;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.Season;
import com.evreto.server.core.SeasonedItem;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.data.Consumption;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.SequenceEvent;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;
import com.evreto.server.impl.DeviceResolver;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class JsonConverter {

	static Logger log = Logger.getLogger(JsonConverter.class);

	/**
	 * Each thread sees only its own user. The value stays on a pooled thread until setUser
	 * replaces it, so every request must set it before converting.
	 */
	private final static ThreadLocal<User> caller = new ThreadLocal<User>();
	@Autowired protected DeviceRepository repo;

	@Autowired protected DeviceResolver resolver;

	@Autowired protected ImageHelper imageHelper;

	@Autowired protected Authorizer authorizer;

	/**
	 * Finds targets by serial and turns affiliate and project ids into display strings for the
	 * info bag.
	 */
	@Autowired protected Administrator admin;
	
	@Autowired private AnalysisLibrary analysisLibrary;

	@Autowired private Firewall firewall;

	public JsonConverter() {
	}

	/**
	 * Binds the user for the calling thread only; conversions on other threads do not see it.
	 */
	public void setUser(User user) {
		caller.set(user);
	}

	/**
	 * The target found by serial is dereferenced on both paths, so admin must know every converted
	 * device. Offline devices get the short form, which still receives the device object. Online
	 * devices are saved through ImageAuthFilter and then have info fields appended.
	 */
	public JsonBag convertDevice(Device device) {
		Target target = admin.findTargetBySerial(device.getSerialNumber());

		if (!device.isOnline())
			return convertDeviceShort(target, device);

		// device image, filtered for the calling user
		JsonBag bag = device.save(new ImageAuthFilter(authorizer, caller.get()));

		// append added values
		bag.getBag("info").append("affiliate", admin.id2display(target.getAffiliate()));
		// Unbound targets get an empty string, so the project key is always present.
		bag.getBag("info").append("project", target.isBound() ? admin.id2display(target.getProject()) : "");
		bag.getBag("info").append("restricted", caller.get().hasRestrictions(device.getSerialNumber()));

		return bag;
	}

	/**
	 * The device may be null. In that case only target-derived info and connectivity state are
	 * written, "online" is false and no battery bag is added.
	 */
	public JsonBag convertDeviceShort(Target target, Device device) {

		JsonBag bag = new JsonBag();

		// tzOffset is the target zone's current offset in whole minutes. For example, 7,200,000 ms
		// divided by 60000 gives 120, and long division truncates any seconds.
		JsonBag info = new JsonBag()
				.append("serial", target.getSerial())
				.append("name", target.getName())
				.append("tzOffset", target.getTimeZone().getOffset(System.currentTimeMillis()) / 60000L)
				.append("affiliate", admin.id2display(target.getAffiliate()))
				.append("project", target.isBound() ? admin.id2display(target.getProject()) : "")
				.append("restricted", caller.get().hasRestrictions(target.getSerial()))
				.append("app", target.getDeviceType().ordinal());
		
		// A device counts as online only when the target reports online and a device object was
		// supplied.
		JsonBag state = new JsonBag()
				.append("online", target.isOnline() && device != null)
				.append("blocked", firewall.isBlocked(target.getDeviceID()))
				.append("connectionTime", target.getLastConnectionTime())
				.append("disconnectionTime", target.getLastDisconnectionTime() );

		// With a device present, int field 252 of the device object is appended under tzOffset as
		// well. The cast requires every Device passed here to be a DeviceObject.
		if (device != null) {
			info.append("tzOffset", ((DeviceObject)device).getIntValue(252));
			info.append("version", device.getFirmwareVersion());
			state
			.append("alarms", device.hasAlarms())
			.append("time", device.getCurrentTime())
			.append("irrigation", authorizer.getIrrigationState(device, caller.get()).toIrrigation())
			.append("flushing", authorizer.getFlushingState(device, caller.get()).toFlushing())
			.append("comm", device.getCommState().toComm())
			.append("hardware", device.getHardwareState().toHardware())
			.append("ac", device.getAcState().toHardware())
			.append("flow", device.hasFlow())
			;
			// The battery bag exists only when a device is present, so readers of the short form
			// cannot rely on the "battery" key.
			JsonBag battery = new JsonBag()
					.append("state", device.getBatteryState().toBattery())
					.append("voltage", device.getBatteryVoltage());

			bag.append("battery", battery);
		}

		bag.append("info", info);
		bag.append("state", state);

		return bag;
	}

	/**
	 * A null type keeps every dataset; otherwise only datasets of that type are kept. Each kept
	 * dataset becomes a single-key bag. The key is the observed uid in IDD format, otherwise the
	 * image path from imageHelper.
	 */
	public List<JsonBag> convertObservations(List<Observations> datasets, ObservationType type, boolean iddFormat) {

		JsonBag b = new JsonBag("list");

		for (Observations dataset : datasets) {

			if (type != null && (type != dataset.getType()))
				continue;

			ID oid = dataset.getObserved();

			JsonBag cbag = new JsonBag();
			String seriesName = iddFormat ? oid.getUid() :  imageHelper.id2path(oid);
			cbag.append(seriesName, dataset.getDataset());
			b.append(cbag);
		}

		return b.getList();
	}

	public List<JsonBag> convertObservations(List<Observation> observations) {

		JsonBag b = new JsonBag("list");
		// The whole list is appended in one call instead of entry by entry.
		b.append(observations);

		return b.getList();
	}
	
	public JsonBag convertConsumptions(Map<ID, List<Consumptions>> datasets, boolean includeNpk) {
		// Delegates with includeUid set to false.
		return convertConsumptions(datasets, includeNpk, false);
	}

	/**
	 * Produces one entry per observed id, keyed by oid.toString(), holding that id's converted
	 * series list. Entries follow the iteration order of the supplied map.
	 */
	public JsonBag convertConsumptions(Map<ID, List<Consumptions>> datasets, boolean includeNpk, boolean includeUid) {

		JsonBag b = new JsonBag();

		for (ID oid : datasets.keySet()) {
			List<JsonBag> valveBag = convertConsumptions(datasets.get(oid), includeNpk, includeUid);

			b.put(oid.toString(), valveBag);
		}

		return b; 
	}

	public List<JsonBag> convertConsumptions(List<Consumptions> datasets, boolean includeNpk) {
		return convertConsumptions(datasets, includeNpk, false);
	}

	/**
	 * NPK-typed series are dropped unless includeNpk is set. Each kept series is a bag holding the
	 * bucket list under the name from imageHelper.makeSeriesName, plus the consumer uid when
	 * includeUid is set.
	 */
	public List<JsonBag> convertConsumptions(List<Consumptions> datasets, boolean includeNpk, boolean includeUid) {

		JsonBag b = new JsonBag("list");

		for (Consumptions consumptions : datasets) {

			if (!includeNpk && consumptions.getType().isNPK())
				continue;

			JsonBag cbag = new JsonBag();
			if (includeUid)
				cbag.append("uid", consumptions.getConsumer().getUid());
			
			String seriesName = imageHelper.makeSeriesName(consumptions);
			cbag.append(seriesName, consumptions.getBuckets());
			b.append(cbag);
		}

		return b.getList();
	}

	/**
	 * Emits one list entry per consumption bucket of the single dataset.
	 */
	public List<JsonBag> convertConsumptions(Consumptions dataset) {

		JsonBag b = new JsonBag("list");

		for (Consumption consumption : dataset.getBuckets()) {
			b.append(consumption);
		}

		return b.getList();
	}
	
	/**
	 * Each recipe is saved and then given an "items" list, which is present even when empty. Items
	 * that imageHelper cannot resolve to a fertilizer on this device are dropped. An unknown
	 * season yields an empty name and zero start and end times.
	 */
	public List<JsonBag> convertRecipes(Device device,  List<FertRecipe> recipes, boolean includeUid) {

		// hold list of all recipes
		JsonBag b = new JsonBag("list");
		
		// ...for each recipe, add all items as a list
		for (FertRecipe recipe : recipes) {
			JsonBag recipeBag = recipe.save();
			JsonBag itemsBag = new JsonBag("items");	// hold all items per recipe

			 for (SeasonedItem item : recipe.getItems()) {
				 
				 Fertilizer fert = imageHelper.seasoned2fertilizer(device, item);
				 
				 if (fert == null)
					 continue;
				 
				 Season s = analysisLibrary.findSeason(item.getSeason());
				 JsonBag itemBag = new JsonBag();
				 
				 if (includeUid)
					 itemBag.append("uid", fert.getId().getUid());
				 
				 itemBag.append("fertilizer", fert.getSeriesName());
				 itemBag.append("seasonName", (s != null ? s.getName() : ""));
				 itemBag.append("seasonStartTime", (s != null ? s.getFrom() : 0L));
				 itemBag.append("seasonEndTime", (s != null ? s.getUntil() : 0L));
				 itemsBag.append(itemBag);
			 }
			 
			 recipeBag.append("items", itemsBag.getList());
			 b.append(recipeBag);
		}

		return b.getList();
	}

	/**
	 * A null or empty input gives an empty list. Otherwise there is one entry per device id, in
	 * TreeMap order, for each device whose events produced at least one key.
	 */
	public List<JsonBag> convert(List<ServiceEvent> events) {

		// hold list of all events
		JsonBag response = new JsonBag("list");
		
		if (events == null || events.isEmpty())
			return response.getList();

		// ...for each device image, hold states or objects updates
		Map<ID, List<ServiceEvent>> map = sort(events);
		
		for (ID did : map.keySet()) {
			
			// The device may be null here. The TARGET_CONNECTION and SEQUENCE_CHANGED cases and
			// deviceState2json check for null.
			Device device = repo.getDevice(did);
			JsonBag ubag = new JsonBag();
			// ubag is nested by reference, so every handler below writes straight into this
			// device's "data" entry.
			JsonBag bag = new JsonBag().append("serial", did.getIddIndex()).append("data", ubag);
			
			for (ServiceEvent event : map.get(did)) {

				ServiceTopic topic = event.getTopic();

				// Events without a topic are skipped silently.
				if (topic == null)
					continue;

				switch (topic) {

				case DEVICE_STATES:
					// For this topic the event data is cast to DeviceStateEvent.
					StateType state = ((DeviceStateEvent)event.getData()).getState();
					deviceState2json(device, state, ubag);
					break;

				case IMAGE_UPDATES:
					List<StateUpdateEvent> updates = (List<StateUpdateEvent>)event.getData();
					for (StateUpdateEvent update : updates)
						state2json(update, ubag);
					break;
					
				// If the repository holds the device, it is reported online with fresh live state.
				// If not, it is reported offline with its firewall block flag and a disconnection
				// time. That time falls back to now when the event carries no target.
				case TARGET_CONNECTION:
					if (device != null) {
						ubag.put("state.online", true);
						ubag.put("state.alarms", device.hasAlarms());
						ubag.put("state.time", device.getCurrentTime());
						ubag.put("state.irrigation", authorizer.getIrrigationState(device, caller.get()).toIrrigation());
						ubag.put("state.flushing", authorizer.getFlushingState(device, caller.get()).toFlushing());
						ubag.put("state.comm", device.getCommState().toComm());
						ubag.put("state.hardware", device.getHardwareState().toHardware());
						ubag.put("state.ac", device.getAcState().toHardware());
						ubag.put("state.flow", device.hasFlow());
					}
					else {
						ConnectivityEvent ev = (ConnectivityEvent) event.getData();
						Target target = ev.getTarget();
						ubag.put("state.online", false);
						ubag.put("state.blocked", firewall.isBlocked(did));
						ubag.put("state.disconnectionTime", target != null ? target.getLastDisconnectionTime() : System.currentTimeMillis());
					}

					break;

				case PREFS_UPDATE:

					// Both preference and reload events only stamp the current time, which marks
					// the image as reloaded.
					ubag.put("state.loadTime", System.currentTimeMillis());
					break;

				case IMAGE_RELOADED:

					ubag.put("state.loadTime", System.currentTimeMillis());
					break;

				// A sequence change resends the whole saved program under its path. Nothing is
				// written when the device or the program is missing.
				case SEQUENCE_CHANGED:
					SequenceEvent e = (SequenceEvent)event.getData();
					// send the whole program
					Program program = device != null ? (Program)device.getImage().getObject(e.getProgramID()) : null;
					if (program != null) 
						ubag.put(program.getPath(), program.save());  
					break;

				default:
					break;
				}
			}

			// if there are updates, add them
			if (!bag.getBag("data").isEmpty())
				response.append(bag);
		}

		return response.getList();
	}

	/**
	 * Groups events by device id into a TreeMap, so the output is ordered by id. Events with
	 * serial 0 are grouped under ID 0.
	 */
	private Map<ID, List<ServiceEvent>> sort(List<ServiceEvent> events) {

		Map<ID, List<ServiceEvent>> map = Maps.newTreeMap();

		for (ServiceEvent event : events) {
			
			int serial = event.getSerial();

			// Every event with serial 0 shares one bucket. The TreeMap needs ID to be Comparable;
			// otherwise put throws ClassCastException.
			ID key = serial != 0 ? event.getDid() : new ID(0L);
			List<ServiceEvent> list = map.get(key);

			if (list == null) {
				list = Lists.newArrayList();
				map.put(key, list);
			}

			list.add(event);
		}

		return map;
	}

	/**
	 * Writes exactly one key per recognized state type. BATTERY goes under "battery.state" instead
	 * of "state.*". Unlisted types and a null device write nothing.
	 */
	private void deviceState2json(Device device, StateType state, JsonBag ubag) {

		if (device == null)
			return;

		String key;
		Object value;

		switch (state) {
		case IRRIGATION:
			key = "state.irrigation";
			value = authorizer.getIrrigationState(device, caller.get()).toIrrigation();
			break;

		case FLUSHING:
			key = "state.flushing";
			value = authorizer.getFlushingState(device, caller.get()).toFlushing();
			break;

		case HARDWARE:
			key = "state.hardware";
			value = device.getHardwareState().toHardware();
			break;

		case COMM:
			key = "state.comm";
			value = device.getCommState().toComm();
			break;

		case AC:
			key = "state.ac";
			value = device.getAcState().toHardware();
			break;

		case FLOW:
			key = "state.flow";
			value = device.hasFlow();
			break;

		case TIME: 
			key = "state.time";
			value = device.getCurrentTime();
			break;

		case BATTERY: 
			key = "battery.state";
			value = device.getBatteryState().toBattery();
			break;

		case ALARMS: 
			key = "state.alarms";
			value = device.hasAlarms();
			break;


		default:
			return;
		}

		ubag.append(key, value);	
	}

	/**
	 * Order matters here. Sequence-valve and alarm updates are handled exclusively, and the next
	 * five handlers each claim an update by returning true. The contact and water-meter handlers
	 * never stop the flow, so the same update may also produce a generic field entry. The generic
	 * path drops the update when the image, object, field factory or field name is missing.
	 */
	public void state2json(StateUpdateEvent update, JsonBag ubag) {

		// special updates are handled first
		if (update.isSequenceValveUpdate()) {
			sequenceUpdate2json(update, ubag);
			return;
		}

		if (update.isAlarm()) {
			alarmUpdate2json(update, ubag);
			return;
		}

		if (handleConditionUpdate(update, ubag))
			return;
		
		if (handleSensorValueUpdate(update, ubag))
			return;

		if (handleSensorUnitsUpdate(update, ubag))
			return;

		if (handleOasisInputs(update, ubag))
			return;
		
		if (handleOasisSchedule(update, ubag))
			return;
		
		handleContactUpdate(update, ubag);
		handleWMUpdate(update, ubag);
		
		ID did = update.getDeviceID();
		DeviceImage image = repo.getImage(did, false);
		
		if (image == null)
			return;

		DeviceObject object = image.getObject(update.getObjectID());
		
		if (object == null)
			return;

		FieldFactory fieldFactory = resolver.getFieldFactory(did);
		
		if (fieldFactory == null)
			return;
		
		String name = fieldFactory.getName(object.getId().getIddContainer(), update.getFieldIndex());
		
		if (!StringUtils.hasText(name))
			return;
		
		if (update.isAlarm()) {
			ubag.put("state.alarm", image.getDevice().hasAlarms());
			ubag.put(object.getPath(), object.save());
			return;
		}

		String key = null;
		// The raw field value is converted to its user-facing form by the owning object.
		Object value = object.getUserValueAt(update.getFieldIndex(), update.getValueIndex(), update.getFieldValue());
		boolean array = fieldFactory.isArray(object.getId().getIddContainer(), update.getFieldIndex());

		// Device-level updates use the bare field name. Others are prefixed with the object path
		// for the field signature. For example, path P and name N give "P.N", and for an array
		// field with value index 3 this becomes "P.N[3]".
		if (update.isDeviceUpdate()) {
			key = name;
		}
		else {
			key = object.getPath(update.getFieldSignature());
			key = String.format("%s.%s", key, name);
		}

		if (array)
			key = String.format("%s[%d]", key, update.getValueIndex());

		ubag.put(key, value);
	}

	/**
	 * The update's object id resolves to the owning Program, and field names come from container
	 * 33. A two-part dot signature targets the program itself. Longer signatures address a
	 * sequence valve inside it.
	 */
	private void sequenceUpdate2json(StateUpdateEvent update, JsonBag ubag) {

		ID did = update.getDeviceID();
		DeviceImage image = repo.getImage(did, false);
		
		if (image == null)
			return;

		Program program = (Program)image.getObject(update.getObjectID());

		if (program == null)
			return;

		FieldFactory fieldFactory = resolver.getFieldFactory(did);
		
		if (fieldFactory == null)
			return;

		String name = fieldFactory.getName(33, update.getFieldIndex());

		String key = null;
		boolean array = fieldFactory.isArray(33, update.getFieldIndex());

		// the path to the sequence valve starts at program
		key = program.getPath(update.getFieldSignature());
		key = String.format("%s.%s", key, name);

		if (array)
			key = String.format("%s[%d]", key, update.getValueIndex());

		// For example, "a.b:5.c" splits into three parts, and "b:5" split on ':' gives valve index
		// 5. parts[1] must contain ':' followed by an integer.
		String[] parts = StringUtils.tokenizeToStringArray(update.getFieldSignature(), ".");

		if (parts.length == 2) {

			Object value = program.getUserValueAt(update.getFieldIndex(), update.getValueIndex(), update.getFieldValue());

			ubag.put(key, value);
		}
		else {
			// the second signature part, split by ':', holds the valve index as its second token
			int valveIndex = Integer.parseInt(StringUtils.split(parts[1], ":")[1]);
			SequenceValve sv = program.getSequenceValve(valveIndex);

			if (sv != null) {
				Object value = sv.getUserValueAt(update.getFieldIndex(), update.getValueIndex(), update.getFieldValue());

				ubag.put(key, value);

				if (update.getFieldIndex() == 104) {	// also send the updated sequence summary of the program
					ubag.put(String.format("%s.%s", program.getPath(), fieldFactory.getName(32, 121)), program.getSequenceString());
				}
			}
		}	
	}

	/**
	 * The alarm's IDD index is one-based while the alarms array is zero-based, so index 1 maps to
	 * "alarms[0]". The device-wide alarm flag is refreshed alongside the entry.
	 */
	private void alarmUpdate2json(StateUpdateEvent update, JsonBag ubag) {
		ID did = update.getDeviceID();
		DeviceImage image = repo.getImage(did, false);

		if (image == null)
			return;

		ubag.put("state.alarms", image.getDevice().hasAlarms());

		int aid = update.getObjectID().getIddIndex() - 1;

		String key = String.format("alarms[%d]", aid);

		Alarm alarm = (Alarm) image.getObject(update.getObjectID());

		// alarm may be NULL, which may indicate that it was removed
		ubag.put(key, alarm != null ? alarm.save() : new JsonBag());
	}

	/**
	 * Only fields 100 and 102 are claimed. Both report the condition type ordinal under the name
	 * of field (27, 100). Returning false when the image, condition or factory is missing lets
	 * state2json continue with its later handlers.
	 */
	private boolean handleConditionUpdate(StateUpdateEvent update, JsonBag ubag) {
		if (!update.isConditionUpdate())
			return false;

		if (update.getFieldIndex() != 102 && update.getFieldIndex() != 100)
			return false;

		ID did = update.getDeviceID();
		DeviceImage image = repo.getImage(did, false);
		
		if (image == null)
			return false;

		// The condition may be missing from the image.
		Condition condition = (Condition)image.getObject(update.getObjectID());
		if (condition == null)
			return false;

		FieldFactory fieldFactory = resolver.getFieldFactory(did);
		
		if (fieldFactory == null)
			return false;
		
		String name = fieldFactory.getName(27, 100);

		String key = String.format("%s.%s", condition.getPath(), name);

		ubag.put(key, condition.getType().ordinal());
		return true;
	}

	/**
	 * Claims updates to sensor field (31, 105). It writes the sensor's state and current value,
	 * then the pressure of every pump whose pressure sensor is this sensor. Pumps with a NaN
	 * pressure are skipped.
	 */
	private boolean handleSensorValueUpdate(StateUpdateEvent update, JsonBag ubag) {

		if (!update.isFrom(31, 105))
			return false;
		
		ID did = update.getDeviceID();
		DeviceImage image = repo.getImage(did, false);
		if (image == null)
			return false;
		
		Sensor sensor = (Sensor)image.getObject(update.getObjectID());
		if (sensor == null)
			return false;

		FieldFactory fieldFactory = resolver.getFieldFactory(did);
		
		if (fieldFactory == null)
			return false;
			
		String name = fieldFactory.getName(31, 106);	// sensor state

		String key = String.format("%s.%s", sensor.getPath(), name);
		ubag.put(key, sensor.getState().toIDD());

		name = fieldFactory.getName(31, 105);			// sensor value

		key = String.format("%s.%s", sensor.getPath(), name);
		ubag.put(key, sensor.getCurrentValue());

		// also update the pressure of pumps using this sensor
		for (WaterPump pump : image.getObjects(WaterPump.class)) {
			if (sensor.getId().equals(pump.getPressureSensor())) {
				float value = pump.getPressure();
				if (!Float.isNaN(value)) {
					key = String.format("%s.%s", pump.getPath(), WaterPump.getPressureField());
					ubag.put(key, value);
				}
			}
		}

		return true;
	}

	/**
	 * A units change writes only the pressure units of the linked pumps. Because the update is
	 * claimed, the sensor field itself is never written through the generic path.
	 */
	private boolean handleSensorUnitsUpdate(StateUpdateEvent update, JsonBag ubag) {

		if (!update.isFrom(31, 101))
			return false;
		
		ID did = update.getDeviceID();
		DeviceImage image = repo.getImage(did, false);
		if (image == null)
			return false;
		
		Sensor sensor = (Sensor)image.getObject(update.getObjectID());
		if (sensor == null)
			return false;
		
		FieldFactory fieldFactory = resolver.getFieldFactory(did);
		
		if (fieldFactory == null)
			return false;
			
		for (WaterPump pump : image.getObjects(WaterPump.class)) {
			if (sensor.getId().equals(pump.getPressureSensor())) {
				String key = String.format("%s.%s", pump.getPath(), WaterPump.getPressureUnitsField());
				ubag.put(key, pump.getPressureUnits());
			}
		}
		
		return true;
	}

	/**
	 * For each pump linked to this contact by the contact's type, the pump's contact state is
	 * written. Pumps whose field name for that type is empty are skipped. The update stays
	 * unclaimed.
	 */
	private void handleContactUpdate(StateUpdateEvent update, JsonBag ubag) {
		
		if (!update.isFrom(35, 100))
			return;
		
		DeviceImage image = repo.getImage(update.getDeviceID(), false);
		
		if (image == null)
			return;
		
		Contact contact = (Contact) image.getObject(update.getObjectID());
		
		if (contact == null)
			return;
		
		for (WaterPump pump : image.getObjects(WaterPump.class)) {
			if (contact.getId().equals(pump.getContact(contact.getType()))) {
				String name = WaterPump.getContactField(contact.getType());

				if (StringUtils.hasText(name)) {
					String key = String.format("%s.%s", pump.getPath(), name);
					ubag.put(key, pump.getContactState(contact.getType()).toIDD());
				}
			}
		}
	}

	/**
	 * Triggered by either (6, 105) or (25, 108). It refreshes the flow of every pump fed by this
	 * meter and skips NaN values. The update stays unclaimed.
	 */
	private void handleWMUpdate(StateUpdateEvent update, JsonBag ubag) {
	
		if (!update.isFrom(6, 105) && !update.isFrom(25, 108))
			return;
		
		DeviceImage image = repo.getImage(update.getDeviceID(), false);
		
		if (image == null)
			return;
		
		FlowMeter meter = (FlowMeter) image.getObject(update.getObjectID());
		
		if (meter == null)
			return;
	
		// also update the flow of pumps using this meter
		for (WaterPump pump : image.getObjects(WaterPump.class)) {
			if (meter.getId().equals(pump.getWaterMeter())) {
				float value = pump.getFlow();
				if (!Float.isNaN(value)) {
					String key = String.format("%s.%s", pump.getPath(), WaterPump.getFlowField());
					ubag.put(key, value);
				}
			}
		}
	}
	
	/**
	 * Any update to field (1, 36) of an Oasis device resends the state of every input plus that
	 * field's value. The repository device is cast to Oasis. The update is claimed even when no
	 * field factory exists.
	 */
	private boolean handleOasisInputs(StateUpdateEvent update, JsonBag ubag) {
		
		if (!update.isFrom(DeviceType.OASIS, 1, 36))
			return false;
		
		Oasis oasis = (Oasis) repo.getDevice(update.getDeviceID());
		if (oasis == null)
			return false;
		for (Input input : oasis.getInputs()) {
			String key = String.format("%s.state", input.getPath());
			ubag.put(key, input.getState().toInput());
		}
		FieldFactory fieldFactory = resolver.getFieldFactory(oasis.getDeviceID());
		if (fieldFactory != null) {
			String key = fieldFactory.getName(1, 36);
			ubag.put(key, oasis.getUserValueAt(36, 0, null));
		}
		
		return true;
	}
	
	/**
	 * Fields 8 or 9 of container 5 trigger a resend of the station's fields 1001 and 1000. Without
	 * a field factory the update is still claimed and nothing is written.
	 */
	private boolean handleOasisSchedule(StateUpdateEvent update, JsonBag ubag) {

		if (!update.isFrom(DeviceType.OASIS, 5, 8) && !update.isFrom(DeviceType.OASIS, 5, 9))
			return false;
		
		FieldFactory fieldFactory = resolver.getFieldFactory(update.getDeviceID());
		if (fieldFactory != null) {
			Oasis oasis = (Oasis) repo.getDevice(update.getDeviceID());
			if (oasis == null)
				return false;
			DeviceObject station = oasis.getImage().getObject(update.getObjectID());
			if (station == null)
				return false;
			String key = String.format("%s.%s", station.getPath(), fieldFactory.getName(5, 1001));
			ubag.put(key, station.getUserValueAt(1001, 0, null));
			key = String.format("%s.%s", station.getPath(), fieldFactory.getName(5, 1000));
			ubag.put(key, station.getUserValueAt(1000, 0, null));
		}
		return true;
	}



}
