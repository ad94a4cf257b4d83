/*
 * Models a pressure meter input that sits on a line and may be backed by an analog sensor. Its
 * name, alarm level, state and wiring numbers live in image fields, while the line and the sensor
 * are plain references set by callers. When a sensor is attached, the interface, RTU, IO and plug
 * numbers come from the sensor instead of the fields. save serializes state, wiring, level and
 * sensor index, and getPath places the meter under its line's path.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class PressureMeter extends DeviceObject implements IO, Serializable {

    private Line line;
    private Sensor sensor;

    public PressureMeter(ID id) {
        super(id);
    }

    @Override
    public DeviceObject getLocation() {
        return line;
    }

    @Override
    public void setFields(Collection<ImageField> objectFields) {
        super.setFields(objectFields);
        // Every pressure meter gets the same sid "PM", whatever its position.
        id.setSid("PM");
    }

    @Override
    public String getName() {
        ImageField field = getNameField();
        // Returns null when field 101 is missing, rather than an empty name.
        return field == null ? null : field.getValue().toString();
    }

    @Override
    public void setName(String name) {
        ImageField field = fields.getField(101);
        if (field != null) {
            field.setValue(name);
            // Listeners are notified only when the field exists; without it, the name change is
            // skipped silently.
            FieldNotifier.notify(field);
        }
    }

    @Override
    public void generateName() {
        setName(String.format("PM line %d", (line != null ? line.getPosition() + 1 : 0)));
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(101);
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        // Returns a fresh list holding zero or one line ID.
        if (line == null) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(line.getId());
    }

    public float getLevel() {
        ImageField field = fields.getField(103);
        // Reads the level from field 103 and defaults to 0 when it is absent; save reports this
        // value as alarmLevel.
        return field != null ? field.getFloatValue() : 0f;
    }

    public void setLevel(float v) {
        ImageField field = fields.getField(103);
        if (field != null) {
            field.setFloatValue(v);
            FieldNotifier.notify(field);
        }
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public int getInterfaceNumber() {
        // An attached sensor takes precedence over the stored field, so while a sensor is set,
        // this does not return the value written by setInterfaceNumber. The same holds for the
        // RTU, IO and plug numbers.
        if (sensor != null) {
            return sensor.getInterfaceNumber();
        }
        ImageField field = fields.getField(201);
        return field == null ? 0 : field.getIntValue();
    }

    @Override
    public int getIoNumber() {
        if (sensor != null) {
            return sensor.getIoNumber();
        }
        ImageField field = fields.getField(204);
        return field == null ? 0 : field.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        if (sensor != null) {
            return sensor.getRtuNumber();
        }
        ImageField field = fields.getField(202);
        return field == null ? 0 : field.getIntValue();
    }

    @Override
    public int getPlugNumber() {
        if (sensor != null) {
            return sensor.getPlugNumber();
        }

        ImageField field = fields.getField(205);
        return field == null ? 0 : field.getIntValue();
    }

    @Override
    public void setInterfaceNumber(int number) {
        ImageField field = fields.getField(201);
        if (field != null) {
            // Writes the field without calling FieldNotifier, unlike setName and setLevel.
            field.setValue(number);
        }
    }

    @Override
    public void setIoNumber(int number) {
        ImageField field = fields.getField(204);
        if (field != null) {
            field.setValue(number);
        }

    }

    @Override
    public void setRtuNumber(int number) {
        ImageField field = fields.getField(202);
        if (field != null) {
            field.setValue(number);
        }
    }

    @Override
    public void setPlugNumber(int number) {
        ImageField field = fields.getField(205);
        if (field != null) {
            field.setValue(number);
        }
    }

    @Override
    public boolean isOpened() {
        return getState().equals(InputState.CLOSED);
    }

    @Override
    public boolean isOpenedManually() {
        return false;
    }

    @Override
    public boolean isAnalog() {
        // A sensor index above zero in field 102 marks the meter as analog, so index 0 means no
        // sensor.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return sensor;
    }

    @Override
    public void setAnalogSensor(Sensor analogSensor) {
        // Keeps the sensor reference and field 102 in step: a null sensor stores index 0, which
        // makes isAnalog false.
        this.sensor = analogSensor;
        ImageField field = fields.getField(102);
        if (field != null) {
            field.setValue(analogSensor != null ? analogSensor.getId().getIddIndex() : 0);
            FieldNotifier.notify(field);
        }
    }

    @Override
    public int getAnalogSensorIndex() {
        ImageField field = fields.getField(102);
        return field == null ? 0 : field.getIntValue();
    }

    @Override
    public void resetState() {
        ImageField field = fields.getField(100);
        if (field != null) {
            // Resets to the NOT_CONNECTED code, the same state that getState reports when field
            // 100 is missing.
            field.setValue(InputState.NOT_CONNECTED.toIDD());
        }
    }

    public InputState getState() {
        ImageField field = fields.getField(100);
        if (field == null) {
            return InputState.NOT_CONNECTED;
        }

        return InputState.fromIDD(field.getIntValue());
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    public Line getLine() {
        return line;
    }

    public void setLine(Line line) {
        this.line = line;
    }

    @Override
    public JsonBag save(PassFilter filter) {
        JsonBag bag = super.save(filter).
                append("state", getState().toIDD()).
                append("card", getInterfaceNumber()).
                append("rtu", getRtuNumber()).
                append("input", getIoNumber()).
                append("alarmLevel", getLevel()).
                append("sensor", getAnalogSensorIndex());

        return bag;
    }

    @Override
    public String getPath(Object... context) {
        // Without a line there is no path and null is returned; with a line, the path is the
        // line's path followed by ".pressureMeter".
        return line != null ? String.format("%s.pressureMeter", line.getPath()) : null;
    }


}
