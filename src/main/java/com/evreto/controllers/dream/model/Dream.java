/*
 * Models one Dream irrigation controller on the server side as a device whose configuration and
 * live state sit in indexed image fields plus a DeviceImage holding its child objects (programs,
 * valves, sensors, alarms and so on). Pushed state updates enter through updateStates, which first
 * offers each update to the alarm detector chosen in imageReady, then routes it to this device or
 * to the child named by its object ID. Many getters fold child states into summary states
 * (irrigation, flushing, comm, hardware, AC) that getGenericState and the JSON export in
 * save(PassFilter) build on. Writers check value ranges, and some call FieldNotifier after
 * changing a field. Most state getters report UNKNOWN or a neutral value while the device is
 * offline.
 */
package com.evreto.controllers.dream.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.StateType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.ImageAuthFilter;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.AgitatorMode;
import com.evreto.controllers.dream.types.AreaUnits;
import com.evreto.controllers.dream.types.BoosterMode;
import com.evreto.controllers.dream.types.DreamState;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.AlarmsDetector;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.data.ConsumptionType;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTimeZone;

/**
 * Acts both as the device model and, for firmware whose revision field is above 100, as its own
 * alarm detector.
 */
public class Dream extends DeviceObject implements Device, AlarmsDetector {
	/**
	 * Per-object preferences for sensors, contacts and pumps. setPreferences replaces this and
	 * pushes the matching entries into the children.
	 */
	private DreamPrefs prefs;

	/**
	 * Connection flag read by nearly every state getter. Clearing it through setOnline also wipes
	 * alarms and child states.
	 */
	private boolean online;
	private String remoteAddress = "";
	/**
	 * Holds every child object of the controller. Created in the constructor and replaceable via
	 * setImage, so code that reads it must not keep an earlier reference.
	 */
	private DeviceImage image;
	/**
	 * Millisecond timestamps. lastCommTime is bumped by setOnline and updateStates, and
	 * lastUserTime only by its setter.
	 */
	private long lastUserTime, lastCommTime;
	private DeviceSignature signature;
	/**
	 * Starts as the JVM default zone until setTimeZone is called.
	 */
	private TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Stays null until imageReady runs. Until then, updateStates skips alarm detection, and alarm
	 * updates fall through to the normal routing.
	 */
	private AlarmsDetector alarmDetector;

	public Dream(ID id) {
		super(id);
		image = new DeviceImage(this);
		prefs = new DreamPrefs();
	}

	public String toString() {
		return String.format("%s - %s", getName(), getSerialNumber());
	}

	@Override
	public void save(OutputStream os) throws Exception {
		// Refuses to write a device with a null or empty image. Otherwise the device's own fields
		// go first and each child object follows in image order.
		if (image != null && !image.isEmpty()) {
			getFields().save(os);
			for (DeviceObject object : image.getObjects()) {
				object.save(os);
			}
		} else
			throw new Exception(String.format("image empty %s, nothing to save", this));
	}

	/**
	 * Builds the JSON view under the given filter: an info block, a live state block, a params
	 * block keyed by the same names jsonName2index maps back to field indices, and then one list
	 * per child object type. The same filter is passed to every nested bag, so filtering applies
	 * at each level.
	 */
	public JsonBag save(PassFilter filter) {
		JsonBag bag = new JsonBag(filter);

		JsonBag info = new JsonBag(filter).
				append("serial", getSerialNumber()).
				append("name"  , getName()).
				append("app"   , id.getDeviceType().ordinal()).
				append("version",  getFirmwareVersion()).
				append("tzOffset", getIntValue(252)).
				append("metric"  , isUsaUnits() ? 1 : 0);
		
		JsonBag state = new JsonBag(filter).
				append("online", isOnline()).
				append("time", getCurrentTime()).
				append("configTime", getImageVersion()).
				append("resetTime", getLastResetTime()).
				append("alarms", hasAlarms()).
				append("irrigation", getIrrigationState(filter).toIrrigation()).
				append("flushing", getFlushingState(filter).toFlushing()).
				append("comm", getCommState().toComm()).
				append("hardware", getHardwareState().toHardware()).
				append("ac", getAcState().toHardware()).
				append("modem", 0).
				append("flow", hasFlow()).
				append("freezeReason", getFreezeReason().toIDD()).
				append("today", getRlistCurrentDay());
		
		JsonBag params = new JsonBag(filter).
				append("areaDosage"		  , getBooleanValue(156)).
				append("lineFillDpControl", getBooleanValue(164)).
				append("graduatedOpenDelay", getIntValue(168)).
				append("agitatorMode", 		 getIntValue(183)).
				append("boosterMode",		 getIntValue(272)).
				append("agitatorOnTime", 	 getIntValue(184)).
				append("agitatorOffTime",	 getIntValue(185)).
				append("noPressureDelay",	 getIntValue(189)).
				append("fertLeakageLimit",	 getIntValue(190)).
				append("areaUnits",			 getIntValue(237)).
				append("waterAccUnits",		 getIntValue(261)).
				append("runListSize",   	 getIntValue(248)).
				append("stopTime", 			 getIntValue(188)).
				append("priorities",	 getBooleanValue(151)).
				append("groups",		 getBooleanValue(154)).
				append("fertSets",		 getBooleanValue(160)).
				append("fertLimits",	 getBooleanValue(161)).
				append("startTogether",	 getBooleanValue(155)).
				append("workTogether",	 getBooleanValue(153)).
				append("reuseValves",	 getBooleanValue(159)).
				append("specialBefore",	 getBooleanValue(158)).
				append("additionalBefore",	getBooleanValue(291)).
				append("datalogHysteresis", getFloatValue(262)).
				append("maxPrograms",	getIntValue(101)).
				append("cycles",		getBooleanValue(150)).
				append("evapoControl",	getBooleanValue(157)).
				append("et",			getEvaporation()).
				append("parallelPrograms", 	getBooleanValue(162)).
				append("conditions",		getBooleanValue(152)).
				append("accumulatedRadiation",getBooleanValue(259)).
				append("frostProtection",	getBooleanValue(165)).
				append("rainDelay",			getBooleanValue(166)).
				append("sound",				getBooleanValue(167)).
				append("showIOCommErrors",  getBooleanValue(254)).
				append("valveCtrlDelay",	getIntValue(256)).
				append("nomFlowDefault",	getIntValue(200)).
				append("minFlowDeviation",	getMinimumFlowDeviation()).
				append("maxFlowDeviation",	getMaximumFlowDeviation()).
				append("fillTime",			getIntValue(194)).
				append("leftFertEvent",     getBooleanValue(273)).
				append("fillPressControl",  getBooleanValue(274)).
				append("waterDosageMode",	getDefaultValveDosageMode().toIDD()).
				append("fertDosageMode",	getDefaultFertDosageMode().toIDD()).
				append("stopTimeAsMaxDuration",	getBooleanValue(238)).
				append("haltOnRepeatedProblem", getBooleanValue(163)).
				append("longSequences",		getBooleanValue(253)).
				append("dosageMultiplier",	getIntValue(191)).
				append("sequentialFert",	getBooleanValue(255)).
				append("localFertVV",		getBooleanValue(169)).
				append("centralFertVV",		getBooleanValue(176)).
				append("localFertTT",		getBooleanValue(170)).
				append("centralFertTT",    	getBooleanValue(177)).
				append("localFertTV",    	getBooleanValue(171)).
				append("centralFertTV",    	getBooleanValue(178)).
				append("localFertVT",    	getBooleanValue(172)).
				append("centralFertVT",    	getBooleanValue(179)).
				append("localFertProp",		getBooleanValue(173)).
				append("centralFertProp",	getBooleanValue(180)).
				append("localFertTBulk",	getBooleanValue(174)).
				append("centralFertTBulk",	getBooleanValue(181)).
				append("localFertVBulk",	getBooleanValue(175)).
				append("centralFertVBulk",	getBooleanValue(182)).
				append("resetLeakageDaily",	getBooleanValue(276)).
				append("pulseBeforeFert",	getBooleanValue(186)).
				append("noFertDelay",		getIntValue(269)).
				append("sequentialMode",	getIntValue(275)).
				append("sensorsLogHysteresis", getFloatValue(265)).
				append("flushFromLast",		getBooleanValue(266)).
				append("timeAccEnabled",	getBooleanValue(267)).
				append("areaResolutuionExtended",getBooleanValue(287)).
				append("diffMainValveDelay",getBooleanValue(284)).
				append("userDefinedId",		getBooleanValue(290));
		
		bag.append("info", info).
			append("state", state).
			append("params", params).
			append("battery", getBattery()).
			append("alarms", image.getObjects(ObjectType.ALARM)).
			append("mainValves", image.getObjects(ObjectType.MAINVALVE)).
			append("sources", image.getObjects(ObjectType.WATERSOURCE)).
			append("vwms", image.getObjects(ObjectType.VIRTWATERMETER)).
			append("conditions", image.getObjects(ObjectType.CONDITION)).
			append("sensors", image.getObjects(ObjectType.SENSOR)).
			append("sensorSites", image.getObjects(ObjectType.SENSORSITE)).
			append("contacts", image.getObjects(ObjectType.CONTACT)).
			append("satellites", image.getObjects(ObjectType.SATELLITE)).
			append("aouts", image.getObjects(ObjectType.AOUT)).
			append("interfaces", image.getObjects(ObjectType.INTERFACE)).
			append("lines", image.getObjects(ObjectType.LINE)).
			append("groups", image.makeContiguousListOf(ObjectType.VALVEGROUP)).
			append("programs", image.makeContiguousListOf(ObjectType.PROGRAM));
		
		// Only water meters whose type reports free are exported, and only central filter and fert
		// sites are. The others are left out of this JSON.
		for (WaterMeter wm : image.getObjects(WaterMeter.class)) {
			if (wm.getType().isFree()) {
				bag.push("wms", wm);
			}
		}
		
		for (FilterSite site : image.getObjects(FilterSite.class)) {
			if (site.isCentral()) {
				bag.push("filterSites", site);
			}
		}
		
		for (FertSite site : image.getObjects(FertSite.class)) {
			if (site.isCentral()) {
				bag.push("fertSites", site);
			}
		}
		
		return bag;
	}

