/*
 * Models one OASIS irrigation controller as a device. Its settings and live state are held as
 * numbered fields, and its stations, main valve, fertilizer, filter site, inputs, outputs and RTUs
 * are objects in a DeviceImage. updateStates routes each incoming state update either to the
 * controller's own fields or to the matching image object. detectEvents and postProcessUpdate turn
 * selected field changes into published system events and state-change notices. Summary states
 * such as irrigation, flushing and communication are derived from those fields and objects,
 * save(PassFilter) gathers everything into one JSON bag, and the sequence helpers follow
 * previous-station links backwards.
 */
package com.evreto.controllers.oasis.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.StateType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.oasis.types.HighFlowBehavior;
import com.evreto.controllers.oasis.types.InputType;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.util.StringUtils;

/**
 * Device state that lives outside the numbered fields is kept in the members below; everything
 * else is read through getField or the fields container.
 */
public class Oasis extends DeviceObject implements Device {
    private boolean online;
    /**
     * Starts as an empty string rather than null, and setRemoteAddress keeps it non-null.
     */
    private String remoteAddress = "";
    private DeviceImage image;
    /**
     * Epoch milliseconds, refreshed by setOnline and by every call to updateStates.
     */
    private long lastCommTime;
    private DeviceSignature signature;
    /**
     * Defaults to the JVM zone; getCurrentTime and the tzOffset in save(PassFilter) both depend on
     * it, so setting it changes both.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    public Oasis(ID id) {
        super(id);
        // The image is created bound to this device so image objects are available at once;
        // setImage can replace it later.
        this.image = new DeviceImage(this);
    }

    @Override
    public String toString() {
        return String.format("%s - %s", getName(), getSerialNumber());
    }

    @Override
    public void save(OutputStream os) throws Exception {

        // Refuses to write anything when there are no objects, so a stream is never left holding
        // device fields without any object data after them.
        if(image == null || image.isEmpty()) {
            throw new Exception(String.format("image empty %s, nothing to save", this));
        }


        // save device fields
        getFields().save(os);

        // save device object fields
        for (DeviceObject obj : image.getObjects()) {
            // Objects are written in the order the image iterates them, after the device's own
            // fields.
            obj.save(os);
        }
    }

    @Override
    public JsonBag save(PassFilter filter) {

        // Converts the zone's current offset from milliseconds to minutes, for example a +2 hour
        // zone gives 7200000 / 60000 = 120.
        long tzo = DateTimeZone.forTimeZone(this.timeZone).getOffset(System.currentTimeMillis()) / 60000;

        JsonBag bag = new JsonBag(filter);

        // The info section identifies the controller; metrics is 1 when field 45 marks USA units.
        JsonBag info = new JsonBag(filter)
                .append("serial", getSerialNumber())
                .append("name", getName())
                .append("app", DeviceType.OASIS.ordinal())
                .append("version", getFirmwareVersion())
                .append("tzOffset", tzo)
                .append("metrics", isUsaUnits() ? 1 : 0)

                ;

        // The state section mixes derived states with raw fields. The four alarm flags come from
        // fields 39 to 42, the same indexes detectEvents watches, and modem and freezeReason are
        // always 0.
        JsonBag state = new JsonBag(filter)
                .append("online", isOnline())
                .append("time", getCurrentTime())
                .append("configTime", getImageVersion())
                .append("resetTime", getLastResetTime())
                .append("alarms", hasAlarms())
                .append("irrigation", getIrrigationState().toIrrigation())
                .append("flushing", getFlushingState().toFlushing())
                .append("comm", getCommState().toComm())
                .append("hardware", getHardwareState().toHardware())
                .append("ac", getAcState().toHardware())
                .append("modem", 0)
                .append("inputStates", getInputStates())
                .append("flow", hasFlow())
                .append("waterFlow", getFlow(true))
                .append("fertFlow", getFlow(false))
                .append("leakAcc", getLeakWaterAcc())
                .append("lowPressureAcc", getLowPressureAcc())
                .append("freezeReason", 0)
                .append("today", getCurrentIrrDay())
                .append("waterLeakAlarm", getBooleanValue(39))
                .append("fertLeakAlarm", getBooleanValue(40))
                .append("pressureAlarm", getBooleanValue(41))
                .append("freezeAlarm", getBooleanValue(42))
                ;

        // The params section exports configuration fields by index. highFlowBehavior is the
        // ordinal decoded from fields 10 and 14, so skipHighFlow (field 14) and highFlowBehavior
        // overlap.
        JsonBag params = new JsonBag(filter)
                .append("cycles", getBooleanValue(6))
                .append("groups", getBooleanValue(11))
                .append("volumeAcc", getBooleanValue(12))
                .append("skipHighFlow", getBooleanValue(14))
                .append("keepConcentration", getBooleanValue(13))
                .append("timeUnits", getIntValue(7))
                .append("cyclesTimeUnits", getIntValue(8))
                .append("noFertContinue", getBooleanValue(9))
                .append("highFlowBehavior", getHighFlowBehavior().ordinal())
                .append("waterBudget", getWaterBudget())
                .append("wmRatio", getFloatValue(15))
                .append("runListLength", getIntValue(16))
                .append("stopTime", getIntValue(17))
                .append("burstLimit", getIntValue(18))
                .append("noWaterDelay", getIntValue(22))
                .append("flowTolerance", getIntValue(23))
                .append("solenoidVoltage", getFloatValue(24))
                .append("solenoidPulse", getIntValue(25))
                .append("startContact", getStartContact().toIDD())
                .append("owner", getStringValue(48))
                ;

        bag.append("info", info);
        bag.append("state", state);
        bag.append("params", params);

        // Battery is sent as a plain map holding the derived state and the field 33 voltage.
        Map<String, Object> battery = Maps.newHashMap();
        battery.put("state", getBatteryState().toBattery());
        battery.put("voltage", getBatteryVoltage());
        bag.append("battery", battery);

        bag.append("mainValve", getMainValve());
        bag.append("filter", getFilterSite());
        bag.append("fert", getFertilizer());
        bag.append("valves", getStations());
        bag.append("outputs", getOutputs());
        bag.append("inputs", getInputs());
        // Passing true includes RTUs that are not defined, unlike the filtered list getRtus(false)
        // would give.
        bag.append("rtus", getRtus(true));

        return bag;
    }

    @Override
    public DeviceSignature getSignature() {
        return signature;
    }

    @Override
    public void setSignature(DeviceSignature signature) {
        this.signature = signature;
    }

    @Override
    public DeviceObject getLocation() {
        // The controller is its own location, since it is the top-level object.
        return this;
    }

    @Override
    public String getName() {
        // The name comes from field 44; when that is empty or absent, the serial number is used as
        // text instead.
        ImageField field = getNameField();
        if(field != null) {
            String name = field.getValue().toString();
            if(name != null && name.length() > 0) {
                // Names of 16 or more characters are cut to their first 15; for example a
                // 20-character name returns characters 0 to 14.
                return name.length() < 16 ? name : name.substring(0, 15);
            }
        }
        return String.format("%d", getSerialNumber());
    }

    @Override
    public ImageField getNameField() {
        return getField(44);
    }

    @Override
    public DeviceType getType() {
        return DeviceType.OASIS;
    }

    @Override
    public DeviceSubtype getSubtype() {
        // Always reports UNKNOWN, and setSubtype ignores its argument, so the subtype cannot be
        // changed.
        return DeviceSubtype.UNKNOWN;
    }

    @Override
    public void setSubtype(DeviceSubtype subtype) {
    }

    @Override
    public int getSerialNumber() {
        // The serial number is not stored separately; it is the IDD index of the device ID, which
        // is why setSerialNumber does nothing.
        return id.getIddIndex();
    }

    @Override
    public void setSerialNumber(int serial) {
    }

    @Override
    public DeviceImage getImage() {
        return image;
    }

    @Override
    public void setImage(DeviceImage image) {
        this.image = image;
    }

    @Override
    public void imageReady() {

    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void setOnline(boolean online) {
        // Both going online and going offline count as communication and refresh lastCommTime.
        this.online = online;
        setLastCommTime(System.currentTimeMillis());
        if(!online) {
            // Going offline calls resetState, so state read after a disconnect reflects the reset
            // values, not the last reported ones.
            resetState();
        }
    }

    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress == null ? "" : remoteAddress;
    }

    @Override
    public long getLastCommTime() {
        return lastCommTime;
    }

    @Override
    public void setLastCommTime(long lastCommTime) {
        this.lastCommTime = lastCommTime;
    }

    @Override
    public SimpleState getAcState() {
        // There is no AC reading, so this always reports NOT_CONNECTED and never flags a problem
        // in hasProblems.
        return SimpleState.NOT_CONNECTED;
    }

    @Override
    public SimpleState getBatteryState() {
        ImageField field = getField(34);
        if(field == null) return SimpleState.NOT_CONNECTED;
        // Field 34 maps 1 to LOWBATT, 2 to DEADBATT and any other value to OK; a missing field
        // reads as NOT_CONNECTED.
        switch(field.getIntValue()) {
            case 1: return SimpleState.LOWBATT;
            case 2: return SimpleState.DEADBATT;
            default: return SimpleState.OK;
        }
    }

    @Override
    public float getBatteryVoltage() {
        ImageField field = getField(33);
        // A missing field 33 reads as 0 volts.
        if(field == null) return 0;
        return field.getFloatValue();
    }

    @Override
    public SimpleState getCommState() {
        // Returns NOT_CONNECTED when the image holds no RTU objects at all.
        Iterable<Rtu> it = image.getIterable(Rtu.class);
        if(!it.iterator().hasNext()) {
            return SimpleState.NOT_CONNECTED;
        }
        boolean hasRtus = false;
        boolean lowbat = false;
        for(Rtu rtu: it) {
            // Undefined RTUs are skipped, so an image holding only undefined RTUs also ends as
            // NOT_CONNECTED.
            if(!rtu.isDefined()) continue;
            hasRtus = true;
            if(rtu.getCommState().isProblem()) {
                // A communication problem on any defined RTU wins at once over battery problems.
                return SimpleState.ERROR;
            }
            if(rtu.getBattState().isProblem()) {
                lowbat = true;
            }
        }

        if(!hasRtus) return SimpleState.NOT_CONNECTED;

        // With defined RTUs present and no comm problem, a battery problem on any of them
        // downgrades the result to LOWBATT.
        return lowbat ? SimpleState.LOWBATT : SimpleState.OK;
    }

    @Override
    public long getCurrentTime() {
        // Field 32 holds minutes since local midnight in the device's time zone.
        ImageField field = getField(32);
        if(field == null) return 0;
        DateTime midnight = new DateTime(DateTimeZone.forTimeZone(this.timeZone)).withTimeAtStartOfDay();
        // For example, a value of 90 gives today's midnight plus 5400000 ms, which is 01:30 local
        // time. The date is always today's date on the server clock, whatever day the controller
        // reports.
        return midnight.getMillis() + (field.getIntValue() * 60000L);
    }

    @Override
    public void setCurrentTime(long value) {
        // Writes the raw value into field 32, while the getter reads that field as minutes past
        // midnight.
        setFieldValue(32, value);
    }

    @Override
    public String getFirmwareVersion() {
        // Returns "?" until a signature has been set.
        return signature != null ? "v" + signature.getVersion() : "?";
    }

    @Override
    public SimpleState getFlushingState() {
        FilterSite site = getFilterSite();
        // Without a filter site there is nothing to flush, so the state is NOT_CONNECTED.
        if(site == null) return SimpleState.NOT_CONNECTED;
        switch(site.getState()) {
            case FLUSHING:
            // Both plain and DP flushing map to FLUSHING, DP cycling maps to LOOPING, and every
            // other site state counts as IDLE.
            case DP_FLUSHING: return SimpleState.FLUSHING;
            case DP_CYCLING: return SimpleState.LOOPING;
            default: return SimpleState.IDLE;
        }
    }

    @Override
    public SimpleState getHardwareState() {
        return SimpleState.NOT_CONNECTED;
    }

    @Override
    public long getImageVersion() {
        return 0;
    }

    @Override
    public SimpleState getIrrigationState() {
        // When field 42 (the freeze flag) is set, FROZEN is returned before any station or alarm
        // is checked.
        if(hasValue(42)) return SimpleState.FROZEN;

        boolean active = false;
        // Starts from controller-level alarms; a station alarm can also set this flag in the loop.
        boolean problem = hasAlarms();

        for(Station station: getStations()) {
            if(station.isIrrigating()) {
                active = true;
            }
            if(!station.getAlarms().isEmpty()) {
                problem = true;
            }
        }

        // A station irrigating with any alarm present gives IRRIGATING_WITH_ALARMS; with no
        // station irrigating, alarms give IDLE_WITH_ALARMS.
        if(active) {
            return problem ? SimpleState.IRRIGATING_WITH_ALARMS : SimpleState.IRRIGATING;
        }

        return problem ? SimpleState.IDLE_WITH_ALARMS : SimpleState.IDLE;
    }

    @Override
    public long getLastConfigTime() {
        return 0;
    }

    @Override
    public long getLastResetTime() {
        return 0;
    }

    @Override
    public boolean isUsaUnits() {
        ImageField field = getField(45);
        // Any positive value in field 45 means USA units, and the setter writes 1 or 0.
        return field != null ? field.getIntValue() > 0 : false;
    }

    @Override
    public void setUsaUnits(boolean set) {
        setFieldValue(45, set ? 1 : 0);
    }

    @Override
    public Units getUnits(int index) {
        // Maps a field index to its display unit, switching the volume and flow units on the USA
        // flag; for example index 37 gives GM when USA units are on and M3H otherwise.
        switch(index) {
            case 7: return getGlobalTimeFormat();
            case 15: return isUsaUnits() ? Units.THGP : Units.M3P;
            case 37: return isUsaUnits() ? Units.GM : Units.M3H;
            case 38: return isUsaUnits() ? Units.GH : Units.LH;
            case 20: return isUsaUnits() ? Units.THG : Units.M3;

            case 16: return Units.DAY;

            // Field 8 chooses minutes when it is 0 and seconds otherwise, the same rule
            // getGlobalTimeFormat applies to field 7.
            case 8: return getField(8).getIntValue() == 0 ? Units.MIN : Units.SEC;

            case 22:
            case 27: return Units.MIN;

            case 18: return Units.PULSE;

            case 21:
            case 23: return Units.PERC;

            case 24:
            case 33: return Units.V;

            case 25: return Units.MSEC;

            default: return Units.NONE;
        }
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void updateStates(List<StateUpdateEvent> updates) throws DreamException {
        // Receiving any batch of updates counts as communication, even when none of them match an
        // object.
        lastCommTime = System.currentTimeMillis();

        for(StateUpdateEvent update: updates) {
            // Updates whose object ID has IDD container 1 belong to the controller itself and go
            // to its own handleStateUpdate.
            if(update.getObjectID().getIddContainer() == 1) {
                handleStateUpdate(update);
                continue;
            }
            DeviceObject object = image.getObject(update.getObjectID());
            // Updates for IDs not present in the image are dropped silently.
            if(object != null) {
                object.handleStateUpdate(update);
            }
        }

    }

    @Override
    public List<AlarmType> getAlarmTypes() {
        // A new list is built on each call, so callers may change it freely.
        return Lists.newArrayList(
                AlarmType.DEVICE_OFFLINE,
                AlarmType.WATER_LEAK,
                AlarmType.FERT_LEAK,
                AlarmType.LOW_BATTERY,
                AlarmType.LOW_PRESSURE,
                AlarmType.VALVE_HIGH_FLOW,
                AlarmType.VALVE_LOW_FLOW,
                AlarmType.VALVE_NO_WATER_FLOW,
                AlarmType.VALVE_NO_FERT_FLOW,
                AlarmType.VALVE_HALT,
                AlarmType.VALVE_FERT_LEAK,
                AlarmType.DP_LOOPING,
                AlarmType.RTU_COMM,
                AlarmType.RTU_LOW_BATTERY
        );
    }

    @Override
    public List<SystemEventType> getSystemEventTypes() {
        return SystemEventType.types(getType());
    }

    @Override
    public void postProcessUpdate(StateUpdateEvent update) throws DreamException {

        // Tells listeners which summary state to refresh: field 34 affects battery, fields 39 to
        // 41 affect alarms, and field 42 affects irrigation because getIrrigationState returns
        // FROZEN on it.
        switch(update.getFieldIndex()) {
            case 34: Events.pulse(new DeviceStateEvent(id, StateType.BATTERY)); break;
            case 39:
            case 40:
            case 41: Events.pulse(new DeviceStateEvent(id, StateType.ALARMS)); break;
            case 42: Events.pulse(new DeviceStateEvent(id, StateType.IRRIGATION)); break;
        }
    }

    @Override
    public boolean detectEvents(StateUpdateEvent update) {

        // At most one event is produced per update; other field indexes produce none.
        SystemEvent event = null;
        int index = update.getFieldIndex();
        // The value is parsed with Integer.parseInt, so a non-numeric value for the five watched
        // indexes throws NumberFormatException.
        String value = update.getFieldValue();

        switch (index) {
            case 34: {
                boolean newState = Integer.parseInt(value) == 1;
                // An event fires only when the incoming value is 1 and field 34 is not already
                // set, so repeated 1 values do not raise it again.
                if (newState && !fields.hasValue(34)) {
                    event = new SystemEvent(SystemEventType.LOWBATT, String.format("%.1f", getBatteryVoltage()));
                }
                break;
            }

            case 39: {
                boolean newState = Integer.parseInt(value) == 1;
                if (newState && !fields.hasValue(39)) {
                    event = new SystemEvent(SystemEventType.WATER_LEAK);
                }
                break;
            }

            case 40: {
                boolean newState = Integer.parseInt(value) == 1;
                if (newState && !fields.hasValue(40)) {
                    Fertilizer fert = getFertilizer();
                    // The fertilizer ID is attached when a fertilizer object exists; otherwise an
                    // empty string is used.
                    event = new SystemEvent(SystemEventType.FERT_LEACK, fert != null ? fert.getId().toString() : "");
                }
                break;
            }

            case 41: {
                boolean newState = Integer.parseInt(value) == 1;
                if (newState && !fields.hasValue(41)) {
                    // The event is tagged with the ID of the first station in image order.
                    event = new SystemEvent(SystemEventType.LOW_PRESSURE, getStations().get(0).getId().toString());
                }
                break;
            }

            case 42: {
                boolean newState = Integer.parseInt(value) == 1;
                // Unlike the other cases, this one fires on changes in both directions: SYS_FREEZE
                // when the flag turns on and SYS_RELEASE when it turns off.
                if (newState != fields.hasValue(42)) {
                    event = new SystemEvent(newState ? SystemEventType.SYS_FREEZE : SystemEventType.SYS_RELEASE);
                }
                break;
            }
        }

        if(event != null) {
            // Every event is stamped with the current time and this device's ID and type before it
            // is published.
            event.setTime(System.currentTimeMillis());
            event.setDeviceID(this.id.toString());
            event.setDeviceType(DeviceType.OASIS);
            Events.pulse(ServiceTopic.DEVICE_EVENT, event);
            return true;
        }

        return false;
    }

    @Override
    public DaqRate getDaqRate(ID oid) {
        if(oid == null) return DaqRate.NONE;
        DeviceObject object = image.getObject(oid);
        // Only objects implementing Loggable have a rate; missing IDs and other objects give NONE.
        if(object != null && object instanceof Loggable) {
            return ((Loggable)object).getDaqRate();
        }
        return DaqRate.NONE;
    }

    @Override
    public long getDaqDiscontinuity(ID oid, ObservationType otype) {
        // The allowed gap is one and a half times the rate interval; for example, an interval of
        // 600000 gives 900000.
        long value = getDaqRate(oid).toTime(3600000L);
        return (long) (value + (value * 0.5));
    }

    @Override
    public boolean hasProblems() {
        // An offline controller is never reported as having problems here, whatever its last
        // state.
        if(!isOnline()) return false;
        // Checks run in order and stop at the first problem found, so the later, more costly
        // derivations are skipped when alarms exist.
        if(hasAlarms()) return true;
        if(getAcState().isProblem()) return true;
        if(getIrrigationState().isProblem()) return true;
        if(getFlushingState().isProblem()) return true;
        if(getHardwareState().isProblem()) return true;
        if(getCommState().isProblem()) return true;
        return false;
    }

    @Override
    public boolean hasAlarms() {
        // Station alarms are checked before the controller alarm fields; the freeze flag (field
        // 42) is not counted here.
        for(Station station: getStations()) {
            if(!station.getAlarms().isEmpty()) return true;
        }
        return countAlarms() > 0;
    }

    @Override
    public boolean hasFlow() {
        return getFlow(true) > 0;
    }

    @Override
    public List<String> createUpdates(Collection<ImageField> input) {
        List<String> output = Lists.newArrayList();
        for(ImageField field: input) {
            // The output lists each field's IDD lines in the order the fields are given.
            output.addAll(field.toIddFormat());
        }
        return output;
    }

    @Override
    public void handleControllerReset() {
        // Publishes the same kind of device event as detectEvents does, but it is not tied to any
        // field change.
        SystemEvent event = new SystemEvent(SystemEventType.CONTROLLER_RESET);
        event.setTime(System.currentTimeMillis());
        event.setDeviceID(this.id.toString());
        event.setDeviceType(DeviceType.OASIS);
        Events.pulse(ServiceTopic.DEVICE_EVENT, event);
    }

    //==============================================================
    // Oasis specific
    //

    @Override
    public void setName(String name) {
        setFieldValue(44, name);
    }

    public Units getGlobalTimeFormat() {
        // Field 7 chooses minutes when it is 0 and seconds otherwise.
        return this.getField(7).getIntValue() == 0 ? Units.MIN : Units.SEC;
    }

    public MainValve getMainValve() {
        // Returns the first main valve in image order, or null when there is none; getFertilizer
        // and getFilterSite work the same way.
        Iterable<MainValve> it = image.getIterable(MainValve.class);
        return it.iterator().hasNext() ? it.iterator().next() : null;
    }

    public Fertilizer getFertilizer() {
        Iterable<Fertilizer> it = image.getIterable(Fertilizer.class);
        return it.iterator().hasNext() ? it.iterator().next() : null;
    }

    public FilterSite getFilterSite() {
        Iterable<FilterSite> it = image.getIterable(FilterSite.class);
        return it.iterator().hasNext() ? it.iterator().next() : null;
    }

    /**
     * this method intended to avoid querying the analog sensors table
     * if this type of sensors is not connected to the controller.
     * @return true if analog sensors are connected
     */
    public boolean hasAnalogSensors() {
        final String NO_DATA = "Data is empty";
        // Both fields 46 and 47 must be present, or the result is false.
        ImageField field1 = fields.getField(46);
        ImageField field2 = fields.getField(47);

        if(field1 != null && field2 != null) {
            String value1 = field1.getValue().toString();
            String value2 = field2.getValue().toString();

            // Reports false only when both values are blank or both equal the placeholder text.
            // For example, one blank value and one "Data is empty" value fail both tests, so the
            // method returns true.
            if(!StringUtils.hasText(value1) && !StringUtils.hasText(value2)) {
                return false;
            } else {
                if(NO_DATA.equalsIgnoreCase(value1) && NO_DATA.equalsIgnoreCase(value2)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public List<Station> getStations() {
        // Each call copies the image's stations into a new list in image order.
        return Lists.newArrayList(image.getIterable(Station.class));
    }

    public List<Output> getOutputs() {
        return Lists.newArrayList(image.getIterable(Output.class));
    }

    public int getNofOutputs() {
        ImageField field = fields.getField(1);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public List<Input> getInputs() {
        return Lists.newArrayList(image.getIterable(Input.class));
    }

    public int getNofInputs() {
        // Fixed at four, matching the four entries getInputStates builds.
        return 4;
    }

    public Input getInput(InputType type) {
        for(Input input: image.getIterable(Input.class)) {
            // Returns the first input whose type matches, or null when none does.
            if(input.getType().equals(type)) return input;
        }
        return null;
    }

    public List<Rtu> getRtus(boolean all) {
        List<Rtu> rtus = Lists.newArrayList();
        for(Rtu rtu: image.getIterable(Rtu.class)) {
            // When all is false, only defined RTUs are kept.
            if(!all && !rtu.isDefined()) continue;

            rtus.add(rtu);
        }
        return rtus;
    }

    public int getNofMainValves() {
        ImageField field = fields.getField(3);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public int getNofFerts() {
        ImageField field = fields.getField(4);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public int getNofFilters() {
        ImageField field = fields.getField(5);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public int getNofStations() {
        ImageField field = fields.getField(2);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public SimpleState getInputState(InputType type) {
        ImageField field = fields.getField(36);
        // A missing field 36 reads as CLOSED for every input.
        if(field == null) return SimpleState.CLOSED;
        BitSet bits = Utils.mask(field.getIntValue());
        // Each input type has one bit at position toIDD() - 1, and a set bit means CLOSED; for
        // example, a type whose toIDD() is 3 reads bit 2.
        return bits.get(type.toIDD() - 1) ? SimpleState.CLOSED : SimpleState.OPEN;
    }

    public List<Integer> getInputStates() {
        List<Integer> list = Lists.newArrayList();
        // Order is WM, FM, PS, DP, with 1 meaning OPEN and 0 meaning CLOSED.
        list.add(getInputState(InputType.WM) == SimpleState.OPEN ? 1 : 0);
        list.add(getInputState(InputType.FM) == SimpleState.OPEN ? 1 : 0);
        list.add(getInputState(InputType.PS) == SimpleState.OPEN ? 1 : 0);
        list.add(getInputState(InputType.DP) == SimpleState.OPEN ? 1 : 0);
        return list;
    }

    public int getRunlistSize() {
        ImageField field = fields.getField(16);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public int getCurrentIrrDay() {
        ImageField field = fields.getField(35);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public void setCurrentIrrDay(int value) {
        // Values outside 0 to the run-list length are ignored without error; for example, with a
        // run list of 7, days 0 to 7 are accepted and 8 is dropped.
        if(value < 0 || value > getRunlistSize()) return;
        setFieldValue(35, value);
    }

    public int getWaterBudget() {
        ImageField field = fields.getField(21);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public int getLeakWaterAcc() {
        ImageField field = fields.getField(20);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public int getLowPressureAcc() {
        ImageField field = fields.getField(27);
        if(field == null) return 0;
        return field.getIntValue();
    }

    public boolean isAccByVolume() {
        ImageField field = fields.getField(12);
        return field != null ? field.getIntValue() > 0 : false;
    }

    public boolean isCyclingEnabled() {
        ImageField field = fields.getField(6);
        return field != null ? field.getIntValue() > 0 : false;
    }

    public float getFlow(boolean water) {
        // True selects water flow from field 37 and false selects fertilizer flow from field 38; a
        // missing field gives 0.
        ImageField field = fields.getField(water ? 37 : 38);
        return field != null ? field.getFloatValue() : 0;
    }

    public HighFlowBehavior getHighFlowBehavior() {
        ImageField f1 = fields.getField(10);
        ImageField f2 = fields.getField(14);

        // The two flags together encode the behavior, field 10 for stopping the program and field
        // 14 for disabling. For example, 1 and 0 decode to STOP_PROGRAM, while missing fields or
        // values other than 0 or 1 fall back to STOP.
        if(f1 == null || f2 == null) return HighFlowBehavior.STOP;

        if(f1.getIntValue() == 0 && f2.getIntValue() == 0) return HighFlowBehavior.STOP;
        if(f1.getIntValue() == 0 && f2.getIntValue() == 1) return HighFlowBehavior.STOP_DISABLE;
        if(f1.getIntValue() == 1 && f2.getIntValue() == 0) return HighFlowBehavior.STOP_PROGRAM;
        if(f1.getIntValue() == 1 && f2.getIntValue() == 1) return HighFlowBehavior.STOP_PROGRAM_DISABLE;

        return HighFlowBehavior.STOP;
    }

    public void setHighFlowBehavior(HighFlowBehavior behavior) {
        // Writes the same two flags that getHighFlowBehavior decodes, so setting and then reading
        // a value returns the same behavior.
        switch(behavior) {
            case STOP: {
                setFieldValue(10, false);
                setFieldValue(14, false);
                break;
            }
            case STOP_DISABLE: {
                setFieldValue(10, false);
                setFieldValue(14, true);
                break;
            }
            case STOP_PROGRAM: {
                setFieldValue(10, true);
                setFieldValue(14, false);
                break;
            }
            case STOP_PROGRAM_DISABLE: {
                setFieldValue(10, true);
                setFieldValue(14, true);
                break;
            }
        }
    }

    public boolean hasValue(int index) {
        ImageField field = getField(index);
        // Treats any positive int value as set and a missing field as not set.
        return field != null ? field.getIntValue() > 0 : false;
    }

    public int countAlarms() {
        int count = 0;
        // Counts the water leak, fertilizer leak, battery and low pressure flags; getAlarmFields
        // returns the same four fields in the same order.
        if(fields.hasValue(39)) count ++;
        if(fields.hasValue(40)) count ++;
        if(fields.hasValue(34)) count ++;
        if(fields.hasValue(41)) count ++;
        return count;
    }

    public List<ImageField> getAlarmFields() {
        List<ImageField> list = Lists.newArrayList();
        // Entries can be null where a field is absent, since getField gives null for missing
        // fields elsewhere in this class.
        list.add(fields.getField(39));
        list.add(fields.getField(40));
        list.add(fields.getField(34));
        list.add(fields.getField(41));
        return list;
    }

    /*
     * calculate all valid sequences of the controller
     */
    public Collection<Sequence> getSequences() {
        // A TreeSet is used, so Sequence's natural ordering both sorts the result and drops
        // duplicates when several stations lead to equal sequences.
        Set<Sequence> set = Sets.newTreeSet();
        for(Station station: getStations()) {
            set.add(makeSequence(station));
        }
        return set;
    }

    /*
     * make a group from a station
     */
    public Group makeGroup(Station station) {

        List<Station> list = Lists.newArrayList();
        for(int index: station.getGroup()) {
            // Group members are looked up as container 5 objects by the indexes the station lists.
            list.add((Station) image.getObject(5, index));
        }
        return new Group(list);
    }

    /*
     * find previous station by follow sequence rule
     */
    public Station getPreviosStation(Station station) {

        // The previous-station index is one-based, and 0 means there is no predecessor.
        int index = station.getPreviousStationIndex();

        // For example, index 3 looks up object index 2 in container 5.
        return index == 0
                ? null
                :(Station) image.getObject(5, index - 1);
    }

    public InputType getStartContact() {
        ImageField field = fields.getField(26);
        return field != null
                ? InputType.fromIDD(field.getIntValue())
                : InputType.NO;
    }

    /*
     * set start contact to controller and all stations
     */
    public void setStartContact(InputType input) {
        setFieldValue(26, input.toIDD());
        for(Station station: getStations()) {
            station.setStartContact(input);
        }
    }

    /*
     * Build sequence from last station to any station go back in sequence
     */
    public Sequence makeSequence(Station station) {
        // The starting station's group is pushed first, then each earlier group as the walk goes
        // back. For example, C pointing to B and B pointing to A pushes C, B, then A.
        Sequence sequence = new Sequence();
        Group group = makeGroup(station);
        sequence.push(group);
        Station previous = getPreviosStation(station);
        Set<Station> visited = Sets.newHashSet();
        // The start is marked visited so a chain that loops back to it ends the walk.
        visited.add(station);
        // Walks back from the given station, pushing each earlier group. The walk stops at a
        // station with no predecessor, one that points to itself, or one already visited.
        while((previous = getPreviosStation(station)) != null) {
            if(previous == station) break;
            if(!visited.add(previous)) break;
            group = makeGroup(previous);
            sequence.push(group);
            station = previous;
        }
        return sequence;
    }

    public List<ImageField> resetAccumulations() {

        // This local list hides the inherited fields member inside this method, while getField
        // still reads the image fields.
        List<ImageField> fields = Lists.newArrayList();

        // Clears field 27 (low-pressure accumulation) and field 20 (leak accumulation), then the
        // fertilizer and filter-site counters when those objects exist.
        setFieldValue(27, 0);
        fields.add(getField(27));

        setFieldValue(20, 0);
        fields.add(getField(20));

        Fertilizer fert = getFertilizer();
        if(fert != null) {
            fert.setFieldValue(6, 0);
            fields.add(fert.getField(6));
        }

        FilterSite filter = getFilterSite();
        if(filter != null) {
            filter.setFieldValue(7, 0);
            fields.add(filter.getField(7));
        }

        // Returns each zeroed field in the order it was reset.
        return fields;
    }

    //=================================================================================
    // make composed fields form increased filter capabilities
    //

    @Override
    public Object getUserValueAt(int index, int pos, String def) {
        // A missing field returns the default before any special case is checked.
        ImageField field = fields.getField(index);
        if(field == null) return def;
        switch(index) {
            // Index 32 gives the absolute time, index 36 gives the decoded input list, and index
            // 1001 is a composed value built from fields 10 and 14.
            case 32: return getCurrentTime();
            case 36: return getInputStates();
            case 1001: return getHighFlowBehavior();
            default: return field.getUserValueAt(pos);
        }
    }

    @Override
    public boolean setUserValueAt(int index, int pos, String value) {
        switch(index) {
            case 1001: {
                // The value is read as a HighFlowBehavior ordinal, the same number
                // save(PassFilter) exports as highFlowBehavior.
                setHighFlowBehavior(HighFlowBehavior.values()[Integer.parseInt(value)]);
                return true;
            }
            default: return super.setUserValueAt(index, pos, value);
        }
    }

}
