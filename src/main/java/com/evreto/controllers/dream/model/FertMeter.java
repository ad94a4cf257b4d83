/*
 * Models a flow meter on a fertilizer channel, taking its location, position, associated lines,
 * flow and maximum flow from an attached Fertilizer when one is set, with fixed defaults
 * otherwise. Its I/O address (interface, RTU, IO, plug) comes from an attached analog Sensor when
 * present, else from image fields 201, 202, 204 and 205, while the setters write only those
 * fields. Its state lives in image field 101 and is mapped through FertMeterState. setFertilizer
 * and setAnalogSensor keep each object reference and its IDD index (fields 102 and 103) in step.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.FlowMeterType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FertMeterState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class FertMeter extends DeviceObject implements IO, FlowMeter, Serializable {

    private Fertilizer fertilizer;
    private Sensor sensor;

    public FertMeter(ID id) {
        super(id);
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);
        // The sid starts from the IDD index, e.g. index 3 gives "FM3"; a later setFertilizer call
        // replaces it with one derived from the fertilizer position.
        id.setSid("FM" + id.getIddIndex());
    }

    @Override
    public DeviceObject getLocation() {
        return fertilizer != null ? fertilizer.getFertSite() : null;
    }

    @Override
    public int getPosition() {
        return fertilizer != null ? fertilizer.getPosition() : -1;
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        if (fertilizer == null) return Lists.newArrayList();
        return fertilizer.getAssociatedLines();
    }

    @Override
    public FlowMeterType getFlowMeterType() {
        return FlowMeterType.FM;
    }

    @Override
    public float getCurrentFlow() {
        // With no fertilizer attached, the flow is read from the meter's own image field 104.
        return fertilizer != null ? fertilizer.getFlow() : getFloatValue(104);
    }

    @Override
    public float getMinFlow() {
        return 0;
    }

    @Override
    public float getMaxFlow() {
        return fertilizer != null ? fertilizer.getMaxFlow() : 0;
    }

    public FertSite getFertSite() {
        return fertilizer != null ? fertilizer.getFertSite() : null;
    }

    public Fertilizer getFertilizer() { return fertilizer; }

    public void setFertilizer(Fertilizer fertilizer) {
        this.fertilizer = fertilizer;
        if(fertilizer != null) {
            // The sid uses the one-based fertilizer position, so position 0 gives "FM1"; detaching
            // with null leaves the previous sid unchanged.
            id.setSid("FM" + (fertilizer.getPosition() + 1));
        }
        ImageField f = fields.getField(102);
        if(f != null) {
            // Field 102 holds the attached fertilizer's IDD index, or 0 once detached.
            f.setValue(fertilizer != null ? fertilizer.getId().getIddIndex() : 0);
        }
    }

    public boolean isCentral() {
        return fertilizer != null ? fertilizer.isCentral() : false;
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public int getInterfaceNumber() {
        // An attached sensor takes precedence, and the setters below write only the fields, so a
        // setter's value shows up here only while no sensor is attached.
        if (sensor != null) return sensor.getInterfaceNumber();
        ImageField f = fields.getField(201);
        if(f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public int getIoNumber() {
        if (sensor != null) return sensor.getIoNumber();
        ImageField f = fields.getField(204);
        if(f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        if (sensor != null) return sensor.getRtuNumber();
        ImageField f = fields.getField(202);
        if(f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public int getPlugNumber() {
        if (sensor != null) return sensor.getPlugNumber();
        ImageField f = fields.getField(205);
        if(f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public void setInterfaceNumber(int interfaceNumber) {
        ImageField f = fields.getField(201);
        if(f != null) {
            f.setValue(interfaceNumber);
        }
    }

    @Override
    public void setIoNumber(int ioNumber) {
        ImageField f = fields.getField(204);
        if(f != null) {
            f.setValue(ioNumber);
        }
    }

    @Override
    public void setRtuNumber(int rtuNumber) {
        ImageField f = fields.getField(202);
        if(f != null) {
            f.setValue(rtuNumber);
        }
    }

    @Override
    public void setPlugNumber(int plugNumber) {
        ImageField f = fields.getField(205);
        if(f != null) {
            f.setValue(plugNumber);
        }
    }

    @Override
    public boolean isOpened() {
        ImageField f = fields.getField(101);
        if (f == null) return false;
        // Only the raw value 1 counts as opened; every other state value, or a missing field,
        // reads as closed.
        return f.getIntValue() == 1;
    }

    @Override
    public boolean isOpenedManually() {
        return false;
    }

    @Override
    public boolean isAnalog() {
        // An index of 0 means no analog sensor; any positive index counts.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public int getAnalogSensorIndex() {
        ImageField f = fields.getField(103);
        return f != null ? f.getIntValue() : 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return sensor;
    }

    @Override
    public void setAnalogSensor(Sensor sensor) {
        this.sensor = sensor;
        ImageField f = fields.getField(103);
        if (f != null) {
            f.setValue(sensor != null ? sensor.getId().getIddIndex() : 0);
            // Unlike setFertilizer, this notifies field listeners after writing the sensor index.
            FieldNotifier.notify(f);
        }
    }

    @Override
    public void resetState() {
        ImageField f = fields.getField(101);
        if(f != null) {
            f.setValue(FertMeterState.NOT_CONNECTED.toIDD());
        }
    }

    public FertMeterState getState() {
        ImageField f = fields.getField(101);
        // A missing state field reports NOT_CONNECTED, the same value resetState writes.
        if (f == null) return FertMeterState.NOT_CONNECTED;
        return FertMeterState.fromIDD(f.getIntValue());
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    @Override
    public String getName() {
        ImageField f = getNameField();
        if(f == null) return null;
        return f.getValue().toString();
    }

    @Override
    public void generateName() {
        if(fertilizer == null) return;
        FertSite fs = fertilizer.getFertSite();
        if(fs == null) return;
        // Both numbers are one-based, e.g. a central site at position 0 with this meter at
        // position 2 gives "Central fertmeter 1.3".
        setName(String.format("%s %d.%d", (fs.isCentral() ? "Central fertmeter" : "Local fertmeter"), (fs.getPosition() + 1), (getPosition() + 1)));
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(100);
    }

    @Override
    public void setName(String name) {
        ImageField f = fields.getField(100);
        if(f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public JsonBag save(PassFilter filter) {
        // Values go through the getters, so an attached sensor's address and the fertilizer's flow
        // win over the meter's own fields; "card" is the interface number and "input" the IO
        // number.
        JsonBag bag = super.save(filter)
                .append("card", getInterfaceNumber())
                .append("rtu", getRtuNumber())
                .append("input", getIoNumber())
                .append("flow", getCurrentFlow())
                .append("sensor", getAnalogSensorIndex());
        return bag;
    }

    @Override
    public String getPath(Object... parentProperties) {
        if(fertilizer == null) return null;
        // The path nests under the fertilizer's path, and is null while no fertilizer is attached.
        return String.format("%s.fertMeter", fertilizer.getPath());
    }

}