	public Collection<ID> getChildren(ObjectType type) {
		return image.getObjectIDs(type);
	}
	
	/**
	 * Returns a new list of the IDs of every Line in the image. Changing the returned list leaves
	 * the image unchanged.
	 */
	public Collection<ID> getAssociatedLines() {
		List<ID> ret = Lists.newArrayList();
		Iterable<Line> lines = image.getIterable(Line.class);
		for (Line line : lines) {
			ret.add(line.getId());
		}
		return ret;
	}

	public DreamPrefs getPreferences() {
		return prefs;
	}

	/**
	 * A null argument is ignored, which keeps the current prefs. Each sensor, contact and pump is
	 * looked up in the new prefs by its IDD index. Each sensor is also attached to its ObjectSite,
	 * and a site missing from the image is created and added first, so sensors sharing a site ID
	 * end up in one site.
	 */
	public void setPreferences(DreamPrefs prefs) {
		if (prefs == null) {
			return;
		}
		this.prefs = prefs;
		for (Sensor sensor : image.getObjects(Sensor.class)) {
			SensorPrefs p = prefs.getSensorPrefs(sensor.getId().getIddIndex());
			sensor.setPrefs(p);
			ID sid = sensor.getSiteID();
			ObjectSite site = (ObjectSite)image.getObject(sid);
			if (site == null) {
				site = new ObjectSite(sid, sensor.getSiteType(), sensor.getSiteName());
				image.addObject(site);
			}
			site.add(sensor);
		}

		Set<Contact> contacts = image.getObjects(Contact.class);
		for (Contact contact : contacts) {
			ContactPrefs p = prefs.getContactPrefs(contact.getId().getIddIndex());
			contact.setPrefs(p);
		}

		Set<WaterPump> pumps = image.getObjects(WaterPump.class);
		for (WaterPump pump : pumps) {
			PumpPrefs p = prefs.getPumpPrefs(pump.getId().getIddIndex());
			pump.setPrefs(p);
		}
		
		// In USA units, the Evap field (199) gets resolution 1000 and max 99999. This matches
		// getUnits reporting INCH rather than MM for that field.
		if (isUsaUnits()) {
			ImageField field = fields.getField(199);
			if (field != null) { // set ET resolution in USA mode
				field.setResolution(1000);
				field.setMax(99999L);
			}
		}
		
		// The flow field (104) of every valve has its limits set from option 287. When the option
		// is on, the field gets resolution 1000 and max 6500000. When it is off, the field gets
		// max 65000.
		boolean enabled = isOptionEnabled(287); // extended resolution
		Set<Valve> valves = image.getObjects(Valve.class);
		for (Valve valve : valves) {
			ImageField field = valve.getField(104); // flow field
			if (field == null) {
				continue;
			}
			
			if (enabled) {
				field.setResolution(1000);
				field.setMax(6500000L);
			} else {
				field.setMax(65000L);
			}
		}
	}

	public DeviceSignature getSignature() {
		return signature;
	}

	public void setSignature(DeviceSignature signature) {
		this.signature = signature;
	}

	public DeviceType getType() {
		return DeviceType.DREAM;
	}
	
	/**
	 * Reads the DreamAppSubType field. It returns UNKNOWN when the field is missing, and otherwise
	 * decodes the value in the context of DeviceType.DREAM.
	 */
	public DeviceSubtype getSubtype() {
		ImageField field = fields.getField(289); // DreamAppSubType
		if (field == null) {
			return DeviceSubtype.UNKNOWN;
		}
		return DeviceSubtype.fromIDD(DeviceType.DREAM, field.getIntValue());
	}
	
	/**
	 * Writes the subtype only when field 289 exists, and calls FieldNotifier so the change gets
	 * pushed.
	 */
	public void setSubtype(DeviceSubtype subtype) {
		ImageField field = fields.getField(289);
		if (field != null) { // DreamAppSubType
			field.setValue(subtype.toIDD(DeviceType.DREAM));
			FieldNotifier.notify(field);
		}
	}

	public boolean isSite() {
		return true;
	}

