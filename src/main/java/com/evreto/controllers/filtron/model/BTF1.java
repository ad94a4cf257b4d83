/*
 * Models a device whose state lives in a DeviceImage of container objects, and reports its
 * identity, status and problems to the server through the Device contract. Identity comes from the
 * ID: the serial is its IDD index and the type is its device type. The name and firmware come from
 * the device's own fields 2 and 3. Status getters read the image's controller object at (2, 0) and
 * flushing object at (3, 0), so the image must hold both before they are called. Many Device
 * setters ignore their input, and the matching getters return fixed values such as UNKNOWN, zero,
 * or the server's clock and time zone.
 */
package com.evreto.controllers.filtron.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.JsonBag;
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

import org.apache.commons.lang.StringUtils;

public class BTF1 extends DeviceObject implements Device {
    /**
     * Set only through setOnline; neither save method writes it.
     */
    protected boolean online;

    /**
     * Can be replaced through setImage; save(OutputStream) and every status getter read whichever
     * image is current.
     */
    protected DeviceImage image = new DeviceImage(this);

    public BTF1(ID id) {
        super(id);
    }

    @Override
    public String toString() {
        return String.format("%s - %s", getName(), getSerialNumber());
    }

    @Override
    public void save(OutputStream os) throws Exception {
        // Refuses to write a device with no objects, so a stream never gets device fields without
        // any image objects after them.
        if (image == null || image.isEmpty()) {
            throw new Exception(String.format("image empty %s, nothing to save", this));
        }
        // Device fields are written first, then each image object in the order getObjects yields
        // them; a reader of the stream must expect that order.
        getFields().save(os);
        for (DeviceObject object : image.getObjects()) {
            object.save(os);
        }
    }

    @Override
    public JsonBag save(PassFilter filter) {
        // Adds an info block next to whatever the parent put in the bag; name and version come
        // through getName and getFirmwareVersion, so the name default applies here too.
        JsonBag bag = super.save(filter);
        JsonBag info = new JsonBag()
                .append("serial", getSerialNumber())
                .append("name", getName())
                .append("version", getFirmwareVersion())
        ;

        bag.append("info", info);

        return bag;
    }

    @Override
    public int getSerialNumber() {
        // The serial number is the IDD index carried by the ID, which is why setSerialNumber below
        // has nothing to store.
        return id.getIddIndex();
    }

    @Override
    public void setSerialNumber(int serial) {}

    @Override
    public DeviceType getType() {
        return id.getDeviceType();
    }

    @Override
    public DeviceSubtype getSubtype() {
        return DeviceSubtype.UNKNOWN;
    }

    @Override
    public void setSubtype(DeviceSubtype subtype) {}

    @Override
    public String getName() {
        ImageField field = getNameField();
        if (field == null) {
            // A missing name field yields the enum constant's name lower-cased, btf1, and
            // subclasses such as F110 inherit the same default.
            return DeviceType.BTF1.name().toLowerCase();
        }
        String value = field.getValue().toString();
        // An empty stored value also falls back to btf1 rather than being returned as an empty
        // name.
        return StringUtils.isEmpty(value) ? DeviceType.BTF1.name().toLowerCase() : value;
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(2);
    }

