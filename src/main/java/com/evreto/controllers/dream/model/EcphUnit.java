/*
 * Exposes a measurement unit whose settings and readings all live in numbered image fields
 * inherited from DeviceObject. Each getter looks a field up by offset and falls back to a default
 * (0, false or a fixed enum constant) when the field is absent, and most setters write the field
 * and then call FieldNotifier.notify. Many settings are two-slot fields where the ec flag picks
 * slot 0 when true and slot 1 otherwise, while the low flag picks between two offsets. Location,
 * associated lines and path all come from the FertSite set through setSite. save exports the
 * fields through these getters, and setUserValueAt parses text input and routes it by field offset
 * to the typed setters.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.EcphAlarmMode;
import com.evreto.controllers.dream.types.EcphBasis;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.List;

// EC / pH measurement unit.
public class EcphUnit extends DeviceObject implements IO, Loggable {
    /**
     * Null until setSite is called; while null, getLocation and getPath return null and
     * getAssociatedLines returns an empty list.
     */
    private FertSite site;

    public EcphUnit(final ID id) {
        super(id);
    }
    
    @Override
    public void setFields(final Collection<ImageField> fields) {
        // The fields are loaded first so the sid is built afterwards from the idd index; an index
        // of 3 gives "ECPH3".
        super.setFields(fields);

        id.setSid("ECPH" + id.getIddIndex());
    }

    @Override
    public DeviceObject getLocation() {
        if (site == null) return null;

        return site;
    }

    @Override
    public String getName() {
        // Reads the same field 120 that setName writes, and returns null when it is absent.
        final ImageField field = getNameField();
        if (field == null)
            return null;

        return field.getValue().toString();
    }

    @Override
    public void setName(String name) {
        final ImageField field = fields.getField(120);
        // When field 120 is absent the name is not stored and nothing is notified.
        if (field != null) {
            field.setValue(name);
            
            FieldNotifier.notify(field);
        }
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(120);
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        if (site == null)
            return Lists.newArrayList();

        return site.getAssociatedLines();
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public int getInterfaceNumber() {
        // Interface number lives in field 201 and reads as 0 when absent.
        final ImageField field = fields.getField(201);
        if (field == null)
            return 0;

        return field.getIntValue();
    }

    @Override
    public int getIoNumber() {
        return 0;
    }

    @Override
    public int getRtuNumber() {
        return 0;
    }

    @Override
    public int getPlugNumber() {
        return 0;
    }

    @Override
    public void setInterfaceNumber(final int value) {
        final ImageField field = fields.getField(201);
        // Writes without calling FieldNotifier.notify.
        if (field != null)
            field.setValue(value);
    }

    @Override
    public void setIoNumber(final int value) {
    }

    @Override
    public void setRtuNumber(int rtuNumber) { }

    @Override
    public void setPlugNumber(final int plugNumber) { }

    @Override
    public boolean isOpened() {
        return false;
    }

    @Override
    public boolean isOpenedManually() {
        return false;
    }

    @Override
    public boolean isAnalog() {
        // getAnalogSensorIndex always returns 0, so this is always false.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return null;
    }
    @Override
    public void setAnalogSensor(Sensor sensor) { }

    @Override
    public int getAnalogSensorIndex() {
        return 0;
    }

    @Override
    public GenericState getGenericState() {
        return SimpleState.NONE;
    }

    public long getLimit(boolean ec, boolean low) {
        // Low limits are in field 101 and high limits in 104. getLimit(false, false) reads field
        // 104 slot 1; a missing field reads as 0, the same as a stored zero.
        final ImageField field = (low ? fields.getField(101) : fields.getField(104));
        if (field == null) return 0;

        return field.getIntValueAt(ec ? 0: 1);
    }
    public boolean setLimit(boolean ec, boolean low, long value) {
        final ImageField field = (low ? fields.getField(101) : fields.getField(104));
        // Notifies and returns true only when the field exists and setValueAt reports success; the
        // same pattern holds for every boolean setter below.
        if (field != null && field.setValueAt(ec ? 0: 1, value)) {
            FieldNotifier.notify(field);

            return true;
        }

        return false;
    }

    public long getDelay(boolean ec, boolean low) {
        // Low delays are in field 102 and high delays in 105, slot chosen by ec.
        final ImageField field = (low ? fields.getField(102) : fields.getField(105));
        if (field == null) return 0;

        return field.getIntValueAt(ec ? 0: 1);
    }
    public boolean setDelay(boolean ec, boolean low, long value) {
        final ImageField field = (low ? fields.getField(102) : fields.getField(105));
        if (field != null && field.setValueAt(ec ? 0: 1, value)) {
            FieldNotifier.notify(field);

            return true;
        }

        return false;
    }
    
    public EcphAlarmMode getAlarmMode(boolean ec, boolean low) {
        // Low alarm modes are in field 103 and high in 106; a missing field reads as
        // CONCENTRATION.
        final ImageField field = (low ? fields.getField(103) : fields.getField(106));
        if (field == null) return EcphAlarmMode.CONCENTRATION;

        return EcphAlarmMode.fromIDD(field.getIntValueAt(ec ? 0: 1));
    }
    public boolean setAlarmMode(boolean ec, boolean low, EcphAlarmMode alarmMode) {
        final ImageField field = (low ? fields.getField(103) : fields.getField(106));
        if (field != null && field.setValueAt(ec ? 0: 1, alarmMode.toIDD())) {
            FieldNotifier.notify(field);

            return true;
        }

        return false;
    }

    public float getNominalFlow(int index) {
        // The index goes straight to getFloatValueAt without a range check here.
        final ImageField field = fields.getField(108);
        if (field == null) return 0;

        return field.getFloatValueAt(index);
    }
    /**
     * Gives one entry per element of field 108, or an empty list when the field is absent.
     */
    public List<Float> getNominalFlows() {
        final ImageField field = fields.getField(108);
        List<Float> list = Lists.newArrayList();

        if (field == null) return list;

        for (int index = 0; index < field.getLength(); ++index)
            list.add(field.getFloatValueAt(index));
        
        return list;
    }
    public void setNominalFlow(int index, float value) {
        final ImageField field = fields.getField(108);
        if (field != null) {
            // The result of setFloatValueAt is not checked, so the field is notified whenever it
            // exists.
            field.setFloatValueAt(index, value);

            FieldNotifier.notify(field);
        }
    }

    public FertInjectorMode getInjectorMode(int index) {
        final ImageField field = fields.getField(107);
        // A missing field 107 reads as REGULAR.
        if (field == null) return FertInjectorMode.REGULAR;

        return FertInjectorMode.fromIDD(field.getIntValueAt(index));
    }
    /**
     * Raw IDD integers are returned rather than enum values; save exports them as they are.
     */
    public List<Integer> getInjectorModes() {
        final ImageField field = fields.getField(107);
        List<Integer> list = Lists.newArrayList();

        if (field == null) return list;

        for (int index = 0; index < field.getLength(); ++index)
            list.add(field.getIntValueAt(index));
        
        return list;
    }
    public void setInjectorMode(int index, FertInjectorMode value) {
        final ImageField field = fields.getField(107);
        if (field != null) {
            field.setValueAt(index, value.toIDD());
            
            FieldNotifier.notify(field);
        }
    }

    public float getTargetValue(boolean ec) {
        // Target values are single-valued fields, 109 when ec is true and 110 otherwise, not
        // two-slot fields.
        final ImageField field = ec ? fields.getField(109) : fields.getField(110);
        if (field == null) return 0;

        return field.getFloatValue();
    }
    public void setTargetValue(boolean ec, float value) {
        final ImageField field = ec ? fields.getField(109) : fields.getField(110);
        if (field != null) {
            field.setFloatValue(value);
            
            FieldNotifier.notify(field);
        }
    }

    public float getCurrentValue(boolean ec) {
        // Current readings are in 112 (ec) or 114, and averages below in 113 or 115.
        final ImageField field = ec ? fields.getField(112) : fields.getField(114);
        if (field == null) return 0;

        return field.getFloatValue();
    }
    public void setCurrentValue(boolean ec, float value) {
        final ImageField field = ec ? fields.getField(112) : fields.getField(114);
        if (field != null) {
            field.setFloatValue(value);
            
            FieldNotifier.notify(field);
        }
    }

    public float getAvgValue(boolean ec) {
        final ImageField field = ec ? fields.getField(113) : fields.getField(115);
        if (field == null) return 0;

        return field.getFloatValue();
    }
    public void setAvgValue(boolean ec, float value) {
        final ImageField field = ec ? fields.getField(113) : fields.getField(115);
        if (field != null) {
            field.setFloatValue(value);

            FieldNotifier.notify(field);
        }
    }
    
    public float getTemperature() {
        // Temperature is a single float in field 116.
        final ImageField field = fields.getField(116);
        if (field == null) return 0;

        return field.getFloatValue();
    }
    public void setTemperature(float value) {
        final ImageField field = fields.getField(116);
        if (field != null) {
            field.setFloatValue(value);
            
            FieldNotifier.notify(field);
        }
    }

    public EcphBasis getBasis() {
        // A missing field 111 reads as ACID.
        final ImageField field = fields.getField(111);
        if (field == null) return EcphBasis.ACID;

        return EcphBasis.fromIDD(field.getIntValue());
    }
    public void setBasis(EcphBasis value) {
        final ImageField field = fields.getField(111);
        if (field != null) {
            field.setValue(value.toIDD());
            
            FieldNotifier.notify(field);
        }
    }

    public float getWaterSet(boolean ec) {
        // Both values share field 121, slot 0 for ec and slot 1 otherwise.
        final ImageField field = fields.getField(121);
        if (field == null) return 0f;

        return field.getFloatValueAt(ec ? 0: 1);
    }
    public boolean setWaterSet(boolean ec, float value) {
        final ImageField field = fields.getField(121);
        if (field != null && field.setFloatValueAt(ec ? 0: 1, value)) {
            FieldNotifier.notify(field);

            return true;
        }

        return false;
    }
    public boolean isProcessControl(boolean ec) {
        final ImageField field = fields.getField(122);
        if (field == null) return false;

        // Stored as 1 or 0 by setProcessControl, but any positive value reads as enabled.
        return field.getIntValueAt(ec ? 0: 1) > 0;
    }
    public boolean setProcessControl(boolean ec, boolean value) {
        final ImageField field = fields.getField(122);
        if (field != null && field.setValueAt(ec ? 0: 1, value ? 1L : 0L)) {
            FieldNotifier.notify(field);

            return true;
        }

        return false;
    }
    
    public long getConcentrationLimit(boolean ec, boolean low) {
        // Low concentration limits are in field 123 and high in 124, slot chosen by ec.
        final ImageField field = (low ? fields.getField(123) : fields.getField(124));
        if (field == null) return 0;

        return field.getIntValueAt(ec ? 0: 1);
    }
    public boolean setConcentrationLimit(boolean ec, boolean low, long value) {
        final ImageField field = (low ? fields.getField(123) : fields.getField(124));
        if (field != null && field.setValueAt(ec ? 0: 1, value)) {
            FieldNotifier.notify(field);

            return true;
        }

        return false;
    }

    public FertSite getSite() {
        return site;
    }
    public void setSite(FertSite site) {
        this.site = site;
    }
    
    @Override
    public DaqRate getDaqRate() {
        final ImageField field = fields.getField(125);
        // A missing field 125 reads as DaqRate.NONE.
        if (field == null) return DaqRate.NONE;
        
        return DaqRate.fromIDD(field.getIntValue());
    }

    @Override
    public void setDaqRate(final DaqRate value) {
        final ImageField field = fields.getField(125);
        if (field != null) {
            field.setValue(value.toIDD());
            
            FieldNotifier.notify(field);
        }
    }
    
    /**
     * Each two-element list is ordered EC first, then pH, matching the field slots.
     */
    @Override
    public JsonBag save(PassFilter filter) {
        // Every value is read through the getters, so absent fields export their defaults (0,
        // false, ACID, CONCENTRATION), and nomFlow and fertMode become empty lists. Enum values
        // are exported as their IDD codes.
        JsonBag bag = 
            new JsonBag(filter)
                .append("nomFlow", getNominalFlows())
                .append("fertMode", getInjectorModes())
                .append("base", getBasis().toIDD())
                .append("lowConcentrationLimit", Lists.newArrayList(getConcentrationLimit(true, true), getConcentrationLimit(false, true)))
                .append("highConcentrationLimit", Lists.newArrayList(getConcentrationLimit(true, false), getConcentrationLimit(false, false)))
                .append("waterSet", Lists.newArrayList(getWaterSet(true), getWaterSet(false)))
                .append("controlEnabled", Lists.newArrayList(isProcessControl(true), isProcessControl(false)))
                .append("lowLimit", Lists.newArrayList(getLimit(true, true), getLimit(false, true)))
                .append("highLimit", Lists.newArrayList(getLimit(true, false), getLimit(false, false)))
                .append("lowDelay", Lists.newArrayList(getDelay(true, true), getDelay(false, true)))
                .append("highDelay", Lists.newArrayList(getDelay(true, false), getDelay(false, false)))
                .append("lowAlarm", Lists.newArrayList(getAlarmMode(true, true).toIDD(), getAlarmMode(false, true).toIDD()))
                .append("highAlarm", Lists.newArrayList(getAlarmMode(true, false).toIDD(), getAlarmMode(false, false).toIDD()));
        
        return bag;
    }

    @Override
    public boolean setUserValueAt(int offset, int index, String value) {
        // The offset is the field number, and index 0 means ec while any other index means the
        // second slot, so index 1 and index 5 both write slot 1. For example, (104, 1, "250")
        // calls setLimit(false, false, 250). Non-numeric text makes the parse calls throw
        // NumberFormatException, which is not caught here. Offsets not listed fall through to the
        // superclass.
        switch (offset) {
            case 101:
                return setLimit(index == 0, true, Long.parseLong(value));
            case 102:
                return setDelay(index == 0, true, Long.parseLong(value));
            case 103:
                return setAlarmMode(index == 0, true, EcphAlarmMode.fromIDD(Integer.parseInt(value)));
            case 104:
                return setLimit(index == 0, false, Long.parseLong(value));
            case 105:
                return setDelay(index == 0, false, Long.parseLong(value));
            case 106:
                return setAlarmMode(index == 0, false, EcphAlarmMode.fromIDD(Integer.parseInt(value)));
            case 121:
                return setWaterSet(index == 0, Float.parseFloat(value));
            case 122:
                // Boolean.parseBoolean is true only for "true" in any case, so "1" switches
                // control off.
                return setProcessControl(index == 0, Boolean.parseBoolean(value));
            case 123:
                // Parsed as int although the setter takes a long, so values beyond int range
                // throw.
                return setConcentrationLimit(index == 0, true, Integer.parseInt(value));
            case 124:
                return setConcentrationLimit(index == 0, false, Integer.parseInt(value));
        }

        return super.setUserValueAt(offset, index, value);
    }


    /**
     * With no site, null is returned; the params are ignored. A site path of "a.b" gives
     * "a.b.ecph".
     */
    @Override
    public String getPath(Object... params) {
        if (site == null) return null;

        return String.format("%s.ecph", site.getPath());
    }
} // EcphUnit