	/**
	 * Returns the SID alone when there is no name, and otherwise returns it as "SID (name)".
	 */
	public String getDisplayString() {
		String name = getName();
		if (name == null || name.isEmpty()) {
			return id.getSid();
		}
		return String.format("%s (%s)", id.getSid(), name);
	}
	
	/**
	 * Falls back to the device type's string when the name field is missing or its text is empty.
	 * Because of this, callers always get a non-empty label as long as that string is non-empty.
	 */
	public String getName() {
		ImageField field = getNameField();
		if (field == null) {
			return DeviceType.DREAM.toString();
		} else {
			String value = field.getValue().toString();
			return (value != null && value.length() > 0) ? value : DeviceType.DREAM.toString();
		}
	}

	public ImageField getNameField() {
		return fields.getField(202); // DreamName
	}
	
	public void setName(String name) {
		ImageField field = getNameField();
		if (field != null) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}

	/**
	 * Removes every alarm from the image first, and then calls resetState on each remaining
	 * object. getAlarms returns a copy, so removing alarms does not disturb the loop.
	 */
	public void resetState() {
		for (Alarm alarm : getAlarms()) {
			image.removeObject(alarm);
		}
		for (DeviceObject object : image.getIterable(DeviceObject.class)) {
			object.resetState();
		}
	}

	/**
	 * Folds the state into one summary value, checking in priority order: offline, freeze or rain
	 * delay, irrigation, and then flushing. For example, with a DEVICE_FROZEN alarm and also a
	 * LOW_PRESSURE alarm, the loop finds a third kind of alarm and returns FROZEN_RAIN_PRB. With
	 * only DEVICE_FROZEN and RAIN_DELAY present, it returns FROZEN_RAIN.
	 */
	public GenericState getGenericState() {
		if (!isOnline()) {
			return DreamState.UNKNOWN;
		}

		boolean hasAlarms = hasAlarms();
		if (hasAlarms && (isAlarm(AlarmType.DEVICE_FROZEN) || isAlarm(AlarmType.RAIN_DELAY))) {
			for (Alarm alarm : getAlarms()) {
				if (!alarm.isType(AlarmType.DEVICE_FROZEN) && !alarm.isType(AlarmType.RAIN_DELAY)) {
					return DreamState.FROZEN_RAIN_PRB;
				}
			}
			return DreamState.FROZEN_RAIN;
		}

		SimpleState istate = getIrrigationState();
		switch (istate) {
		case IRRIGATING_WITH_ALARMS:
			return DreamState.ACTIVE_PRB;
		case IRRIGATING:
			return hasAlarms ? DreamState.ACTIVE_PRB : DreamState.ACTIVE;
		default:
			// check flushing state
		}

		// Reached only when irrigation is idle or frozen without such alarms. Here, an irrigation
		// state of IDLE_WITH_ALARMS still turns the result into its problem variant.
		SimpleState fstate = getFlushingState();
		switch (fstate) {
		case FLUSHING:
			if (hasAlarms) {
				return DreamState.ACTIVE_PRB;
			} else {
				return istate.equals(SimpleState.IDLE_WITH_ALARMS) ?
						DreamState.ACTIVE_PRB : DreamState.ACTIVE;
			}

		case IDLE:
			if (hasAlarms) {
				return DreamState.IDLE_WITH_ALARMS;
			} else {
				return istate.equals(SimpleState.IDLE_WITH_ALARMS) ?
						DreamState.IDLE_WITH_ALARMS : DreamState.IDLE;
			}
			
		default:
			return hasAlarms ? DreamState.IDLE_WITH_ALARMS : DreamState.IDLE;
		}
	}

	/**
	 * Maps a field index to its display units. The Evap and NomFlow units depend on the USA flag.
	 * Index 261 is decoded from the field's own value, and when that field is missing, the code
	 * falls out of the switch to NONE.
	 */
	public Units getUnits(int index) {
		switch (index) {
		case 168: // GraduatedOpenDelay
		case 184: // AgitatorOnPeriod
		case 185: // AgitatorOffPeriod
		case 189: // NoPressDelay
			return Units.SEC;

		case 188: // StopProgramsTime
		case 194: // ControlledVolumeMinFillTime
		case 241: // StartupDelay
			return Units.MIN;

		case 192: // MinFlowDeviation
		case 193: // MaxFlowDeviation
			return Units.PERC;

		case 198: // MinFlowRefreshDiff
		case 210: // CurrentTime
		case 245: // ConfigTime
		case 246: // ResetTime
			return Units.MSEC;

		case 199: // Evap
			return isUsaUnits() ? Units.INCH : Units.MM;

		case 200: // NomFlow
			return isUsaUnits() ? Units.GM : Units.M3H;

		case 211: // BatteryVoltage
			return Units.V;

		case 247: // RmprBaseDay
		case 248: // RmprListSize
			return Units.DAY;

		case 261: //WaterAccUnitsIDD
			ImageField field = getField(index);
			if (field != null) {
				return Units.fromWaterAccUnitsIDD(field.getIntValue(), isUsaUnits());
			}
		}

		return Units.NONE;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Stores the zone and also writes its UTC offset in minutes into the TimeOffset field. The
	 * offset is taken at the current instant, so a zone with daylight saving gets its offset for
	 * the moment of the call. For example, a zone at UTC+2 gives 7200000 ms / 60000 = 120. The
	 * zone is kept even when the field is missing.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
		ImageField field = fields.getField(252); // TimeOffset
		if (field == null) {
			return;
		}

		long offset = DateTimeZone.forTimeZone(timeZone).getOffset(System.currentTimeMillis()) / 60000L;
		field.setValue(offset);
	}

	public int getSerialNumber() {
		ImageField field = fields.getField(249); // Serial
		if (field == null) {
			return 0;
		}

		return field.getIntValue();
	}

	public void setSerialNumber(int serial) {
		ImageField field = fields.getField(249); // Serial
		if (field != null) {
			field.setValue(serial);
		}
	}

	public DeviceImage getImage() {
		return image;
	}

	public void setImage(DeviceImage image) {
		this.image = image;
	}

	/**
	 * Must run once the image has loaded fields, because it reads the revision field (197). A
	 * revision of 100 or less selects LegacyAlarmDetector. Anything higher makes this object
	 * detect its own alarms. A missing field is treated by getIntValue, whose result decides the
	 * branch.
	 */
	public void imageReady() {
		if (getIntValue(197) <= 100) {
			alarmDetector = new LegacyAlarmDetector(this);
		} else {
			alarmDetector = this;
		}
	}

	/**
	 * Returns false when the UB field is missing. Otherwise it reads the field's value as a
	 * Boolean.
	 */
	public boolean isUsaUnits() {
		ImageField field = fields.getField(195); // UB
		if (field == null) {
			return false;
		} else {
			return (Boolean)field.getValue();
		}
	}
	
	/**
	 * Switching units also resets the water accumulation units field, to THG for USA units and to
	 * M3 otherwise. Any earlier choice in field 261 is lost.
	 */
	public void setUsaUnits(boolean set) {
		ImageField field = fields.getField(195); // UB
		if (field != null) {
			field.setValue(set);
		}
		
		field = fields.getField(261); // WaterAccUnitsIDD
		if (field != null) {
			field.setValue(set ? Units.THG.toWaterAccUnitsIDD() : Units.M3.toWaterAccUnitsIDD());
		}
	}

