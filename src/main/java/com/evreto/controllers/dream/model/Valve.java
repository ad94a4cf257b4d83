/*
 * Valve exposes one valve's settings and counters, which are kept in numbered image fields looked
 * up through fields.getField. Most getters fall back to 0, -1, null or NOT_CONNECTED when a field
 * is absent, and setters then do nothing. Some setters announce changes through FieldNotifier;
 * others go through the inherited setFieldValue and setFieldValueAt and return whether the write
 * worked. The valve holds a reference to its Line and an optional control Contact, which feed its
 * location, generated name, path and JSON output. save turns the fields into a JsonBag,
 * setUserValue and setUserValueAt apply text input by field number after checks, and
 * jsonName2index maps JSON keys back to field numbers.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.controllers.dream.types.ValveSpecialty;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * The Valve class represents a single valve.<br>
 * Valves are grouped into a Line.
 */
public class Valve extends DeviceObject implements IO, Accumulatable {
    /**
     * Owning line. When null, the location is null, associated lines are empty, getPath returns
     * null, and both generateName and save use 0 for the line.
     */
    private Line line;
    /**
     * Set only through setControlContact and not tied to field 121. save writes the contact index
     * only while this reference is non-null.
     */
    private Contact controlContact;

    public Valve(ID valveID) {
        super(valveID);
    }

    /**
     * Two valves are equal when their ids are equal, whatever their line or field values.
     * ValveGroup.contains relies on this through List.contains.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof Valve)) return false;
        return ((Valve)obj).getId().equals(id);
    }

    @Override
    public DeviceObject getLocation() {
        return line;
    }

    @Override
    public int getPosition() {
        // Position is zero-based and comes from field 116; -1 means the field is missing.
        ImageField f = fields.getField(116);
        if (f == null) return -1;
        return f.getIntValue();
    }

    @Override
    public void setPosition(int newPos) {
        ImageField f = fields.getField(116);
        if (f != null) f.setValue(newPos);
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);
        // The sid is derived after super.setFields so that the position is read from the new
        // fields. For example, position 3 gives "V4", and a missing field gives "V0".
        id.setSid("V" + (getPosition() + 1));
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        // Returns a fresh list that is either empty or holds the line id alone.
        if (line == null) return Lists.newArrayList();
        return Lists.newArrayList(line.getId());
    }

    /**
     * @return  line field (0..)
     */
    public int getLineIndex() {
        // Field 112 holds the line's IDD index, which setLine writes, or 0 when there is no line.
        ImageField f = fields.getField(112);
        if (f == null) return 0;
        return f.getIntValue();
    }

    public String getName() {
        ImageField f = getNameField();
        if (f == null) return null;
        return f.getValue().toString();
    }

