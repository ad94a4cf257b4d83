/*
 * Models the controller as a device whose own settings and status live in numbered fields, while
 * its sites, valves, groups, programs and water meters are child objects held in a DeviceImage.
 * Most status getters derive a value from a field or from a scan of those children.
 * save(PassFilter) pulls these derived values into one JSON bag. updateStates stamps the
 * communication time and then sends each incoming event either to the controller's own fields or
 * to the matching child object. A controller with a null or empty image cannot be written by
 * save(OutputStream).
 */
package com.evreto.controllers.agrotal.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.agrotal.idd.AIDD;
import com.evreto.controllers.agrotal.types.AgrotalMode;
import com.evreto.controllers.agrotal.types.OverlapMode;
import com.evreto.controllers.agrotal.types.ProgramState;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Agrotal extends DeviceObject implements Device {

    /**
     * Changed only through setOnline, which also stamps lastCommTime and resets state when the
     * device goes offline.
     */
    private boolean 			online;
    private String 				remoteAddress = "";
    private DeviceImage 		image;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis by both setOnline and
     * updateStates.
     */
    private long 				lastCommTime;
    private DeviceSignature 	signature;
    /**
     * Starts as the JVM default zone; getCurrentTime and the tzOffset entry in save both depend on
     * it.
     */
    private TimeZone			timeZone = TimeZone.getDefault();

    public Agrotal(ID id) {
        super(id);
        // The image is bound to this controller at construction; setImage can replace it later,
        // and every child lookup goes through whichever image is current.
        image = new DeviceImage(this);
    }

    @Override
    public String toString() {
        return String.format("%s - %s", getName(), getSerialNumber());
    }

    @Override
    public void save(OutputStream os) throws Exception {
        // Writes the controller's own fields first, then each child object in the order the image
        // returns them.
        if (image != null && !image.isEmpty()) {
            getFields().save(os);
            for (DeviceObject o : image.getObjects())
                o.save(os);
        } else
            throw new Exception(String.format("image empty %s, nothing to save", this));
    }

    @Override
    public JsonBag save(PassFilter filter) {
        JsonBag bag = new JsonBag();
        // tzOffset is in minutes and counts daylight saving at the current instant: an offset of
        // 7,200,000 ms gives 7,200,000 / 60,000 = 120.
        JsonBag info = new JsonBag()
                .append("serial", getSerialNumber())
                .append("name", getName())
                .append("app", DeviceType.AGROTAL.ordinal())
                .append("owner", "")
                .append("version", getFirmwareVersion())
                .append("version", getFirmwareVersion())
                .append("tzOffset", getTimeZone().getOffset(System.currentTimeMillis()) / (60 * 1000L))
                .append("metrics", isUsaUnits() ? 1 : 0)
        ;
        // Each value comes from a derived getter, so building the bag repeats the field reads and
        // child scans those getters perform.
        JsonBag state = new JsonBag()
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
                .append("flow", hasFlow())
				;
        JsonBag params = new JsonBag();

        bag.append("info", info);
        bag.append("state", state);
        bag.append("params", params);

        // These entries are null when the image has no object of that kind.
        bag.append("mainValve", getMainValve());
        bag.append("filterSite", getFilterSite());
        bag.append("fertSite", getFertSite());
        bag.append("valves", getValves());
        bag.append("programs", getPrograms());

        return bag;
    }

    @Override
    public Units getUnits(int index) {
        switch (index) {
            // Only index 30 has a unit, and that unit follows the unit setting; every other index
            // reports NONE.
            case 30: return isUsaUnits() ? Units.THG : Units.M3;
            default:
                return Units.NONE;
        }
    }

    public FilterSite getFilterSite() {
        // Returns the first FilterSite the image yields, or null when there is none; the fert
        // site, main valve and water meter getters below work the same way.
        Iterable<FilterSite> ss = image.getIterable(FilterSite.class);
        return ss.iterator().hasNext() ? ss.iterator().next() : null;
    }

    public FertSite getFertSite() {
        Iterable<FertSite> ss = image.getIterable(FertSite.class);
        return ss.iterator().hasNext() ? ss.iterator().next() : null;
    }

    public MainValve getMainValve() {
        Iterable<MainValve> ms = image.getIterable(MainValve.class);
        return ms.iterator().hasNext() ? ms.iterator().next() : null;
    }

    public WaterMeter getWaterMeter() {
        Iterable<WaterMeter> wm = image.getIterable(WaterMeter.class);
        return wm.iterator().hasNext() ? wm.iterator().next() : null;
    }

    public List<Valve> getValves() {
        // Copies into a new ArrayList, so callers can change the returned list without affecting
        // the image.
        return Lists.newArrayList(image.getObjects(Valve.class));
    }

    public List<ValveGroup> getGroups() {
        return Lists.newArrayList(image.getObjects(ValveGroup.class));
    }

    public List<Program> getPrograms() {
        return Lists.newArrayList(image.getObjects(Program.class));
    }

    public boolean hasAnalogDp() {
        // Only a positive field value counts as present; zero or a negative value reads as false,
        // and the next three checks use the same test.
        return getIntValue(10) > 0;
    }

    public boolean hasAnalogPS() {
        return getIntValue(40) > 0;
    }

    public SimpleState getPmInputState() {
        return getIntValue(28) > 0 ? SimpleState.ACTIVE : SimpleState.NOT_ACTIVE;
    }

    public SimpleState getGeneralContactInputState() {
        return getIntValue(29) > 0 ? SimpleState.ACTIVE : SimpleState.NOT_ACTIVE;
    }

    public int getNofFilters() {
        return getIntValue(8);
    }

    public int getNofFerts() {
        return getIntValue(7);
    }

    // TAGS: Device

    @Override
    public String getName() {
        ImageField f = getNameField();
        // Falls back to the DeviceType name when field 3 is missing.
        return f != null ? f.getValue().toString() : String.format(DeviceType.AGROTAL.name());
    }

    @Override
    public ImageField getNameField() {
        return getField(3);
    }

    @Override
    public void setName(String name) {
        setFieldValue(3, name);
    }

    @Override
    public int getSerialNumber() {
        // The serial number is the ID's idd index, so setSerialNumber changes the device's ID
        // itself.
        return id.getIddIndex();
    }

    @Override
    public void setSerialNumber(int serial) {
        id.setIddIndex(serial);
    }

    @Override
    public DeviceType getType() {
        return DeviceType.AGROTAL;
    }

    @Override
    public DeviceSubtype getSubtype() {
        return DeviceSubtype.UNKNOWN;
    }

    @Override
    public void setSubtype(DeviceSubtype subtype) {
        // n/a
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
        // nothing here...
    }

    @Override
    public boolean isUsaUnits() {
        // Any non-zero value reads as false.
        return getIntValue(36) == 0; // fileld #36 is set to '1' for SI units!
    }

    @Override
    public void setUsaUnits(boolean set) {
        // n/a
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
    public boolean isOnline() {
        return online;
    }

    @Override
    public void setOnline(boolean online) {
        this.online = online;
        // The time is stamped for both transitions, not only when the device comes online.
        setLastCommTime(System.currentTimeMillis());
        if (!online)
            resetState();
    }

    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Override
    public void setCurrentTime(long time) {
        // The value is stored unchanged in the field that getCurrentTime reads as minutes past
        // local midnight.
        setFieldValue(24, time);
    }

    @Override
    public long getCurrentTime() {
        ImageField t = getField(24);
        if (t == null)
            return 0;
        // field #24 holds minutes since local midnight
        DateTime midnight = new DateTime(DateTimeZone.forTimeZone(timeZone)).withTimeAtStartOfDay();
        // Midnight is taken for today's date in the device time zone; a field value of 90 gives
        // midnight + 90 * 60,000 = midnight + 5,400,000 ms, which is 01:30.
        return midnight.getMillis() + (long)t.getIntValue() * 60 * 1000;
    }

    public String getCurrentTimeString() {
        ImageField t = getField(24);
        if (t == null)
            return "";
        // The same minutes-past-midnight field is formatted as hours and minutes, with the format
        // chosen by the unit setting.
        return TimeFormat.HM.toMidnight(t.getIntValue(), isUsaUnits());
    }

    public AgrotalMode getMode() {
        return AgrotalMode.fromIDD(getIntValue(37));
    }

    public boolean isFiltron() {
        // Any mode that is not an irrigation mode counts as Filtron, and getIrrigationState then
        // reports NOT_CONNECTED.
        return !getMode().isIrrigation();
    }

    @Override
    public long getLastResetTime() {
        return 0;
    }

    @Override
    public long getLastConfigTime() {
        return getIntValue(39);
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
    public long getImageVersion() {
        return 0;
    }

    @Override
    public DaqRate getDaqRate(ID oid) {
        return null;
    }

    @Override
    public long getDaqDiscontinuity(ID oid, ObservationType otype) {
        return 0;
    }

    @Override
    public String getFirmwareVersion() {
        ImageField f1 = getField(1);
        ImageField f2 = getField(2);
        // With field 1 = "3.2" and field 2 missing, the result is "v3.2 (v?)".
        return String.format("v%s (v%s)",
                        f1 != null ? f1.getValue() : "?",
                        f2 != null ? f2.getValue() : "?");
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
    public void updateStates(List<StateUpdateEvent> eves) throws DreamException {
        // The stamp is set before processing, so even an empty event list refreshes the
        // communication time.
        lastCommTime = System.currentTimeMillis();

        for (StateUpdateEvent e : eves) {
            // Object 1 is the controller itself. Other events go to the child with the same ID,
            // and events whose ID matches no child are dropped without an error.
            if (e.isFromObject(1)) { // controller
                super.handleStateUpdate(e);
            } else {
                DeviceObject o = image.getObject(e.getObjectID());
                if (o != null)
                    o.handleStateUpdate(e);
            }
        }
    }

    @Override
    public boolean hasProblems() {
        return hasAlarms();
    }

    @Override
    public boolean hasAlarms() {
        // Any alarm field with a positive value counts as an alarm, and hasProblems reports the
        // same result.
        for (int i : getAlarmIndexes()) {
            if (getIntValue(i) > 0)
                return true;
        }
        return false;
    }

    @Override
    public boolean hasFlow() {
        // True when any water meter shows a positive flow; false when there are no meters.
        for (WaterMeter wm : image.getIterable(WaterMeter.class)) {
            if (wm.getFlow() > 0)
                return true;
        }
        return false;
    }

    @Override
    public SimpleState getAcState() {
        // Field 32 is also one of the alarm indexes, so an AC alarm also makes hasAlarms true.
        return getIntValue(32) == 0 ? SimpleState.OK : SimpleState.ALARM;
    }

    @Override
    public SimpleState getHardwareState() {
        return SimpleState.NOT_CONNECTED;
    }

    @Override
    public SimpleState getCommState() {
        return SimpleState.NOT_CONNECTED;
    }

    @Override
    public SimpleState getIrrigationState() {
        if (isFiltron())
            return SimpleState.NOT_CONNECTED;
        // Each flag stays true once it is set while the scan continues. One irrigating program
        // plus another program with a problem gives IRRIGATING_WITH_ALARMS, and no programs at all
        // gives IDLE.
        boolean isIrrigatingFound = false, hasProblemsFound = false;
        for (Program p : getPrograms()) {
            ProgramState ps = p.getState();
            if (!isIrrigatingFound)
                isIrrigatingFound = ps.isIrrigating();
            if (!hasProblemsFound)
                hasProblemsFound  = ps.isProblem();
        }
        if (isIrrigatingFound && !hasProblemsFound)
            return SimpleState.IRRIGATING;
        if (isIrrigatingFound && hasProblemsFound)
            return SimpleState.IRRIGATING_WITH_ALARMS;
        if (!isIrrigatingFound && hasProblemsFound)
            return SimpleState.IDLE_WITH_ALARMS;

        return SimpleState.IDLE;
    }

    @Override
    public SimpleState getFlushingState() {
        FilterSite fs = getFilterSite();
        // A controller with no filter site reports NOT_CONNECTED.
        return fs != null ? fs.getState() : SimpleState.NOT_CONNECTED;
    }

    @Override
    public SimpleState getBatteryState() {
        return SimpleState.NOT_CONNECTED;
    }

    @Override
    public float getBatteryVoltage() {
        return 0;
    }

    @Override
    public List<String> createUpdates(Collection<ImageField> fields) {
        List<String> updates = Lists.newArrayList();
        // One field can expand into several IDD strings; they are added in the collection's
        // iteration order.
        for (ImageField field : fields)
            updates.addAll(field.toIddFormat());
        return updates;
    }

    @Override
    public void handleControllerReset() {
        // n/a
    }

    // TAGS: Agrotal

    public List<Integer> getAlarmIndexes() {
        // Builds a new list on each call, so callers can change it freely.
        return Lists.newArrayList(31,32,33,34,35,38);
    }

    public int alarm2command(int alarmIndex) {
        // Only these four alarm types have a cancel command; any other index returns 0.
        switch (alarmIndex) {
            case AIDD.AT_HIGH_PRESSURE: return AIDD.CMD_CANCEL_HIGH_PRESS_ALARM;
            case AIDD.AT_SHORTCIRCUIT: return AIDD.CMD_CANCEL_SHORT_ALARM;
            case AIDD.AT_TOO_MANY_ACTIVE_OUTPUTS: return AIDD.CMD_CANCEL_HIGH_OUT_ALARM;
            case AIDD.AT_DP_LOOPING: return AIDD.CMD_CANCEL_DP_ALARM;
        }
        return 0;
    }

    public boolean isRainDelay() {
        ImageField f = getField(26);
        // A missing field counts as no rain delay.
        return f != null ? f.getIntValue() > 0 : false;
    }

    public OverlapMode getOverlapMode() {
        ImageField f = getField(16);
        // A missing field 16 gives NONE.
        return f != null ? OverlapMode.fromIDD(f.getIntValue()) : OverlapMode.NONE;
    }

    public ValveGroup getFistEmptyGroup() {
        // Returns the first group, in image order, that has no valves, or null when every group
        // has at least one valve.
        for (ValveGroup g : getGroups())
            if (g.getValves().isEmpty())
                return g;
        return null;
    }
}