	public void handleControllerReset() {

	}

	public FreezeReason getFreezeReason() {
		return FreezeReason.fromIDD(getIntValue(268));
	}
	
	public Battery getBattery() {
		return (Battery)image.getObject(37, 1);
	}
	
	/**
	 * Returns the integer value of any field, or 0 when that field does not exist.
	 * isFieldModificationEnabled uses this to test whether any agitators are defined.
	 */
	public int getMaxNumber(int index) {
		ImageField field = getField(index);
		if (field == null)
			return 0;

		return field.getIntValue();
	}

	public int getRlistSize() {
		ImageField field = fields.getField(248); // RmprListSize
		if (field == null)
			return 0;

		return field.getIntValue();
	}

	public int getRlistCurrentDay() {
		ImageField field = fields.getField(247); // RmprBaseDay
		if (field == null)
			return 0;

		return field.getIntValue();
	}

	/**
	 * Rejects a day greater than the run list size. For example, with a list size of 7, day 7 is
	 * accepted and day 8 returns false without writing anything.
	 */
	public boolean setRlistCurrentDay(int day) {
		if (day > getRlistSize())
			return false;
		return setFieldValue(247, day);
	}

	/**
	 * Water flows use M3H in metric and GM in USA units. Other flows use LH in metric and GH in
	 * USA units. The final NONE is reached only if none of the four flag combinations matched.
	 */
	public Units getFlowUnits(boolean water) {
		boolean usaUnits = isUsaUnits();
		if (!usaUnits && water) {
			return Units.M3H;
		} else if (!usaUnits && !water) {
			return Units.LH;
		} else if (usaUnits && water) {
			return Units.GM;
		} else if (usaUnits && !water) {
			return Units.GH;
		}
		return Units.NONE;
	}

	public Units getVolumeUnits(boolean water) {
		boolean usaUnits = isUsaUnits();
		if (water) {
			return usaUnits ? Units.THG : Units.M3;
		} else {
			return usaUnits ? Units.G : Units.L;
		}
	}

	/**
	 * Falls back to ACRE when the area units field is missing.
	 */
	public AreaUnits getAreaUnits() {
		ImageField field = fields.getField(237); // AreaUnitsIDD
		if (field != null) {
			return AreaUnits.fromIDD(field.getIntValue());
		}
		return AreaUnits.ACRE;
	}
	
	/**
	 * Area-based water and fertilizer units combine the volume unit with the configured area unit.
	 * Water without area uses the water accumulation units from field 261, so it follows whatever
	 * setUsaUnits or the device stored there. N, P and K use POUND or KG.
	 */
	public Units getConsumptionUnits(ConsumptionType type, boolean area) {
		boolean usaUnits = isUsaUnits();
		Units units = Units.NONE;
		switch (type) {
		case WATER:
			if (area) {
				switch (getAreaUnits()) {
				case DUNAM:   return usaUnits ? Units.THG_DUNAM : Units.M3_DUNAM;
				case HECTARE: return usaUnits ? Units.THG_HECTARE : Units.M3_HECTARE;
				case ACRE:    return usaUnits ? Units.THG_ACRE : Units.M3_ACRE;
				case HSF:     return usaUnits ? Units.THG_ACREFEET : Units.M3_ACREFEET;
				default:      return Units.NONE;
				}
			}
			return getUnits(261); // water acc units

		case FERTILIZER:
		case RECIPE:
			if (area) {
				switch (getAreaUnits()) {
				case DUNAM:   return usaUnits ? Units.G_DUNAM : Units.L_DUNAM;
				case HECTARE: return usaUnits ? Units.G_HECTARE : Units.L_HECTARE;
				case ACRE:    return usaUnits ? Units.G_ACRE : Units.L_ACRE;
				case HSF:     return usaUnits ? Units.G_ACREFEET : Units.L_ACREFEET;
				default:      return Units.NONE;
				}
			}
			return usaUnits ? Units.G : Units.L;

		case N:
		case P:
		case K:
			return usaUnits ? Units.POUND : Units.KG;

		default:
			return units;
		}
	}

	/**
	 * Returns true only for an existing Boolean field that is set. A field of any other type
	 * returns false.
	 */
	public boolean isOptionEnabled(int index) {
		ImageField field = fields.getField(index);
		if (field == null) {
			return false;
		} else if (!field.getType().equals(Boolean.class)) {
			return false;
		}
		return (Boolean)field.getValue();
	}

	/**
	 * Returns one float per element of the Evap array field, or an empty list when the field is
	 * missing.
	 */
	public List<Float> getEvaporation() {
		List<Float> ret = Lists.newArrayList();
		ImageField field = fields.getField(199); // Evap
		if (field == null)
			return ret;

		for (int i = 0; i < field.getLength(); i++) {
			ret.add(field.getFloatValueAt(i));
		}
		return ret;
	}