    @Override
    public String getDisplayString() {
        String name = getName();
        // With sid S and name pump the result is S (pump); because getName substitutes a default
        // for an empty name, the bare sid is returned only if getName itself gives null or an
        // empty string.
        return !StringUtils.isEmpty(name) ? String.format("%s (%s)", id.getSid(), name) : id.getSid();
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
    public void imageReady() {}

    @Override
    public List<String> createUpdates(Collection<ImageField> input) {
        // Each field may expand to several IDD-format lines; they are concatenated in the input's
        // iteration order, and empty input gives an empty list.
        List<String> output = Lists.newArrayList();

        for (ImageField field : input) {
            output.addAll(field.toIddFormat());
        }

        return output;
    }

    @Override
    public boolean isUsaUnits() {
        return false;
    }

    @Override
    public void setUsaUnits(boolean set) {}

    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {}

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String getRemoteAddress() {
        return "";
    }

    @Override
    public void setRemoteAddress(String remoteAddress) {}

    @Override
    public void setCurrentTime(long time) {}

    @Override
    public long getCurrentTime() {
        // Reports the server's clock, not a time read from the device; setCurrentTime above
        // discards its argument.
        return System.currentTimeMillis();
    }

    @Override
    public long getLastResetTime() {
        return 0l;
    }

    @Override
    public long getLastConfigTime() {
        return 0l;
    }

    @Override
    public long getLastCommTime() {
        return 0l;
    }

    @Override
    public void setLastCommTime(long lastCommTime) {}

    @Override
    public long getImageVersion() {
        return 0l;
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
        return getStringValue(3);
    }

    @Override
    public DeviceSignature getSignature() {
        return null;
    }

    @Override
    public void setSignature(DeviceSignature signature) {}

    @Override
    public void updateStates(List<StateUpdateEvent> updates) throws DreamException {}

    @Override
    public void handleControllerReset() {}

    @Override
    public boolean hasProblems() {
        // Checks run in order and stop at the first hit: a positive controller field 4, then field
        // 5, then any battery state other than NORMAL (UNKNOWN included), then flushing in
        // LOOPING.
        DeviceObject controller = image.getObject(2, 0);

        if (controller.getIntValue(4) > 0) {
            return true;
        }
        if (controller.getIntValue(5) > 0) {
            return true;
        }
        if (!getBatteryState().equals(SimpleState.NORMAL)) {
            return true;
        }
        if (getFlushingState().equals(SimpleState.LOOPING)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasAlarms() {
        return false;
    }

    @Override
    public boolean hasFlow() {
        return false;
    }

    @Override
    public SimpleState getAcState() {
        return SimpleState.UNKNOWN;
    }

    @Override
    public SimpleState getHardwareState() {
        return SimpleState.UNKNOWN;
    }

    @Override
    public SimpleState getCommState() {
        return SimpleState.UNKNOWN;
    }

    @Override
    public SimpleState getIrrigationState() {
        return SimpleState.UNKNOWN;
    }

    @Override
    public SimpleState getFlushingState() {
        DeviceObject object = image.getObject(3, 0);

        // Field 13 of the flushing object is a state code from 0 to 11; codes 7 and 11 both give
        // WAIT_PRESSURE, and any other value gives UNKNOWN.
        switch (object.getIntValue(13)) {
            case 0:
                return SimpleState.OFF;
            case 1:
                return SimpleState.IDLE;
            case 2:
                return SimpleState.BETWEEN_CYCLES;
            case 3:
                return SimpleState.FLUSHING;
            case 4:
                return SimpleState.WAIT;
            case 5:
                return SimpleState.LOOPING;
            case 6:
                return SimpleState.DEADBATT;
            case 7:
                return SimpleState.WAIT_PRESSURE;
            case 8:
                return SimpleState.WORKING;
            case 9:
                return SimpleState.MAIN_DELAY;
            case 10:
                return SimpleState.WAIT_FLUSH;
            case 11:
                return SimpleState.WAIT_PRESSURE;

            default:
                return SimpleState.UNKNOWN;
        }
    }

    @Override
    public SimpleState getBatteryState() {
        DeviceObject controller = image.getObject(2, 0);

        // Code 0 is NORMAL, 1 LOWBATT and 2 DEADBATT; any other code returns UNKNOWN, which
        // hasProblems counts as a problem.
        switch (controller.getIntValue(8)) {
            case 0:
                return SimpleState.NORMAL;
            case 1:
                return SimpleState.LOWBATT;
            case 2:
                return SimpleState.DEADBATT;
        }

        return SimpleState.UNKNOWN;
    }

    @Override
    public float getBatteryVoltage() {
        DeviceObject controller = image.getObject(2, 0);
        // The raw integer in controller field 7 is widened to float without scaling, so a stored
        // 12 reads as 12.0.
        return controller.getIntValue(7);
    }

    @Override
    public boolean setUserValueAt(int index, int pos, String value) {
        // Index 2 is the name field that getNameField reads, and the text between the first pair
        // of double quotes is kept, so an input of "Pump A" with its quotes stores Pump A; the
        // case falls through to default, so every index ends at super.setUserValueAt.
        switch (index) {
            case 2:
                // name is given in quotes
                value = StringUtils.substringBetween(value, "\"");
                value.getBytes();
            default:
                break;
        }
        return super.setUserValueAt(index, pos, value);
    }
}