    @Override
    public void setName(String name) {
        // Writes field 113 and notifies listeners; does nothing when the field is absent.
        ImageField f = fields.getField(113);
        if (f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public void generateName() {
        // With line IDD index 2 and position 0, the name is "Valve 2.1". Without a line, it is
        // "Valve 0.1".
        setName(String.format("Valve %d.%d", line != null? line.getId().getIddIndex() : 0, getPosition() + 1));
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(113);
    }

    @Override
    public boolean isOutput() {
        // A valve is always reported as an output.
        return true;
    }

    @Override
    public int getInterfaceNumber() {
        // Hardware addressing uses field 201 for the card or interface, 202 for the RTU, 203 for
        // the output and 205 for the plug, each 0 when absent.
        ImageField f = fields.getField(201);
        if (f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public int getIoNumber() {
        ImageField f = fields.getField(203);
        if (f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        ImageField f = fields.getField(202);
        if (f == null) return 0;
        return f.getIntValue();
    }

    @Override
    public int getPlugNumber() {
        ImageField f = fields.getField(205);
        if (f == null) return 0;
        return f.getIntValue();
    }

    /**
     * Unlike setName, these addressing setters write without calling FieldNotifier.
     */
    public void setInterfaceNumber(int cnum) {
        ImageField f = fields.getField(201);
        if (f != null) f.setValue(cnum);
    }

    public void setIoNumber(int onum) {
        ImageField f = fields.getField(203);
        if (f != null) f.setValue(onum);
    }

    public void setRtuNumber(int rnum) {
        ImageField f = fields.getField(202);
        if (f != null) f.setValue(rnum);
    }

    public void setPlugNumber(int pnum) {
        ImageField f = fields.getField(205);
        if (f != null) f.setValue(pnum);
    }

    public boolean isOpened() {
        ValveState state = getState();
        // A missing state field yields NOT_CONNECTED through getState, so this never sees a null
        // state.
        return state.isOpened();
    }

    public boolean isOpenedManually() {
        return getState().equals(ValveState.OPENED_MANUALLY);
    }

    @Override
    public boolean isAnalog() {
        // getAnalogSensorIndex always returns 0 here, so isAnalog is always false. The analog
        // sensor getter returns null and its setter ignores its argument.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return null;
    }

    @Override
    public void setAnalogSensor(Sensor sensor) {
    }

    @Override
    public int getAnalogSensorIndex() {
        return 0;
    }

    @Override
    public GenericState getGenericState() {
        // The generic state is the same ValveState that getState decodes from field 114.
        return getState();
    }

    /** Get a valve's accumulation */
    public float getAccumulation() {
        // The water accumulation is a float in field 106, read as 0 when absent. save scales it by
        // the units multiplier.
        ImageField f = fields.getField(106);
        if (f == null) return 0;
        return f.getFloatValue();
    }

    /** Set a valve's accumulation */
    public void setAccumulation(float acc) {
        ImageField f = fields.getField(106);
        if (f != null) {
            f.setFloatValue(acc);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public void resetAccumulations(AccType scope) {
        // ALL clears both the water totals (fields 106, 107, 117 and 118) and the current and last
        // fertilizer accumulations of both sites for injector indices 0 to 5. WATER_VALVE clears
        // only the water totals, FERT_VALVE clears only the fertilizer ones, and any other scope
        // changes nothing. The results of the indexed writes are ignored.
        switch (scope) {
            case ALL :
                setAccumulation(0);
                setLastAccumulation(0);
                setAccumulationTime(0);
                setLastAccumulationTime(0);
                for (int i = 0; i < 6; i++) {
                    setFertAccumulation(i, false, 0);
                    setFertAccumulation(i, true, 0);
                    setLastFertAccumulation(i, false, 0);
                    setLastFertAccumulation(i, true, 0);
                }
                break;
            case WATER_VALVE :
                setAccumulation(0);
                setLastAccumulation(0);
                setAccumulationTime(0);
                setLastAccumulationTime(0);
                break;
            case FERT_VALVE :
                for (int i = 0; i < 6; i++) {
                    setFertAccumulation(i, false, 0);
                    setFertAccumulation(i, true, 0);
                    setLastFertAccumulation(i, false, 0);
                    setLastFertAccumulation(i, true, 0);
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void resetState() {
        // Stores NOT_CONNECTED's IDD code without notifying listeners.
        ImageField f = fields.getField(114);
        if (f != null) f.setValue(ValveState.NOT_CONNECTED.toIDD());
    }

    /**
     * @return  State
     */
    public ValveState getState() {
        ImageField f = fields.getField(114);
        if (f == null) return ValveState.NOT_CONNECTED;
        // The state is decoded from the integer in field 114.
        return ValveState.fromIDD(f.getIntValue());
    }

    public Line getLine() {
        return line;
    }

    /**
     * Keeps the object reference and field 112 in step; a null line stores index 0.
     */
    public void setLine(Line line) {
        this.line = line;
        ImageField f = fields.getField(112);
        if (f != null) f.setValue(line != null ? line.getId().getIddIndex() : 0);
    }

    public ValveDosageMode getDosageMode() {
        // Returns null, not a default mode, when field 103 is missing.
        ImageField f = fields.getField(103);
        if (f == null) return null;
        return ValveDosageMode.fromIDD(f.getIntValue());
    }

    public void setDosageMode(ValveDosageMode dm) {
        ImageField f = fields.getField(103);
        if (f != null) {
            // dm must be non-null, since its IDD code is read before the write.
            f.setValue(dm.toIDD());
            FieldNotifier.notify(f);
        }
    }

    public float getMinimumFlow() {
        // Flow limits live in field 100 (minimum), 101 (maximum) and 115 (nominal). Only the
        // minimum setter notifies directly; the other two return the result of setFieldValue.
        ImageField f = fields.getField(100);
        return f != null ? f.getFloatValue() : 0;
    }

    public void setMinimumFlow(float newMinFlow) {
        ImageField f = fields.getField(100);
        if (f != null) {
            f.setFloatValue(newMinFlow);
            FieldNotifier.notify(f);
        }
    }

    public float getNominalFlow() {
        ImageField f = fields.getField(115);
        return f != null ? f.getFloatValue() : 0;
    }

    public boolean setNominalFlow(float newNomFlow) {
        return setFieldValue(115, newNomFlow);
    }

    public float getMaximumFlow() {
        ImageField f = fields.getField(101);
        return f != null ? f.getFloatValue() : 0;
    }

    /**
     * Get Maximum flow upper limit value.
     */
    public float getMaximumFlowUpperLimit() {
        final ImageField f = fields.getField(101);

        // The cast applies to getMax before the division, so the division is done in float. For
        // example, a max of 5000 with resolution 10 gives 500.0.
        return f != null ? (float) f.getMax() / f.getResolution() : 0f;
    }

    public boolean setMaximumFlow(float maxFlow) {
        return setFieldValue(101, maxFlow);
    }

    public float getArea() {
        ImageField f = fields.getField(104);
        return f != null ? f.getFloatValue() : 0;
    }

    public boolean setArea(float area) {
        return setFieldValue(104, area);
    }

    public long getFactor() {
        ImageField f = fields.getField(105);
        // The factor is stored as an int field and widened to long.
        return f != null ? f.getIntValue() : 0;
    }

    public boolean setFactor(long factor) {
        return setFieldValue(105, factor);
    }

    public long getFillDelay() {
        return getIntValue(102);
    }

    public boolean setFillDelay(long fillDelay) {
        return setFieldValue(102, fillDelay);
    }

    public float getFertLimit(int injector, boolean centralSite) {
        // Fertilizer limits are per-injector arrays: field 110 for the central site and 111 for
        // the local site.
        return getFloatValueAt(centralSite ? 110 : 111, injector);
    }

    public List<Float> getFertLimit(boolean centralSite) {
        List<Float> l = Lists.newArrayList();
        ImageField f = fields.getField(centralSite ? 110 : 111);
        if (f == null) return l;
        // The list length follows the field length, and the list is empty when the field is
        // missing.
        for (int i = 0; i < f.getLength(); i++) {
            l.add(getFertLimit(i, centralSite));
        }
        return l;
    }

    public boolean setFertLimits(boolean centralSite, String limits) {
        int index = centralSite ? 110 : 111;
        try {
            // The input is split on spaces and commas. For example, "1.5, 2 3" writes 1.5, 2 and 3
            // to injectors 0, 1 and 2. Elements past the last token keep their values.
            String softs[] = StringUtils.tokenizeToStringArray(limits, " ,");
            for (int i = 0; i < softs.length; i++) {
                // Stops at the first failed write and returns false, leaving earlier elements
                // already changed. A parse error also ends in false through the catch.
                if (!setFieldValueAt(index, i, Float.parseFloat(softs[i]))) return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean setFertLimit(int injector, boolean centralSite, float limit) {
        return setFieldValueAt(centralSite ? 110 : 111, injector, limit);
    }

    public boolean isFertLimit(int injector, boolean centralSite) {
        Dream d = (Dream)device;
        // The check only reports a limit when the device has option 161 enabled. The limit then
        // counts when it is zero or negative.
        if (d == null || !d.isOptionEnabled(161)) return false;
        return getFertLimit(injector, centralSite) <= 0;
    }

    public Units getAccumulationUnits() {
        // Units come from the device's setting 261, or NONE when the valve has no device.
        return device != null ? device.getUnits(261) : Units.NONE;
    }

    public long getAccumulationTime() {
        // The accumulation time is in field 107; the last accumulation and its time are in fields
        // 117 and 118.
        return getIntValue(107);
    }

    public boolean setAccumulationTime(long t) {
        return setFieldValue(107, t);
    }

    public float getLastAccumulation() {
        return getFloatValue(117);
    }

    public boolean setLastAccumulation(float acc) {
        return setFieldValue(117, acc);
    }

    public long getLastAccumulationTime() {
        return getIntValue(118);
    }

    public boolean setLastAccumulationTime(long t) {
        return setFieldValue(118, t);
    }

    public float getFertAccumulation(int injector, boolean centralSite) {
        // Current fertilizer accumulations are in field 108 (central) and 109 (local). The last
        // ones, below, are in 119 and 120.
        return getFloatValueAt(centralSite ? 108 : 109, injector);
    }

    public List<Float> getFertAccumulation(boolean centralSite) {
        List<Float> l = Lists.newArrayList();
        ImageField f = fields.getField(centralSite ? 108 : 109);
        if (f == null) return l;
        for (int i = 0; i < f.getLength(); i++) {
            l.add(getFertAccumulation(i, centralSite));
        }
        return l;
    }

    public boolean setFertAccumulations(boolean centralSite, String accumulations) {
        int index = centralSite ? 108 : 109;
        try {
            // This uses the same tokenizing and stop-on-first-failure rule as setFertLimits.
            String softs[] = StringUtils.tokenizeToStringArray(accumulations, " ,");
            for (int i = 0; i < softs.length; i++) {
                if (!setFieldValueAt(index, i, Float.parseFloat(softs[i]))) return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void setFertAccumulation(int injector, boolean centralSite, float accumulation) {
        // The success flag of the indexed write is dropped here and in setLastFertAccumulation.
        setFieldValueAt(centralSite ? 108 : 109, injector, accumulation);
    }

    public float getLastFertAccumulation(int injector, boolean centralSite) {
        return getFloatValueAt(centralSite ? 119 : 120, injector);
    }

    public List<Float> getLastFertAccumulation(boolean centralSite) {
        List<Float> l = Lists.newArrayList();
        ImageField f = fields.getField(centralSite ? 119 : 120);
        if (f == null) return l;
        for (int i = 0; i < f.getLength(); i++) {
            l.add(getLastFertAccumulation(i, centralSite));
        }
        return l;
    }

    public void setLastFertAccumulation(int injector, boolean centralSite, float accumulation) {
        setFieldValueAt(centralSite ? 119 : 120, injector, accumulation);
    }

    public int getNofFertilizers(boolean centralSite) {
        // The count is the number of valves in the line's central or local fertilizer site, and 0
        // without a line or site.
        if (line == null) return 0;
        FertSite fs = centralSite ? line.getCentralFertSite() : line.getLocalFertSite();
        if (fs == null) return 0;
        return fs.getNofValves();
    }

    public int getControlContactIndex() {
        // Field 121 stores the contact index; setting it notifies but does not change the
        // controlContact reference.
        return getIntValue(121);
    }

    public void setControlContactIndex(int index) {
        ImageField f = fields.getField(121);
        if (f != null) {
            f.setValue(index);
            FieldNotifier.notify(f);
        }
    }

    public Contact getControlContact() {
        return controlContact;
    }

    public void setControlContact(Contact controlContact) {
        this.controlContact = controlContact;
    }

    public ValveSpecialty getSpecialty() {
        // The specialty is an IDD code in field 122.
        return ValveSpecialty.fromIDD(getIntValue(122));
    }

    public void setSpecialty(ValveSpecialty v) {
        setFieldValue(122, v.toIDD());
    }

    @Override
    public int getUserDefinedId() {
        // The user-defined id is kept in field 124.
        return getIntValue(124);
    }

    @Override
    public void setUserDefinedId(int userDefinedId) {
        setFieldValue(124, userDefinedId);
    }

    /**
     * JSON keys used by save. Only some of them map back through jsonName2index; card, rtu,
     * output, line, position, the last-accumulation keys and controlContact all map to 0.
     */
    private static final String JV_CARD = "card";
    private static final String JV_RTU = "rtu";
    private static final String JV_OUTPUT = "output";
    private static final String JV_LINE = "line";
    private static final String JV_POSITION = "position";
    private static final String JV_MIN_FLOW = "minFlow";
    private static final String JV_MAX_FLOW = "maxFlow";
    private static final String JV_NOM_FLOW = "nomFlow";
    private static final String JV_FILL_DELAY = "fillDelay";
    private static final String JV_DOSAGE_MODE = "dosageMode";
    private static final String JV_AREA = "area";
    private static final String JV_FACTOR = "cropFactor";
    private static final String JV_ACC = "acc";
    private static final String JV_ACC_TIME = "accTime";
    private static final String JV_LAST_ACC = "lastAcc";
    private static final String JV_LAST_ACC_TIME = "lastAccTime";
    private static final String JV_LAST_CENTRAL_FERT_ACC = "lastCentralFertAcc";
    private static final String JV_LAST_LOCAL_FERT_ACC = "lastLocalFertAcc";
    private static final String JV_CENTRAL_ACC = "centralFertAcc";
    private static final String JV_LOCAL_ACC = "localFertAcc";
    private static final String JV_CENTRAL_FERT_LIMITS = "fertLimitsCentral";
    private static final String JV_LOCAL_FERT_LIMITS = "fertLimitsLocal";
    private static final String JV_CONTROL_CONTACT = "controlContact";
    private static final String JV_SPECIALTY = "specialty";

    @Override
    public JsonBag save(PassFilter pass) {
        // Only the two water accumulations are multiplied by this factor. Times and fertilizer
        // accumulations are written unscaled.
        float un = getAccumulationUnits().toWaterAccMultiplier();
        // Line and position are written one-based: position 0 becomes 1, and a missing line
        // becomes 0.
        JsonBag b = super.save(pass)
                .append(JV_CARD, getInterfaceNumber())
                .append(JV_RTU, getRtuNumber())
                .append(JV_OUTPUT, getIoNumber())
                .append(JV_LINE, line != null ? line.getPosition() + 1 : 0)
                .append(JV_POSITION, getPosition() + 1)
                .append(JV_MIN_FLOW, getMinimumFlow())
                .append(JV_MAX_FLOW, getMaximumFlow())
                .append(JV_NOM_FLOW, getNominalFlow())
                .append(JV_FILL_DELAY, getFillDelay())
                .append(JV_DOSAGE_MODE, getDosageMode().toIDD())
                .append(JV_AREA, getArea())
                .append(JV_FACTOR, getFactor())
                .append(JV_ACC, getAccumulation()*un)
                .append(JV_ACC_TIME, getAccumulationTime())
                .append(JV_LAST_ACC, getLastAccumulation()*un)
                .append(JV_LAST_ACC_TIME, getLastAccumulationTime())
                .append(JV_CENTRAL_ACC, getFertAccumulation(true))
                .append(JV_LOCAL_ACC, getFertAccumulation(false))
                .append(JV_LAST_CENTRAL_FERT_ACC, getLastFertAccumulation(true))
                .append(JV_LAST_LOCAL_FERT_ACC, getLastFertAccumulation(false))
                .append(JV_CENTRAL_FERT_LIMITS, getFertLimit(true))
                .append(JV_LOCAL_FERT_LIMITS, getFertLimit(false))
                .append(JV_SPECIALTY, getSpecialty().toIDD());
        // The control contact key appears only when a Contact object is attached.
        if (controlContact != null) b.append(JV_CONTROL_CONTACT, getControlContactIndex());
        return b;
    }

    @Override
    public String getPath(Object... args) {
        if (line == null) return null;
        // Uses zero-based positions, unlike save. For example, line position 1 and valve position
        // 2 give "lines[1].valves[2]".
        return String.format("lines[%d].valves[%d]", line.getPosition(), getPosition());
    }

    @Override
    public boolean setUserValue(int field, String value) {
        // Any parse error or other throwable ends in false rather than propagating.
        try {
            switch (field) {
                case 103 : {
                    int index = Integer.parseInt(value);
                    // The index must fall within the enum's range, and modes tied to an option
                    // field (non-zero) need that option enabled on the device.
                    if (index < 0 || index >= ValveDosageMode.values().length) return false;
                    int optNum = ValveDosageMode.fromIDD(index).toOptionField();
                    if (optNum != 0 && !((Dream)device).isOptionEnabled(optNum)) return false;
                    setDosageMode(ValveDosageMode.fromIDD(index));
                    return true;
                }
                case 115 : {
                    float flow = Float.parseFloat(value);
                    // Zero is rejected. The minimum and maximum flows are then derived from the
                    // device's percentage deviations.
                    if (flow == 0) return false;
                    if (!setNominalFlow(flow)) return false;
                    float minDev = ((Dream)device).getMinimumFlowDeviation();
                    float minFlow = flow - flow*minDev/100f;
                    setMinimumFlow(minFlow);
                    float maxDev = ((Dream)device).getMaximumFlowDeviation();
                    float maxFlow = flow + flow*maxDev/100f;
                    // For example, flow 100 with a 10% minimum deviation sets the minimum to 90. A
                    // 20% maximum deviation gives 120, which is capped at the field's upper limit,
                    // such as 110. The result of this write is not checked.
                    setMaximumFlow(Math.min(maxFlow, getMaximumFlowUpperLimit()));
                    return true;
                }
                case 122 : {
                    int index = Integer.parseInt(value);
                    if (index < 0 || index >= ValveSpecialty.values().length) return false;
                    ValveSpecialty v = ValveSpecialty.fromIDD(index);
                    // On a device whose type is Dream, a free specialty is refused.
                    if (device.getType().isDream() && v.isFree()) return false;
                    setSpecialty(v);
                    return true;
                }
                // The array fields take a whole space- or comma-separated list in one value.
                case 108 :
                    return setFertAccumulations(true, value);
                case 109 :
                    return setFertAccumulations(false, value);
                case 110 :
                    return setFertLimits(true, value);
                case 111 :
                    return setFertLimits(false, value);
                default : {
                    // Fields not handled here go to the inherited handling.
                    return super.setUserValue(field, value);
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public boolean setUserValueAt(int field, int position, String value) {
        try {
            switch (field) {
                // These scalar fields ignore position and reuse setUserValue's checks.
                case 103 :
                case 122 :
                case 115 :
                    return setUserValue(field, value);
                default : {
                    return super.setUserValueAt(field, position, value);
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static int jsonName2index(String jsonName) {
        // Matching ignores case. Null, empty and unknown names give 0, and both "name" and "alias"
        // map to field 113.
        if (jsonName == null || jsonName.isEmpty()) return 0;
        if (jsonName.equalsIgnoreCase(JV_MIN_FLOW)) return 100;
        if (jsonName.equalsIgnoreCase(JV_MAX_FLOW)) return 101;
        if (jsonName.equalsIgnoreCase(JV_FILL_DELAY)) return 102;
        if (jsonName.equalsIgnoreCase(JV_DOSAGE_MODE)) return 103;
        if (jsonName.equalsIgnoreCase(JV_AREA)) return 104;
        if (jsonName.equalsIgnoreCase(JV_FACTOR)) return 105;
        if (jsonName.equalsIgnoreCase(JV_ACC)) return 106;
        if (jsonName.equalsIgnoreCase(JV_ACC_TIME)) return 107;
        if (jsonName.equalsIgnoreCase(JV_CENTRAL_ACC)) return 108;
        if (jsonName.equalsIgnoreCase(JV_LOCAL_ACC)) return 109;
        if (jsonName.equalsIgnoreCase(JV_CENTRAL_FERT_LIMITS)) return 110;
        if (jsonName.equalsIgnoreCase(JV_LOCAL_FERT_LIMITS)) return 111;
        if (jsonName.equalsIgnoreCase("name") || jsonName.equalsIgnoreCase("alias")) return 113;
        if (jsonName.equalsIgnoreCase(JV_NOM_FLOW)) return 115;
        if (jsonName.equalsIgnoreCase(JV_SPECIALTY)) return 122;
        return 0;
    }
}