	/**
	 * Splits on spaces and commas and treats runs of separators as one, so "1.5, 2" writes 1.5 to
	 * position 0 and 2 to position 1. Parsing stops at the first value that cannot be set, and the
	 * values written before it stay written. A null or unparsable string ends in the catch block
	 * and returns false.
	 */
	public boolean setEvaporation(String csv) {
		try {
			String[] split = StringUtils.split(csv, " ,");
			for (int i = 0; i < split.length; i++) {
				if (!setFieldValueAt(199, i, Float.parseFloat(split[i]))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Writes the values in order and ignores the result of each write, unlike the CSV overload.
	 */
	public void setEvaporation(List<Float> values) {
		for (int i = 0; i < values.size(); i++) {
			setFieldValueAt(199, i, values.get(i));
		}
	}
	
	public void setEvaporation(int day, Float value) {
		setFieldValueAt(199, day, value);
	}
	

	public int getMinimumFlowDeviation() {
		ImageField field = fields.getField(192); // MinFlowDeviation
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}

	public int getMaximumFlowDeviation() {
		ImageField field = fields.getField(193); // MaxFlowDeviation
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	
	public ValveDosageMode getDefaultValveDosageMode() {
		ImageField field = fields.getField(236); // DefaultValveDosageMode
		if (field == null) {
			return ValveDosageMode.VOLUME;
		}
		return ValveDosageMode.fromIDD(field.getIntValue());
	}
	
	public FertDosageMode getDefaultFertDosageMode() {
		ImageField field = fields.getField(250); // DefaultFertDosageModeIDD
		if (field == null) {
			return FertDosageMode.LITRE;
		}
		return FertDosageMode.fromIDD(field.getIntValue());
	}
	
	/**
	 * An offline device never counts as having problems here. An online one has problems when any
	 * alarm exists or when the AC, irrigation, flushing, hardware or comm state reports a problem.
	 */
	public boolean hasProblems() {
		if (!isOnline()) {
			return false;
		}
		if (hasAlarms()) {
			return true;
		}
		if (getAcState().isProblem()) {
			return true;
		}

		if (getIrrigationState().isProblem()) {
			return true;
		}
		if (getFlushingState().isProblem()) {
			return true;
		}

		if (getHardwareState().isProblem()) {
			return true;
		}

		if (getCommState().isProblem()) {
			return true;
		}

		return false;
	}

	public boolean hasAlarms() {
		return image.contains(Alarm.class);
	}
	
	/**
	 * True as soon as any water meter reports a current flow above zero.
	 */
	public boolean hasFlow() {
		for (WaterMeter wm : image.getIterable(WaterMeter.class)) {
			if (wm.getCurrentFlow() > 0F) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The field holds seconds and the method returns milliseconds. setCurrentTime divides by 1000,
	 * so a round trip drops the sub-second part: 1500 ms is stored as 1 and read back as 1000.
	 */
	public long getCurrentTime() {			
		ImageField field = fields.getField(210); // CurrentTime
		if (field == null) {
			return 0L;
		}		
		return 1000 * (Long)field.getValue();
	}
	
	public void setCurrentTime(long time) {
		ImageField field = fields.getField(210);
		if (field == null) {
			return;
		}
		field.setValue(time / 1000);
	}

	public long getLastResetTime() {
		ImageField field = fields.getField(246); // ResetTime
		if (field == null) {
			return 0L;
		}
		return 1000 * (Long)field.getValue();
	}

	public long getLastConfigTime() {
		ImageField field = fields.getField(245); // ConfigTime
		if (field == null) {
			return 0L;
		}
		return 1000 * (Long)field.getValue();
	}

	public boolean isAlarm(AlarmType type) {
		for (Alarm alarm : getAlarms()) {
			if (alarm.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list of the image's alarms, ordered oldest first by time. The comparator
	 * compares the sign of the long difference instead of casting it to int.
	 */
	public List<Alarm> getAlarms() {
		List<Alarm> list = Lists.newArrayList(image.getObjects(Alarm.class));
		Collections.sort(list, new Comparator<Alarm>() {
			public int compare(Alarm a1, Alarm a2) {
				long diff = a1.getTime() - a2.getTime();
				if (diff == 0) {
					return 0;
				}
				return (diff > 0) ? 1 : -1;
			}
		});
		return list;
	}

	/**
	 * Searches the sorted alarms by IDD index and returns the first match, or null when there is
	 * none.
	 */
	public Alarm getAlarm(int index) {
		for (Alarm alarm : getAlarms()) {
			if (alarm.getId().getIddIndex() == index) {
				return alarm;
			}
		}
		return null;
	}
	
	public int getMaxNumberOf(ObjectType type) {
		ImageField field = getField(101);
		switch (type) {
		case PROGRAM:
			field = getField(101);
			break;

		case VALVEGROUP:
			field = getField(100);
			break;
		}
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	
	/**
	 * Returns the smallest index from 1 up to the maximum that no used object of that type holds,
	 * or 0 when the maximum is 0 or all indices are taken. For example, with a maximum of 4 and
	 * used indices {1, 2, 4}, it returns 3.
	 */
	public int allocateIndexFor(ObjectType type) {
		int max = getMaxNumberOf(type);
		if (max == 0) {
			return 0;
		}
		
		Set<Integer> set = Sets.newTreeSet();
		for (DeviceObject object : image.getObjects(type)) {
			if (object.isUsed()) {
				set.add(object.getId().getIddIndex());
			}
		}
		
		for (int i = 1; i <= max; i++) {
			if (!set.contains(i)) {
				return i;
			}
		}
		
		return 0;
	}

	/**
	 * Reads the same ConfigTime field as getLastConfigTime, converted from seconds to
	 * milliseconds.
	 */
	public long getImageVersion() {
		ImageField field = getField(245); // ConfigTime
		if (field == null) {
			return 0L;
		}
		return 1000 * (Long)field.getValue();
	}
	
	/**
	 * Builds "v<version>.<revision>" and appends ".<sub>" when the trimmed FirmwareRevision text
	 * is not empty. For example, version 3 and revision 12 give "v3.12", and with sub "b" they
	 * give "v3.12.b".
	 */
	public String getFirmwareVersion() {
		int version = 0, revision = 0;
		String subversion = "";
		
		ImageField field = getField(196); // Version
		if (field != null) {
			version = field.getIntValue();
		}
		
		field = getField(197); // Revision
		if (field != null) {
			revision = field.getIntValue();
		}

		// revision
		field = getField(270); // FirmwareRevision
		if (field != null) {
			subversion = field.getValue().toString().trim();
		}

		if (StringUtils.isEmpty(subversion)) {
			return String.format("v%d.%d", version, revision);
		} else {
			return String.format("v%d.%d.%s", version, revision, subversion);
		}
	}

	/**
	 * A Battery object in the image wins over the voltage field. Both are ignored while offline.
	 */
	public float getBatteryVoltage() {
		if (!isOnline()) { // battery entity might be there but we still need to return zero here
			return 0F;
		}
		Battery battery = getBattery();
		if (battery != null) {
			return battery.getVoltage();
		}

		ImageField field = getField(211); // Voltage
		if (field != null) {
			return field.getFloatValue();
		}

		return 0F;
	}

	/**
	 * Reports ALARM when the LowBatteryFlag is above zero, and NOT_CONNECTED when the device is
	 * offline or the flag field is missing.
	 */
	public SimpleState getBatteryState() {
		if (!isOnline()) {
			return SimpleState.NOT_CONNECTED;
		}

		ImageField field = getField(213); // LowBatteryFlag
		if (field == null) {
			return SimpleState.NOT_CONNECTED;
		}
		if (field.getIntValue() > 0) {
			return SimpleState.ALARM;
		}
		return SimpleState.OK;
	}
	
	public DaqRate getBatteryLogRate() {
		if (!isOnline()) { // battery entity might be there but we still need to return none here
			return DaqRate.NONE;
		}
		ImageField field = getField(243);
		if (field == null) {
			return DaqRate.NONE;
		}
		return DaqRate.fromIDD(field.getIntValue());
	}

	/**
	 * Ignored while offline. When online, it writes and notifies the log rate field and also
	 * copies the rate into the Battery object, so both sources agree.
	 */
	public void setBatteryLogRate(DaqRate rate) {
		if (!isOnline()) {
			return;
		}

		ImageField field = getField(243);
		if (field != null) {
			field.setValue(rate.toIDD());
			FieldNotifier.notify(field);
		}
		
		Battery battery = getBattery();
		if (battery != null) {
			battery.setDaqRate(rate);
		}
	}

	public DaqRate getAccumulationsLogRate() {
		if (!isOnline()) {
			return DaqRate.NONE;
		}
		ImageField field = getField(244);
		if (field == null) {
			return DaqRate.NONE;
		}
		return DaqRate.fromIDD(field.getIntValue());
	}

	public void setAccumulationsLogRate(DaqRate rate) {
		if (!isOnline()) {
			return;
		}
		
		ImageField field = getField(244);
		if (field != null) {
			field.setValue(rate.toIDD());
			FieldNotifier.notify(field);
		}
	}
	
	/**
	 * A Battery is routed to the device-level battery log rate, and any other Loggable reports its
	 * own rate. A null ID, an unknown object or one that is not Loggable gives NONE.
	 */
	public DaqRate getDaqRate(ID oid) {
		if (oid == null) {
			return DaqRate.NONE;
		}
		DeviceObject object = image.getObject(oid);
		if (object instanceof Battery) {
			return getBatteryLogRate();
		}
		if (object != null && object instanceof Loggable) {
			return ((Loggable)object).getDaqRate();
		}
		return DaqRate.NONE;
	}
	
	/**
	 * Returns the gap after which logged data counts as broken. When the system property or the
	 * hysteresis setting that applies to this observation type is active, it returns
	 * Long.MAX_VALUE so that no gap is ever assumed. Otherwise it is 1.5 times the rate's
	 * interval: an interval of 600000 ms gives 900000.
	 */
	public long getDaqDiscontinuity(ID oid, ObservationType otype) {
		if (System.getProperty("com.evreto.server.collectReduce", "false").equals("true")) {
			// collection reduce is on, we record discontinuities on changes
			return Long.MAX_VALUE;
		}
		if (ObservationType.ANALOG.equals(otype) && getFloatValue(265) > 0F) {
			// sensor log hysteresis is on, we mark discontinuities on changes
			return Long.MAX_VALUE;
		}
		if (!ObservationType.ANALOG.equals(otype) && getFloatValue(262) > 0F) {
			// accumulation (datalog) hysteresis is on, we mark discontinuities on changes
			return Long.MAX_VALUE;
		}

		// The 3600000 ms argument is passed to toTime together with the rate, and its effect
		// depends on the DaqRate implementation.
		long value = getDaqRate(oid).toTime(3600000L);
		return (long) (value + value * 0.5);
	}
	
	public SimpleState getAcState() {
		if (!isOnline()) {
			return SimpleState.UNKNOWN;
		}

		ImageField field = getField(226); // NoAcFlag
		if (field == null) {
			return SimpleState.UNKNOWN;
		}
		if (field.getIntValue() > 0) {
			return SimpleState.ALARM;
		}
		return SimpleState.OK;
	}

	/**
	 * Reports ERROR when any Interface's state has a problem, and OK otherwise, including when
	 * there are no interfaces at all.
	 */
	public SimpleState getHardwareState() {
		if (!isOnline()) {
			return SimpleState.UNKNOWN;
		}

		Iterable<Interface> list = image.getIterable(Interface.class);
		for (Interface intf : list) {
			if (intf.getState().hasProblem()) {
				return SimpleState.ERROR;
			}
		}

		return SimpleState.OK;
	}
	
	/**
	 * With no RTU in the image, the result is NOT_CONNECTED. A comm or interface error on any RTU
	 * returns ERROR at once. A low battery is only remembered, so it is reported as LOWBATT only
	 * when no RTU has an error.
	 */
	public SimpleState getCommState() {
		if (!isOnline()) {
			return SimpleState.UNKNOWN;
		}

		boolean hasLowBattery = false;
		
		Iterable<RTU> it = image.getIterable(RTU.class);
		if (!it.iterator().hasNext())
			return SimpleState.NOT_CONNECTED;

		for (RTU rtu : it) {
			switch (rtu.getState()) {
			case COMM_ERROR:
			case INTF_ERROR:
				return SimpleState.ERROR;

			case LOWBATT:
				hasLowBattery = true;
			}
		}

		return hasLowBattery ? SimpleState.LOWBATT : SimpleState.OK;
	}
	
	public SimpleState getIrrigationState() {
		return getIrrigationState(image.getObjects(Program.class));
	}

	/**
	 * A DEVICE_FROZEN alarm takes priority over program states. Otherwise the two flags collect
	 * whether any program is running and whether any has a problem. For example, one program
	 * running and another in a problem state gives IRRIGATING_WITH_ALARMS.
	 */
	public SimpleState getIrrigationState(Collection<Program> programs) {
		if (!isOnline()) {
			return SimpleState.UNKNOWN;
		}

		if (isAlarm(AlarmType.DEVICE_FROZEN)) {
			return SimpleState.FROZEN;
		}
		
		boolean running = false, problems = false;
		for (Program program : programs) {
			ProgramState state = program.getState();
			running = running || state.isRunning();
			problems = problems || state.isProblem();
		}
		
		if (running && !problems) {
			return SimpleState.IRRIGATING;
		} else if (running && problems) {
			return SimpleState.IRRIGATING_WITH_ALARMS;
		} else if (!running && problems) {
			return SimpleState.IDLE_WITH_ALARMS;
		} else {
			return SimpleState.IDLE;
		}
	}
	
	/**
	 * Lets the filter's authorizer compute the state for that filter's user. Any exception from
	 * the authorizer is swallowed, and the unfiltered state over all programs is returned instead.
	 */
	public SimpleState getIrrigationState(PassFilter filter) {
		if (filter instanceof ImageAuthFilter) {
			try {
				ImageAuthFilter af = (ImageAuthFilter)filter;
				return af.getAuthorizer().getIrrigationState(this, af.getUser());
			} catch (Exception e) {}
		}
		return getIrrigationState();
	}
	
	public SimpleState getFlushingState() {
		return getFlushingState(image.getObjects(FilterSite.class));
	}
	
	/**
	 * The NOT_CONNECTED check looks at the whole image rather than at the sites passed in. A
	 * looping site returns LOOPING at once, ahead of any flushing site seen before it.
	 */
	public SimpleState getFlushingState(Collection<FilterSite> sites) {
		if (!isOnline()) {
			return SimpleState.UNKNOWN;
		}
		if (!image.contains(FilterSite.class)) {
			return SimpleState.NOT_CONNECTED;
		}
	
		boolean flushing = false;
		for (FilterSite site : sites) {
			if (site.getState().equals(FilterSiteState.LOOPING)) {
				return SimpleState.LOOPING;
			} else if (site.isFlushing()) {
				flushing = true;
			}
		}
		
		return flushing ? SimpleState.FLUSHING : SimpleState.IDLE;
	}
	
	/**
	 * Works like the irrigation overload: authorizer failures fall back to the unfiltered flushing
	 * state.
	 */
	public SimpleState getFlushingState(PassFilter filter) {
		if (filter instanceof ImageAuthFilter) {
			try {
				ImageAuthFilter af = (ImageAuthFilter)filter;
				return af.getAuthorizer().getFlushingState(this, af.getUser());
			} catch (Exception e) {}
		}
		return getFlushingState();
	}
	

	public long getLastUserTime() {
		return lastUserTime;
	}

	public void setLastUserTime(long lastUserTime) {
		this.lastUserTime = lastUserTime;
	}

	public long getLastCommTime() {
		return lastCommTime;
	}

	public void setLastCommTime(long lastCommTime) {
		this.lastCommTime = lastCommTime;
	}

	public boolean isOnline() {
		return online;
	}

	/**
	 * Every call counts as communication, even when the device goes offline. Going offline clears
	 * all alarms and child states through resetState.
	 */
	public void setOnline(boolean online) {
		this.online = online;
		setLastCommTime(System.currentTimeMillis()); // always bump last comm time
		if (!online) {
			resetState();
		}
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		// Stores a null address as an empty string, so getRemoteAddress never returns null.
		this.remoteAddress = remoteAddress == null ? "" : remoteAddress;
	}

	/**
	 * Each update is first offered to the alarm detector. Updates it consumes, and all system
	 * events, go no further. Updates from object 1 are applied to this device's own fields. All
	 * others are routed to the child with the matching object ID, and an update for an ID missing
	 * from the image is dropped.
	 */
	public void updateStates(List<StateUpdateEvent> updates) throws DreamException {
		lastCommTime = System.currentTimeMillis(); // always bump last comm time on push

		for (StateUpdateEvent update : updates) {
			if ((alarmDetector != null && alarmDetector.detectAlarms(update)) || update.isSystemEvent()) {
				continue;
			}
			if (update.isFromObject(1)) {
				// the Dream device itself is handling this message
				super.handleStateUpdate(update); // I handle my own state update
				continue;
			} else {
				DeviceObject object = image.getObject(update.getObjectID()); // I handle the state update of my aggregated child
				if (object != null) {
					object.handleStateUpdate(update);
				}
			}
		}
	}

	/**
	 * Turns changes to the time, battery voltage and AC fields into device state events, and
	 * leaves other fields without an event.
	 */
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		switch (update.getFieldIndex()) {
		case 210: // CurrentTime
			Events.pulse(new DeviceStateEvent(id, StateType.TIME));
			break;

		case 211: // batt voltage
			Events.pulse(new DeviceStateEvent(id, StateType.BATTERY));
			break;

		case 226: // no AC
			Events.pulse(new DeviceStateEvent(id, StateType.AC));
			break;
		}
	}

	/**
	 * Consumes every alarm update by returning true, even when the alarm's process call reports no
	 * change. Events are pulsed only when it does report a change: the alarm itself and an
	 * IRRIGATION state change, since alarms affect the irrigation summary.
	 */
	public boolean detectAlarms(StateUpdateEvent update) {
		if (!update.isAlarm()) {
			return false;
		}

		Alarm alarm = new Alarm(update.getObjectID(), this);
		if (alarm.process(update.getFieldValue())) {
			Events.pulse(alarm.toDeviceAlarm());
			Events.pulse(new DeviceStateEvent(id, StateType.IRRIGATION));
		}
		return true;
	}

	/**
	 * Lists the alarm types this device can raise, as a new list on each call.
	 */
	public List<AlarmType> getAlarmTypes() {
		return Lists.newArrayList(
				AlarmType.DEVICE_OFFLINE				,
				AlarmType.DEVICE_FROZEN					,
				AlarmType.LINE_FROZEN					,
				AlarmType.LOW_BATTERY					,
				AlarmType.RTU_LOW_BATTERY				,
				AlarmType.RTU_COMM						,
				AlarmType.RTU_OVERLOAD					,
				AlarmType.LOW_PRESSURE					,
				AlarmType.NO_WATER_PRESSURE				,
				AlarmType.DP_LOOPING					,
				AlarmType.NO_FERT						,
				AlarmType.WATER_HIGH_FLOW				,
				AlarmType.WATER_LOW_FLOW				,
				AlarmType.WATER_LEAK					,
				AlarmType.FERT_LEAK						,
				AlarmType.OUT_SHORT						,
				AlarmType.PERIPH_COMM					,
				AlarmType.NO_AC							,
				AlarmType.PERIPH_NO_AC					,
				AlarmType.NET_PROTECTION				,
				AlarmType.ILLEGAL_CARD					,
				AlarmType.EC_FAILURE					,
				AlarmType.PH_FAILURE					,
				AlarmType.ECPH_MISMATCH					,
				AlarmType.REPEATED_FLOW					,
				AlarmType.RAIN_DELAY					,
				AlarmType.FROST_ACTIVE					,
				AlarmType.DEAD_VALVE					,
				AlarmType.DISCONNECTED_SOLENOID			
				);
	}

	public List<SystemEventType> getSystemEventTypes() {
		return SystemEventType.types(getType());
	}

	/**
	 * Serializes the given fields into IDD update strings, sorted by weight with the smallest
	 * first. The filter passes every field. Field 121 gets weight 0 and so goes first. Container
	 * 33 fields get weight 1. Every other field gets index << containerIndex, so field 105 with
	 * container index 2 weighs 420.
	 */
	public List<String> createUpdates(Collection<ImageField> input) {
		Predicate<ImageField> filter = new Predicate<ImageField>() {
			@Override
			public boolean apply(ImageField field) {
				return true;
			}
		};


		Function<ImageField, Integer> assignWeights = new Function<ImageField, Integer>() {
			@Override
			public Integer apply(ImageField field) {
				if (field.getIndex() == 121) { // line ctrl first
					return 0;
				}
				if (field.getContainer() == 33) { // then remote controller
					return 1;
				}
				return field.getIndex() << field.getContainerIndex(); // then by index and container index
			}
		};

		// Ordering.sortedCopy is a stable sort, so fields of equal weight keep their input order.
		List<ImageField> sorted = 
				ImmutableList.copyOf(Ordering.natural().onResultOf(assignWeights).sortedCopy(Iterables.filter(input, filter)));

		List<String> output = Lists.newArrayList();

		for (ImageField field : sorted) {
			// field 105 of container 32 is sent in its zero format variant
			if (getType().isDream() && field.getContainer() == 32 && field.getIndex() == 105) {
				output.addAll(field.toIddFormat(0));
			} else {
				output.addAll(field.toIddFormat());
			}
		}

		return output;
	}
	
	/**
	 * Accepts only ordinals of AgitatorMode. For example, with three modes, 0 to 2 are written and
	 * 3 or -1 return false.
	 */
	public boolean setAgitatorMode(int value) {
		if (value >= 0 && value < AgitatorMode.values().length) {
			return setFieldValue(183, value); // AgitatorType
		}
		return false;
	}

	/**
	 * Beyond the range check, a mode that names an option field (a non-zero value) is allowed only
	 * when that option is enabled on the device.
	 */
	public boolean setDefaultValveDosageMode(int value) {
		if (value >= 0 && value < ValveDosageMode.values().length) {
			int optionField = ValveDosageMode.fromIDD(value).toOptionField();
			if (optionField != 0 && !isOptionEnabled(optionField)) {
				return false;
			}
			return setFieldValue(236, value); // DefaultValveDosageModeIDD
		}
		return false;
	}

	public boolean setDefaultFertDosageMode(int value) {
		if (value >= 0 && value < FertDosageMode.values().length) {
			return setFieldValue(250, value); // DefaultFertDosageModeIDD
		}
		return false;
	}
	
	public boolean setBoosterMode(int value) {
		if (value >= 0 && value < BoosterMode.values().length) {
			return setFieldValue(272, value); // BoosterMode
		}
		return false;
	}

	
	/**
	 * Routes the indices that need validation to their own setters and sends all others to the
	 * parent. Any Throwable, including a NumberFormatException for a bad number string, becomes
	 * false.
	 */
	public boolean setUserValue(int index, String value) {
		try {
			switch (index) {
			case 183: // agitator mode
				return setAgitatorMode(Integer.parseInt(value)); 

			case 199: // ET
				return setEvaporation(value);

			case 236: // default valve dosage mode
				return setDefaultValveDosageMode(Integer.parseInt(value)); 

			case 247: // set current ready to run list day
				return setRlistCurrentDay(Integer.parseInt(value));

			case 250: // default fert dosage mode
				return setDefaultFertDosageMode(Integer.parseInt(value));
				
			case 272: // booster mode
				return setBoosterMode(Integer.parseInt(value));

			default:
				return super.setUserValue(index, value);
			}
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Time fields are returned in milliseconds through the converting getters. Field 262 is
	 * returned through getFloatValue, which always yields a number.
	 */
	public Object getUserValueAt(int index, int pos, String def) {
		switch (index) {
		case 210: // current time
			return getCurrentTime();
			
		case 245: // config time
			return getLastConfigTime();

		case 246: // last reset time
			return getLastResetTime();

		case 262: // log hysteresis
			return getFloatValue(index); // always return number
			
		default:
			return super.getUserValueAt(index, pos, def);
		}
	}
	
	/**
	 * Wraps the parent setter so that any Throwable becomes false and never reaches the caller.
	 */
	public boolean setUserValueAt(int index, int pos, String value) {
		try {
			return super.setUserValueAt(index, pos, value);
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Returns the central sites when central is true and the local ones when it is false, as a new
	 * list.
	 */
	public List<FertSite> getFertSites(boolean central) {
		List<FertSite> list = Lists.newArrayList();
		for (FertSite site : image.getIterable(FertSite.class)) {
			if ((central && site.isCentral()) || (!central && !site.isCentral())) {
				list.add(site);
			}
		}
		return list;
	}
	
	/**
	 * The agitator settings can be changed only while the maximum number in field 131 is above
	 * zero. Every other index is always allowed.
	 */
	public boolean isFieldModificationEnabled(int index) {
		switch (index) {
		case 183: // agitator mode
		case 184: // agitator on time
		case 185: // agitator off time
			return getMaxNumber(131) > 0; // do not allow changing any agitator settings if no agitators defined

		default:
			return true;
		}
	}

	/**
	 * Maps a params key from the JSON export back to its field index, ignoring case. A null, empty
	 * or unknown name gives 0. Some exported keys, such as fertSets or maxPrograms, have no entry
	 * here and also give 0.
	 */
	public static int  jsonName2index(String jsonName) {

		if (jsonName == null || jsonName.isEmpty()) return 0;

		if (jsonName.equalsIgnoreCase("cycles")) return 150;
		if (jsonName.equalsIgnoreCase("priorities")) return 151;
		if (jsonName.equalsIgnoreCase("conditions")) return 152;
		if (jsonName.equalsIgnoreCase("workTogether")) return 153;
		if (jsonName.equalsIgnoreCase("groups")) return 154;
		if (jsonName.equalsIgnoreCase("startTogether")) return 155;

		if (jsonName.equalsIgnoreCase("areaDosage")) return 156;
		if (jsonName.equalsIgnoreCase("evapoControl")) return 157;
		if (jsonName.equalsIgnoreCase("specialBefore")) return 158;
		if (jsonName.equalsIgnoreCase("reuseValves")) return 159;
		if (jsonName.equalsIgnoreCase("parallelPrograms")) return 162;

		if (jsonName.equalsIgnoreCase("haltOnRepeatedProblem")) return 163;
		if (jsonName.equalsIgnoreCase("lineFillDpControl")) return 164;
		if (jsonName.equalsIgnoreCase("frostProtection")) return 165;
		if (jsonName.equalsIgnoreCase("rainDelay")) return 166;
		if (jsonName.equalsIgnoreCase("sound")) return 167;

		if (jsonName.equalsIgnoreCase("graduatedOpenDelay")) return 168;
		if (jsonName.equalsIgnoreCase("localFertVV")) return 169;
		if (jsonName.equalsIgnoreCase("localFertTT")) return 170;
		if (jsonName.equalsIgnoreCase("localFertTV")) return 171;
		if (jsonName.equalsIgnoreCase("localFertVT")) return 172;

		if (jsonName.equalsIgnoreCase("localFertProp")) return 173;
		if (jsonName.equalsIgnoreCase("localFertTBulk")) return 174;
		if (jsonName.equalsIgnoreCase("localFertVBulk")) return 175;

		if (jsonName.equalsIgnoreCase("centralFertVV")) return 176;
		if (jsonName.equalsIgnoreCase("centralFertTT")) return 177;
		if (jsonName.equalsIgnoreCase("centralFertTV")) return 178;
		if (jsonName.equalsIgnoreCase("centralFertVT")) return 179;
		if (jsonName.equalsIgnoreCase("centralFertProp")) return 180;
		if (jsonName.equalsIgnoreCase("centralFertTBulk")) return 181;
		if (jsonName.equalsIgnoreCase("centralFertVBulk")) return 182;

		if (jsonName.equalsIgnoreCase("agitatorMode")) return 183;
		if (jsonName.equalsIgnoreCase("agitatorOnTime")) return 184;
		if (jsonName.equalsIgnoreCase("agitatorOffTime")) return 185;
		if (jsonName.equalsIgnoreCase("pulseBeforeFert")) return 186;

		if (jsonName.equalsIgnoreCase("stopTime")) return 188;
		if (jsonName.equalsIgnoreCase("noPressureDelay")) return 189;
		if (jsonName.equalsIgnoreCase("fertLeakageLimit")) return 190;
		if (jsonName.equalsIgnoreCase("dosageMultiplier")) return 191;

		if (jsonName.equalsIgnoreCase("et")) return 199;
		if (jsonName.equalsIgnoreCase("waterDosageMode")) return 236;
		if (jsonName.equalsIgnoreCase("today")) return 247;
		if (jsonName.equalsIgnoreCase("runListSize")) return 248;
		if (jsonName.equalsIgnoreCase("fertDosageMode")) return 250;

		if (jsonName.equalsIgnoreCase("longSequences")) return 253;
		if (jsonName.equalsIgnoreCase("showIOCommErrors")) return 254;
		if (jsonName.equalsIgnoreCase("valveCtrlDelay")) return 256;
		if (jsonName.equalsIgnoreCase("accumulatedRadiation")) return 259;
		if (jsonName.equalsIgnoreCase("datalogHysteresis")) return 262;

		if (jsonName.equalsIgnoreCase("sensorsLogHysteresis")) return 265;
		if (jsonName.equalsIgnoreCase("flushFromLast")) return 266;
		if (jsonName.equalsIgnoreCase("timeAccEnabled")) return 267;

		if (jsonName.equalsIgnoreCase("noFertDelay")) return 269;
		if (jsonName.equalsIgnoreCase("boosterMode")) return 272;
		if (jsonName.equalsIgnoreCase("leftFertEvent")) return 273;
		if (jsonName.equalsIgnoreCase("fillPressControl")) return 274;
		if (jsonName.equalsIgnoreCase("resetLeakageDaily")) return 276;
		if (jsonName.equalsIgnoreCase("additionalBefore")) return 291;

		return 0;
	}
}
