package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.PassFilterIDD;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Represents a sequence valve, same as the real Valve with additional
 * properties that are only relevant in sequence context.
 */
public class SequenceValve extends DeviceObject implements Serializable, Cloneable, Persistent {

    private Program program;
    private SequenceUnit unit;
    private ValveGroup group;
    private Valve valve;
    private int waterSource;

    /**
     * Constructs a valve object.
     * 
     * @param program
     * @param valve
     */
    public SequenceValve(Program program, Valve valve) {
        // The ID is taken from the valve's device ID with the fixed arguments 33 and 0. The valve
        // is dereferenced here, so a null valve fails before the null check on the next lines.
        super(new ID(valve.getDeviceID(), 33, 0));
        this.valve = valve;
        // A valve's water source starts as its line's default and is overwritten once field 104
        // exists.
        this.waterSource = valve != null ? valve.getLine().getDefaultWaterSource() : 0;
        this.program = program;
        this.device = program.getDevice();
    }

    /**
     * Constructs a valve object.
     * 
     * @param program
     * @param unit
     * @param valve
     */
    public SequenceValve(Program program, SequenceUnit unit, Valve valve) {
        // Delegates so that the valve-based setup, including water source, program and device, is
        // shared. The unit is set afterwards.
        this(program, valve);
        this.unit = unit;
    }

    /**
     * Constructs a valve object.
     * 
     * @param program
     * @param unit
     * @param group
     */
    public SequenceValve(Program program, SequenceUnit unit, ValveGroup group) {
        // Group entries take their ID from the group; the first valve of the group stands in for
        // line and flow lookups.
        super(new ID(group.getDeviceID(), 33, 0));
        this.unit = unit;
        this.group = group;
        // The first valve of the group may be null. Line-based lookups then return 0, null or
        // false.
        this.valve = group.getFirstValve();
        this.waterSource = valve != null ? valve.getLine().getDefaultWaterSource() : 0;
        this.program = program;
        this.device = program.getDevice();
    }

    /**
     * Returns the sequence unit where this valve is used.
     * 
     * @return sequence unit
     */
    public SequenceUnit getUnit() {
        return unit;
    }

    /**
     * Sets the sequence unit.
     * 
     * @param unit sequence unit
     */
    public void setUnit(SequenceUnit unit) {
        this.unit = unit;
    }

    /**
     * Checks if this is a group.
     * 
     * @return true = group, false = valve.
     */
    public boolean isGroup() {
        return this.group != null;
    }

    @Override
    public boolean isSettings(int index) {
        return false; // All sequence related
    }

    @Override
    public String toString() {
        String ws = getWaterSourceString();
        if (isGroup()) {
            return String.format("%s%s", this.group.getDisplayString(), ws);
        } else if (this.valve == null) {
            return "???";
        } else {
            return String.format("%d.%d%s", this.valve.getLineIndex(), this.valve.getPosition() + 1, ws);
        }
    }

    private String getWaterSourceString() {
        // For a single valve in a unit that works together with more than one member, the first
        // member's water source is shown for all of them.
        if (!isGroup() && unit != null && unit.isWorkingTogether() && unit.getValves().size() > 1) {
            return IDUtils.sourceIndex2String(unit.getValves().get(0).getWaterSource());
        }
        return IDUtils.sourceIndex2String(getWaterSource());
    }

    public String toString(boolean showWs) {
        if (showWs) {
            return toString();
        }
        if (isGroup()) {
            return this.group.getDisplayString();
        } else if (this.valve == null) {
            return "???";
        } else {
            return String.format("%d.%d", this.valve.getLineIndex(), this.valve.getPosition() + 1);
        }
    }

    @Override
    public SequenceValve clone() {
        // Both the group and the single-valve clone keep the unit reference.
        SequenceValve clone = null;
        if (isGroup()) {
            clone = new SequenceValve(this.program, this.unit, this.group);
        } else {
            clone = new SequenceValve(this.program, this.unit, this.valve);
        }
        // The water source and a copy of the fields are carried over so the clone reads the same
        // values.
        clone.waterSource = this.waterSource;
        clone.fields = this.fields.clone();
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SequenceValve)) {
            return false;
        }
        SequenceValve other = (SequenceValve) o;
        // A group never equals a single valve. Groups compare by group and water source; valves
        // compare by valve index, line index and water source.
        if (!isGroup() && other.isGroup()) {
            return false;
        } else if (isGroup() && !other.isGroup()) {
            return false;
        } else if (isGroup() && other.isGroup()) {
            return this.group.equals(other.group) && getWaterSource() == other.getWaterSource();
        } else {
            return getValveIndex() == other.getValveIndex() && getLineIndex() == other.getLineIndex()
                    && getWaterSource() == other.getWaterSource();
        }
    }

    @Override
    public String getName() {
        return isGroup() ? group.getName() : valve.getName();
    }

    /**
     * A change of identity, such as group versus valve, a different group, valve or line, counts
     * as RESTRUCTURED. A changed water source alone counts as MODIFIED.
     */
    public Modification compare(SequenceValve other) {
        if (!isGroup() && other.isGroup() || isGroup() && !other.isGroup()) {
            return Modification.RESTRUCTURED;
        } else if (isGroup() && other.isGroup()) {
            if (!this.group.equals(other.group)) {
                return Modification.RESTRUCTURED;
            }
            if (getWaterSource() != other.getWaterSource()) {
                return Modification.MODIFIED;
            }
            return Modification.NONE;
        }
        if (getValveIndex() != other.getValveIndex()) {
            return Modification.RESTRUCTURED;
        }
        if (getLineIndex() != other.getLineIndex()) {
            return Modification.RESTRUCTURED;
        }
        if (getWaterSource() != other.getWaterSource()) {
            return Modification.MODIFIED;
        }
        return Modification.NONE;
    }

    /**
     * Returns a string representation of the valve's or group's ID.
     * 
     * @return ID string
     */
    public String toIDDString() {
        return isGroup() ? group.getId().toString() : valve.getId().toString();
    }

    /**
     * Returns the valve inside the object. If a group was specified, this is the
     * first valve of it.
     * 
     * @return valve
     */
    public Valve getValve() {
        return this.valve;
    }

    /**
     * Returns the IDD index of the valve, or 0 if there is no valve.
     * 
     * @return valve index
     */
    public int getValveIndex() {
        Valve v = getValve();
        return v != null ? v.getId().getIddIndex() : 0;
    }

    /**
     * Returns the line where the valve/group is located.
     * 
     * @return line
     */
    public Line getLine() {
        return valve != null ? valve.getLine() : null;
    }

    /**
     * Returns the line index of the valve.
     * 
     * @return line index
     */
    public int getLineIndex() {
        Line line = getLine();
        return line != null ? line.getId().getIddIndex() : 0;
    }

    /**
     * Returns the index of the central fert site related to the valve.
     * 
     * @return index of the central fert site, if found. Otherwise - 0.
     */
    public int getCentralFertSiteIndex() {
        Line line = getLine();
        if (line == null) {
            return 0;
        }
        FertSite site = line.getCentralFertSite();
        return site != null ? site.getId().getIddIndex() : 0;
    }

    /**
     * Returns water source for the valve.
     * 
     * @return water source
     */
    public int getWaterSource() {
        // The image field wins over the local copy once it exists. The local copy is only used
        // before fields are attached.
        ImageField field = fields.getField(104);
        if (field != null) {
            return field.getIntValue();
        }
        return waterSource;
    }

    /**
     * Sets the valve with the specified water source.
     * 
     * @param source water source
     */
    public void setWaterSource(int source) {
        // The local copy is always updated, so syncWaterSource can push it later if the field is
        // absent now.
        this.waterSource = source;
        ImageField field = fields.getField(104);
        if (field != null) {
            field.setValue((long) source);
            FieldNotifier.notify(field);
        }
    }

    /**
     * Push the locally set water source to IDD image.
     */
    public void syncWaterSource() {
        ImageField field = fields.getField(104);
        // Negative local values are never pushed to the image.
        if (field != null && waterSource >= 0) {
            field.setValue((long) waterSource);
            FieldNotifier.notify(field);
        }
    }

    /**
     * Checks if the valve has fertilization.
     * 
     * @param checkCentral - if true, will check if inside there is a central fertigation site. Otherwise local.
     * @return true if there is fertilization related to the valve, false otherwise.
     */
    public boolean hasFertilization(boolean checkCentral) {
        Line line = getLine();
        if (line == null) {
            return false;
        }
        return checkCentral && line.getCentralFertSite() != null
                || !checkCentral && line.getLocalFertSite() != null;
    }

    /**
     * Returns the current measured flow of the valve.
     * 
     * @return current flow
     */
    public float getFlow() {
        ImageField field = fields.getField(133);
        if (field != null) {
            return field.getFloatValue();
        }
        return 0f;
    }

    /**
     * Returns the state of a sequence valve.
     * 
     * @return state
     */
    public SequenceValveState getState() {
        // A single valve whose state reports disconnected shows NOT_CONNECTED regardless of field
        // 100. Groups skip this check.
        if (!isGroup() && !valve.getState().isConnected()) {
            return SequenceValveState.NOT_CONNECTED;
        }
        ImageField field = fields.getField(100);
        if (field != null) {
            return SequenceValveState.fromIDD(field.getIntValue());
        }
        return SequenceValveState.CLOSED;
    }

    @Override
    public void resetState() {
        ImageField field = fields.getField(100);
        if (field != null) {
            field.setValue(0L);
            FieldNotifier.notify(field);
        }
    }

    /**
     * Returns the water dosage mode of the valve.
     * 
     * @return water dosage mode
     */
    public ValveDosageMode getWaterDosageMode() {
        ImageField field = fields.getField(105);
        if (field != null) {
            return ValveDosageMode.fromIDD(field.getIntValue());
        }
        return ValveDosageMode.TIME;
    }

    /**
     * Sets the valve's water dosage mode.
     * 
     * @param mode dosage mode
     */
    public void setWaterDosageMode(ValveDosageMode mode) {
        ImageField field = fields.getField(105);
        if (field == null) {
            return;
        }
        field.setValue(mode.toIDD());
        FieldNotifier.notify(field);
        
        // Keep the water before dosage mode time- or volume-based like the new mode.
        setWaterBeforeDosageMode(mode.isTimeBased() ? ValveDosageMode.TIME : ValveDosageMode.VOLUME);
    }

    /**
     * Resets dosage mode from outside.
     * 
     * @param mode
     */
    public void resetWaterDosageMode(ValveDosageMode mode) {
        // The mode is set first, so the later zeroing of planned, left and after values is written
        // in the new mode's units.
        setWaterDosageMode(mode);
        resetWaterBeforeDosageMode(mode);
        setWaterPlanned(0L);
        setWaterLeft(0L);
        setWaterAfter(0L);
    }

    /**
     * Returns the water dosage mode for all "Water Before..." fields.
     * 
     * @return water before dosage mode
     */
    public ValveDosageMode getWaterBeforeDosageMode() {
        ImageField field = fields.getField(136);
        if (field != null) {
            return ValveDosageMode.fromIDD(field.getIntValue());
        }
        return ValveDosageMode.TIME;
    }

    /**
     * Sets the water dosage mode for all "Water Before..." fields.
     * 
     * @param mode dosage mode
     */
    public void setWaterBeforeDosageMode(ValveDosageMode mode) {
        ImageField field = fields.getField(136);
        if (field == null) {
            return;
        }
        field.setValue(mode.toIDD());
        FieldNotifier.notify(field);
    }

    /**
     * Resets water before values.
     * 
     * @param mode
     */
    public void resetWaterBeforeDosageMode(ValveDosageMode mode) {
        // Only TIME or VOLUME are ever stored for water-before, whatever the main mode is.
        setWaterBeforeDosageMode(mode.isTimeBased() ? ValveDosageMode.TIME : ValveDosageMode.VOLUME);
        setWaterBeforeLocal(0L);
        setWaterBeforeCentral(0L);
        setWaterBeforeSpecial(0L);
        setWaterBeforeSpecialAdd(0L);
    }

    /**
     * Returns planned water, depends on the current water dosage mode.
     * Could be either time or volume based.
     * 
     * @return planned water
     */
    public Object getWaterPlanned() {
        ImageField field = fields.getField(106);
        if (field == null) {
            // Returns the Integer 0, not a Long or Float, when the field is absent. Callers that
            // cast the result must be aware of this.
            return 0;
        }
        Class<?> type = getWaterDosageMode().toType();
        if (type.equals(Long.class)) {
            return field.getValue();
        } else {
            // Volume values are stored times 1000, so a raw 2500 reads back as 2.5. Time values
            // are returned as the raw Long.
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets planned water.
     * 
     * @param value planned water
     * @return true if value != null && units set successfully, false otherwise
     */
    public boolean setWaterPlanned(Object value) {
        return setDosageValue(DosageType.WATER, 0, value);
    }

    /**
     * Returns a planned irrigation duration, for time- or volume-based irrigation,
     * using the own nominal flow.
     * 
     * @param dosageType dosage type
     * @return duration
     */
    public int getPlannedDuration(DosageType dosageType) {
        return getPlannedDuration(dosageType, 0f);
    }
    
    /**
     * Returns a planned irrigation duration, for time- or volume-based irrigation.
     * 
     * @param dosageType dosage type
     * @param theNominal nominal flow. If 0, own flow will be applied.
     * @return duration
     */
    public int getPlannedDuration(DosageType dosageType, float theNominal) {
        // A zero argument means "use own nominal flow". If the resolved flow is not positive, 0 is
        // returned before any dosage is read, even for time-based modes.
        float nominal = theNominal == 0f ? getNominalFlow() : theNominal;
        if (nominal <= 0f) {
            return 0;
        }
        float hours = 0f;
        switch (dosageType) {
        case WATER:
            ValveDosageMode mode = getWaterDosageMode();
            if (mode.isTimeBased()) {
                // The cast to Long only holds when the field exists. A missing field yields the
                // Integer 0 from the getter, and this cast throws ClassCastException.
                return ((Long) (mode.isCalculated() ? getWaterCalculated() : getWaterPlanned())).intValue();
            } else {
                // The cast to float only holds in volume modes, where the getters return a Float.
                // A missing field returns the Integer 0 and the cast fails.
                float planned = (float) (mode.isCalculated() ? getWaterCalculated() : getWaterPlanned());
                // With USA units the planned volume is multiplied by 1000 and divided by nominal
                // times 60. For example, planned 2, nominal 10 gives 2000 / 600, about 3.33 h.
                // Otherwise it is planned divided by nominal, so 20 / 10 gives 2 h.
                hours = device.isUsaUnits() ? (planned * 1000f) / (nominal * 60) : planned / nominal;
            }
            break;
        case WBL:
            if (getWaterBeforeDosageMode().isTimeBased()) {
                return ((Long) getWaterBeforeLocal()).intValue();
            }
            hours = (float) getWaterBeforeLocal() / nominal;
            break;
        case WBC:
            if (getWaterBeforeDosageMode().isTimeBased()) {
                return ((Long) getWaterBeforeCentral()).intValue();
            }
            hours = (float) getWaterBeforeCentral() / nominal;
            break;
        case WBS:
            if (getWaterBeforeDosageMode().isTimeBased()) {
                return ((Long) getWaterBeforeSpecial()).intValue();
            }
            hours = (float) getWaterBeforeSpecial() / nominal;
            break;
        case WBSA:
            if (getWaterBeforeDosageMode().isTimeBased()) {
                return ((Long) getWaterBeforeSpecialAdd()).intValue();
            }
            hours = (float) getWaterBeforeSpecialAdd() / nominal;
            break;
        case WA:
            if (getWaterDosageMode().isTimeBased()) {
                return ((Long) getWaterAfter()).intValue();
            }
            hours = (float) getWaterAfter() / nominal;
            break;
        default:
            break;
        }
        // Converts hours to whole seconds through milliseconds. For example, 0.5 h gives 1800000
        // ms, which is 1800 s. The result is truncated toward zero.
        return (int) ((hours * 3600000f) / 1000f);
    }

    /**
     * Returns this valve's nominal flow, which is taken from the valve itself,
     * or from the group if this is a group.
     * 
     * @return nominal flow of the valve/group
     */
    public float getNominalFlow() {
        return isGroup() ? group.getNominalFlow() : valve.getNominalFlow();
    }

    /**
     * Returns the calculated dosage value, depending on the current water dosage mode.
     * 
     * @return calculated value or 0 if field is unavailable.
     */
    public Object getWaterCalculated() {
        ImageField field = fields.getField(107);
        if (field == null) {
            return 0;
        }
        Class<?> type = getWaterDosageMode().toType();
        if (type.equals(Long.class)) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets the specified value as the calculated parameter.
     * 
     * @param value calculated value
     * @return true if everything went fine
     */
    public boolean setWaterCalculated(Object value) {
        return setDosageValue(DosageType.WCALC, 0, value);
    }

    /**
     * Returns how much water left to irrigate.
     * 
     * @return water left or 0, if field is unavailable.
     */
    public Object getWaterLeft() {
        ImageField field = fields.getField(108);
        if (field == null) {
            return 0;
        }
        Class<?> type = getWaterDosageMode().toType();
        if (type.equals(Long.class)) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Returns how many milliseconds the valve should be opened to deliver LEFT water.
     * If current dosage mode is volume-based and the current flow is 0 then MAX is returned.
     * 
     * @return time left in milliseconds.
     */
    public long getWaterLeftTime() {
        if (this.getWaterDosageMode().isTimeBased()) {
            // This cast assumes the field exists; an absent field returns the Integer 0 and this
            // cast throws ClassCastException.
            return (Long) getWaterLeft();
        } else {
            float flow = getFlow();
            // Zero flow would divide to infinity, so Long.MAX_VALUE stands for "never finishes".
            if (flow == 0f) {
                return Long.MAX_VALUE;
            }
            // Volume left divided by current flow gives hours, then multiplied into milliseconds.
            // For example, 5 / 10 = 0.5 h, which is 1800000 ms.
            float hours = (float) getWaterLeft() / flow;
            return (long) (hours * 3600000f);
        }
    }

    /**
     * Checks if the water left of the valve is > 0.
     * 
     * @return true if water left > 0, false otherwise.
     */
    public boolean hasWaterLeft() {
        ImageField field = fields.getField(108);
        if (field == null) {
            return false;
        }
        Class<?> type = getWaterDosageMode().toType();
        if (type.equals(Long.class)) {
            return field.getIntValue() > 0;
        } else {
            return field.getFloatValue() > 0f;
        }
    }

    /**
     * Sets water left for the valve.
     * 
     * @param value time or volume
     * @return true if value != null && units set successfully, false otherwise
     */
    public boolean setWaterLeft(Object value) {
        return setWaterLeft(value, false) != null;
    }

    /**
     * Sets water left for the valve.
     * 
     * @param value time or volume
     * @param clone if true, the field will be cloned before returning.
     * @return water left field if value is ok, null otherwise
     */
    public ImageField setWaterLeft(Object value, boolean clone) {
        if (!setDosageValue(DosageType.WL, 0, value)) {
            return null;
        }
        ImageField field = fields.getField(108);
        return clone ? field.clone() : field;
    }

    /**
     * Returns after irrigation volume/time.
     * 
     * @return after irrigation water
     */
    public Object getWaterAfter() {
        ImageField field = fields.getField(112);
        if (field == null) {
            return 0;
        }
        Class<?> type = getWaterDosageMode().toType();
        if (type.equals(Long.class)) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets post irrigation water.
     * 
     * @param value time/volume
     * @return true if value != null && units are ok, false otherwise
     */
    public boolean setWaterAfter(Object value) {
        return setDosageValue(DosageType.WA, 0, value);
    }

    /**
     * Sets the specified water before irrigation value.
     * 
     * @param value dosage value in appropriate units
     * @param type dosage type, must be one of WBS, WBC, WBL, WBSA
     * @return true if the value was set, false otherwise.
     */
    public boolean setWaterBefore(Object value, DosageType type) {
        switch (type) {
        case WBSA:
            return setWaterBeforeSpecialAdd(value);
        case WBS:
            return setWaterBeforeSpecial(value);
        case WBC:
            return setWaterBeforeCentral(value);
        case WBL:
            return setWaterBeforeLocal(value);
        default:
            return false;
        }
    }

    /**
     * Returns water before local fertigation.
     * 
     * @return water before local
     */
    public Object getWaterBeforeLocal() {
        ImageField field = fields.getField(109);
        if (field == null) {
            return 0;
        }
        if (getWaterBeforeDosageMode().isTimeBased()) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets water before local fertigation.
     * 
     * @param value water
     * @return true if value != null && units are ok, false otherwise
     */
    public boolean setWaterBeforeLocal(Object value) {
        return setDosageValue(DosageType.WBL, 0, value);
    }

    /**
     * Returns water before central fertigation.
     * 
     * @return water before central
     */
    public Object getWaterBeforeCentral() {
        ImageField field = fields.getField(111);
        if (field == null) {
            return 0;
        }
        if (getWaterBeforeDosageMode().isTimeBased()) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets water before central fertigation.
     * 
     * @param value water
     * @return true if value != null && units are ok, false otherwise
     */
    public boolean setWaterBeforeCentral(Object value) {
        return setDosageValue(DosageType.WBC, 0, value);
    }

    /**
     * Returns water before regular pre-fertigation
     * 
     * @return water before pre-fertigation
     */
    public Object getWaterBeforeSpecial() {
        ImageField field = fields.getField(110);
        if (field == null) {
            return 0;
        }
        if (getWaterBeforeDosageMode().isTimeBased()) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets water before regular pre-fertigation
     * 
     * @param value water
     * @return true if value != null && units are ok, false otherwise
     */
    public boolean setWaterBeforeSpecial(Object value) {
        return setDosageValue(DosageType.WBS, 0, value);
    }

    /**
     * Returns water before additional pre-fertigation
     * 
     * @return water before additional pre-fertigation
     */
    public Object getWaterBeforeSpecialAdd() {
        ImageField field = fields.getField(137);
        if (field == null) {
            return 0;
        }
        if (getWaterBeforeDosageMode().isTimeBased()) {
            return field.getValue();
        } else {
            return field.getFloatValue() / 1000f;
        }
    }

    /**
     * Sets water before additional pre-fertigation
     * 
     * @param value water
     * @return true if value != null && units are ok, false otherwise
     */
    public boolean setWaterBeforeSpecialAdd(Object value) {
        return setDosageValue(DosageType.WBSA, 0, value);
    }

    /**
     * Returns fertilization dosage mode for the specified index.
     * 
     * @param fert injector index
     * @param central if true, will check for central injectors. False for local.
     * @return dosage mode for the specified injector.
     */
    public FertDosageMode getFertDosageMode(int fert, boolean central) {
        ImageField field = central ? fields.getField(117)
                : fields.getField(113);
        if (field == null) {
            return FertDosageMode.NONE;
        }
        // This reads element fert of an array field; the injector index selects the element.
        return FertDosageMode.fromIDD(field.getIntValueAt(fert));
    }

    /**
     * Returns a list of dosage modes for all injectors
     * 
     * @param central - if true, central injectors. False for local.
     * @return list of dosage mode indices
     */
    public List<Integer> getFertDosageModes(boolean central) {
        List<Integer> list = Lists.newArrayList();
        ImageField field = central ? fields.getField(117)
                : fields.getField(113);
        if (field == null) {
            return list;
        }
        for (int i = 0; i < field.getLength(); i++) {
            list.add((int) getFertDosageMode(i, central).toIDD());
        }
        return list;
    }

    /**
     * Sets the fertilizer dosage mode for the specified injector.
     * 
     * @param mode dosage mode
     * @param fert injector index
     * @param central true if sets to central injector, false to local
     */
    public void setFertDosageMode(FertDosageMode mode, int fert, boolean central) {
        ImageField field = central ? fields.getField(117)
                : fields.getField(113);
        if (field == null) {
            return;
        }
        field.setValueAt(fert, mode.toIDD());
        FieldNotifier.notify(field);
        // Choosing NONE clears that injector's planned and left amounts.
        if (mode == FertDosageMode.NONE) {
            setFertPlanned(0L, fert, central);
            setFertLeft(0L, fert, central);
        }
    }

    /**
     * Resets FertDosageMode from outside.
     * 
     * @param mode
     * @param fert injector index
     * @param central true if central, false if local
     */
    public void resetFertDosageMode(FertDosageMode mode, int fert, boolean central) {
        setFertDosageMode(mode, fert, central);
        setFertPlanned(0L, fert, central);
        setFertLeft(0L, fert, central);
    }

    /**
     * Returns planned fertilization, depends on the injector's dosage mode.
     * Could be either time or volume based.
     * 
     * @param fert injector index
     * @param central if true, will take central injectors. Otherwise local. 
     * @return planned dosage, or null if such a field doesn't exist 
     */
    public Object getFertPlanned(int fert, boolean central) {
        ImageField field = central ? fields.getField(118)
                : fields.getField(114);
        if (field == null) {
            return null;
        }
        if (getFertDosageMode(fert, central).isTimeBased()) {
            return field.getValueAt(fert);
        } else {
            return field.getFloatValueAt(fert) / 1000f;
        }
    }

    /**
     * Returns local/central planned fertilization for all injectors.
     * 
     * @param central true for central injectors, false for local.
     * @return list of doses or empty list.
     */
    public List<Object> getFertPlanned(boolean central) {
        List<Object> list = Lists.newArrayList();
        ImageField field = central ? fields.getField(118)
                : fields.getField(114);
        if (field == null) {
            return list;
        }
        for (int i = 0; i < field.getLength(); i++) {
            list.add(getFertPlanned(i, central));
        }
        return list;
    }

    /**
     * Sets planned fertigation for the specified injector.
     * 
     * @param value planned dosage value
     * @param fert injector index
     * @param central if true, will take central injectors. Otherwise local.
     * @return true if value != null && units set successfully, false otherwise
     */
    public boolean setFertPlanned(Object value, int fert, boolean central) {
        return setDosageValue(central ? DosageType.CFERT : DosageType.LFERT, fert, value);
    }

    /**
     * Returns fertilizer left for the specified injector.
     * 
     * @param fert injector index
     * @param central - if true, will take the central injectors. Otherwise - local.
     * @return left for the injector dosage, or null if such a field doesn't exist
     */
    public Object getFertLeft(int fert, boolean central) {
        ImageField field = central ? fields.getField(119)
                : fields.getField(115);
        if (field == null) {
            return null;
        }
        if (getFertDosageMode(fert, central).isTimeBased()) {
            return field.getValueAt(fert);
        } else {
            return field.getFloatValueAt(fert) / 1000f;
        }
    }

    /**
     * Returns local/central fertilization left value for all injectors.
     * 
     * @param central true for central injectors, false for local.
     * @return list of doses or empty list.
     */
    public List<Object> getFertLeft(boolean central) {
        List<Object> list = Lists.newArrayList();
        ImageField field = central ? fields.getField(119)
                : fields.getField(115);
        if (field == null) {
            return list;
        }
        for (int i = 0; i < field.getLength(); i++) {
            list.add(getFertLeft(i, central));
        }
        return list;
    }

    /**
     * Sets fertilization left for the specified injector.
     * 
     * @param value dosage
     * @param fert injector index
     * @param central if true, will take central injectors. Otherwise local.
     * @return true if value != null && units are ok, false otherwise
     */
    public boolean setFertLeft(Object value, int fert, boolean central) {
        return setFertLeft(value, fert, central, false) != null;
    }

    /**
     * Sets fertilization left for the specified injector.
     * 
     * @param value dosage
     * @param fert injector index
     * @param central if true, will take central injectors. Otherwise local.
     * @param clone if true, will clone the field before returning
     * @return the appropriate image field if everything OK, or null
     */
    public ImageField setFertLeft(Object value, int fert, boolean central, boolean clone) {
        if (!setDosageValue(central ? DosageType.CFERT_LEFT : DosageType.LFERT_LEFT, fert, value)) {
            return null;
        }
        // The field index matches the one written by CFERT_LEFT or LFERT_LEFT above.
        int index = central ? 119 : 115;
        return clone ? getField(index).clone() : getField(index);
    }
    
    /**
     * Returns the index of the chosen fertilizer set.
     * If "No set" is chosen then 0 is returned.
     * 
     * @return fert set index or 0 if no set is chosen.
     */
    public int getFertSet(boolean central) {
        return getIntValue(central ? 135 : 134);
    }
    
    /**
     * Returns the actual selected fertilizer set object, if exists. 
     * 
     * @param central
     * @return fertilizer set, or null if no set is selected.
     */
    public FertilizerSet getFertSetObject(boolean central) {
        int index = getFertSet(central);
        // Index 0 means "no set", so no image lookup is made.
        if (index == 0) {
            return null;
        }
        return (FertilizerSet) device.getImage().getObject(23, index);
    }
    
    /**
     * Sets the fertilizer set (see "FertSets") for local/central injectors.
     * 
     * @param fset 0 = no fertilizer set, or index of some set.
     * @param central local/central injectors.
     */
    public void setFertSet(long fset, boolean central) {
        setFieldValue(central ? 135 : 134, fset);
    }
    
    /**
     * Applies the given fertilizer set to the local/central injectors of this valve.
     * 
     * @param fset
     * @param central
     */
    public void useFertSet(FertilizerSet fset, boolean central) {
        if (fset == null) {
            // Only the selection is cleared; previously applied dosages and EC/pH targets are
            // kept.
            setFertSet(0, central); // "No Set" is selected
            return;
        }
        // The set's position becomes the selected index, then its EC and pH targets and
        // per-injector modes and dosages are copied in.
        setFertSet(fset.getPosition(), central);
        setEcphPlanned(fset.getEcPlanned(), central, true); 
        setEcphPlanned(fset.getPhPlanned(), central, false); 
        // Always six injectors are written. Writes for injectors the field cannot hold fail
        // quietly through setDosageValue.
        for (int injector = 0; injector < 6; injector++) {
            // The mode is written before the dosage so the dosage is scaled as time or volume
            // according to the new mode.
            setFertDosageMode(fset.getDosageMode(injector), injector, central);
            setFertPlanned(fset.getDosage(injector), injector, central);
        }
    }
    
    /**
     * Checks if the valve is currently using a fertilizer set.
     * 
     * @param central
     * @return
     */
    public boolean isUsingFertset(boolean central) {
        return getFertSet(central) > 0;
    }
    
    /**
     * Returns the appropriate IddSpecs index for local/central and EC/pH.
     * 
     * @param central
     * @param ec
     * @return
     */
    public int getEcphPlannedIndex(boolean central, boolean ec) {
        if (central && ec) {
            return 127;
        } else if (!central && ec) {
            return 121;
        } else if (central && !ec) {
            return 130;
        } else {
            return 124;
        }
    }

    /**
     * Returns planned EC/pH values for the specified valve and fertigation site.
     * 
     * @param central true if central fertigation unit, false for local
     * @param ec true for EC, false for pH
     * @return EC/pH
     */
    public float getEcphPlanned(boolean central, boolean ec) {
        ImageField field = fields.getField(getEcphPlannedIndex(central, ec));
        if (field == null) {
            return 0f;
        }
        return field.getFloatValue();
    }

    /**
     * Sets the EC/pH value for the specified valve and fertigation site.
     * 
     * @param value
     * @param central true if central fertigation unit, false for local
     * @param ec true for EC, false for pH
     * @return true if the value was set, false otherwise
     */
    public boolean setEcphPlanned(float value, boolean central, boolean ec) {
        ImageField field = null;
        if (central && ec) {
            field = fields.getField(127);
        } else if (!central && ec) {
            field = fields.getField(121);
        } else if (central && !ec) {
            field = fields.getField(130);
        } else if (!central && !ec) {
            field = fields.getField(124);
        }
        if (field == null) {
            return false;
        }
        if (!field.setFloatValue(value)) {
            return false;
        }
        FieldNotifier.notify(field);
        return true;
    }
    
    /**
     * Returns the last measured local/central EC/pH value.
     * 
     * @param central true for central, false for local
     * @param ec true for EC, false for pH
     * @return measured value
     */
    public float getEcphLast(boolean central, boolean ec) {
        ImageField field = null;
        if (central && ec) {
            field = fields.getField(128);
        } else if (!central && ec) {
            field = fields.getField(122);
        } else if (central && !ec) {
            field = fields.getField(131);
        } else if (!central && !ec) {
            field = fields.getField(125);
        }
        if (field == null) {
            return 0f;
        }
        return field.getFloatValue();
    }
    
    /**
     * Sets the last local/central EC/pH value.
     * 
     * @param value
     * @param central
     * @param ec
     */
    public void setEcphLast(float value, boolean central, boolean ec) {
        ImageField field = null;
        if (central && ec) {
            field = fields.getField(128);
        } else if (!central && ec) {
            field = fields.getField(122);
        } else if (central && !ec) {
            field = fields.getField(131);
        } else if (!central && !ec) {
            field = fields.getField(125);
        }
        if (field == null) {
            return;
        }
        field.setFloatValue(value);
        FieldNotifier.notify(field);
    }
    
    /**
     * Returns the last measured local/central EC/pH average value.
     * 
     * @param central
     * @param ec
     * @return
     */
    public float getEcphAvg(boolean central, boolean ec) {
        ImageField field = null;
        if (central && ec) {
            field = fields.getField(129);
        } else if (!central && ec) {
            field = fields.getField(123);
        } else if (central && !ec) {
            field = fields.getField(132);
        } else if (!central && !ec) {
            field = fields.getField(126);
        }
        if (field == null) {
            return 0f;
        }
        return field.getFloatValue();
    }
    
    /**
     * Sets the last measured local/central EC/pH average value.
     * 
     * @param value
     * @param central
     * @param ec
     */
    public void setEcphAvg(float value, boolean central, boolean ec) {
        ImageField field = null;
        if (central && ec) {
            field = fields.getField(129);
        } else if (!central && ec) {
            field = fields.getField(123);
        } else if (central && !ec) {
            field = fields.getField(132);
        } else if (!central && !ec) {
            field = fields.getField(126);
        }
        if (field == null) {
            return;
        }
        field.setFloatValue(value);
        FieldNotifier.notify(field);
    }
    
    /**
     * Returns the scaled value of the specified EC/pH field.
     * 
     * @param central
     * @param ec
     * @return
     */
    public float getEcphScaled(boolean central, boolean ec) {
        ImageField field = central ? fields.getField(120)
                : fields.getField(116);
        if (field == null) {
            return 0f;
        }
        // Position 0 holds EC and position 1 holds pH.
        return field.getFloatValueAt(ec ? 0 : 1);
    }
    
    /**
     * Sets the scaled value of the specified EC/pH field.
     * 
     * @param value
     * @param central
     * @param ec
     */
    public void setEcphScaled(float value, boolean central, boolean ec) {
        ImageField field = central ? fields.getField(120)
                : fields.getField(116);
        if (field == null) {
            return;
        }
        // No FieldNotifier call is made here, unlike the other setters.
        field.setFloatValueAt(ec ? 0 : 1, value);
    }
    
    /**
     * Returns EC/PH scaled value for local/central.
     * 
     * @param central
     * @return a List of floats, first value for EC and second for PH.
     */
    public List<Float> getEcphScaled(boolean central) {
        List<Float> list = Lists.newArrayList();
        ImageField field = central ? fields.getField(120)
                : fields.getField(116);
        if (field == null) {
            return list;
        }
        list.add(field.getFloatValueAt(0)); // EC
        list.add(field.getFloatValueAt(1)); // PH
        return list;
    }

    /**
     * Returns a set of valve's fields, from IDD Image.
     * 
     * @return Fields
     */
    @Override
    public Fields getFields() {
        return this.fields;
    }

    /**
     * Returns this valve's fields, for user interface only. Fields without a value
     * are left out unless requested; dosage mode fields are always included.
     * 
     * @return a collection of IDD fields.
     */
    public Collection<ImageField> getFields(boolean includeZeros) {
        List<ImageField> set = Lists.newArrayList();
        for (ImageField field : fields.values()) {
            int index = field.getIndex();
            // Both water dosage mode fields and both fert dosage mode fields are always listed, so
            // the UI can interpret units even when values are zero.
            if (index == 105 || index == 136
                    || index == 113
                    || index == 117) {
                set.add(field); // Dosage mode fields are always included.
            } else if (includeZeros) {
                set.add(field);
            } else if (field.hasValue()) {
                set.add(field);
            }
        }
        return set;
    }

    @Override
    public ImageField getField(int index) {
        return fields.getField(index);
    }

    /**
     * Sets the fields for the valve.
     * 
     * @param fields
     */
    public void setFields(Fields fields) {
        this.fields = fields;
    }

    /**
     * Returns a group inside the valve.
     * If this is not a group - null is returned.
     * 
     * @return group or null
     */
    public ValveGroup getGroup() {
        return this.group;
    }
    
    /**
     * Checks if this valve is a fert limit valve for the specified injector.
     * 
     * @param injector for this injector
     * @param central true for central injector
     * @return true if limit valve, false if not
     */
    public boolean isFertLimit(int injector, boolean central) {
        if (FertDosageMode.NONE == getFertDosageMode(injector, central)) {
            return false;
        }
        return isGroup() ? group.isFertLimit(injector, central) : valve.isFertLimit(injector, central);
    }
    
    /**
     * Internal method for setting dosage values.
     * 
     * @param type
     * @param fert injector, only for fert types.
     * @param value
     * @return
     */
    private boolean setDosageValue(DosageType type, int fert, Object value) {
        // Values reach the field in raw units: time-based dosages are stored as given,
        // volume-based ones are multiplied by 1000, so 2.5 becomes 2500.0. Any failure, including
        // a null value, a type with IDD index 0, an unparsable string or a null unit, is reported
        // as false.
        try {
            int index = type.toIDD();
            if (index == 0 || value == null) {
                throw new Exception("unexpected input");
            }
            // Whether the value is time- or volume-based is decided by the sequence unit for this
            // valve and injector, not by this object's own dosage mode fields. A valve without a
            // unit therefore fails here, and the exception is turned into false.
            boolean timeBased = unit.isTimeBased(type, this, fert);
            // A time-based Float or a volume-based Long matches none of these branches and is
            // passed through unscaled.
            if (timeBased && (value instanceof Long)) {
                value = (Long) value;
            } else if (timeBased && (value instanceof String)) {
                value = Long.parseLong((String) value);
            } else if (!timeBased && (value instanceof Float)) {
                value = ((Float) value) * 1000f;
            } else if (!timeBased && (value instanceof String)) {
                value = Float.parseFloat((String) value) * 1000f;
            }
            return setFieldValueAt(index, fert, value);
        } catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public void save(OutputStream os) throws Exception {
        fields.save(os);
    }
    
    @Override
    public JsonBag save() {
        return save((PassFilter) null);
    }

    @Override
    public JsonBag save(PassFilter filter) {
        String valveRef = isGroup() ? group.getPath() : valve.getPath();
        if (filter instanceof PassFilterIDD) {
            valveRef = isGroup() ? group.getId().toString() : valve.getId().toString();
        }
        return new JsonBag(filter)
                .append("valve", valveRef)
                .append("state", getState().toIDD())
                .append("flow", getFlow())
                .append("waterDosageMode", getWaterDosageMode().toIDD())
                .append("waterPlanned", getWaterPlanned())
                .append("waterCalc", getWaterCalculated())
                .append("waterLeft", getWaterLeft())
                .append("waterBeforeMode", getWaterBeforeDosageMode().toIDD())
                .append("waterBeforeLocal", getWaterBeforeLocal())
                .append("waterBeforeCentral", getWaterBeforeCentral())
                .append("waterBeforeSpecial", getWaterBeforeSpecial())
                .append("waterBeforeAdditional", getWaterBeforeSpecialAdd())
                .append("waterAfter", getWaterAfter())
                .append("localFertMode", getFertDosageModes(false))
                .append("localFertPlanned", getFertPlanned(false))
                .append("localFertLeft", getFertLeft(false))
                .append("centralFertMode", getFertDosageModes(true))
                .append("centralFertPlanned", getFertPlanned(true))
                .append("centralFertLeft", getFertLeft(true))
                .append("localFertScaled", getEcphScaled(false))
                .append("centralFertScaled", getEcphScaled(true))
                .append("ecLocalPlanned", getEcphPlanned(false, true))
                .append("phLocalPlanned", getEcphPlanned(false, false))
                .append("ecCentralPlanned", getEcphPlanned(true, true))
                .append("phCentralPlanned", getEcphPlanned(true, false))
                .append("ecLocalLast", getEcphLast(false, true))
                .append("phLocalLast", getEcphLast(false, false))
                .append("ecCentralLast", getEcphLast(true, true))
                .append("phCentralLast", getEcphLast(true, false))
                .append("ecLocalAverage", getEcphAvg(false, true))
                .append("phLocalAverage", getEcphAvg(false, false))
                .append("ecCentralAverage", getEcphAvg(true, true))
                .append("phCentralAverage", getEcphAvg(true, false))
                .append("fsetLocal", getFertSet(false))
                .append("fsetCentral", getFertSet(true));
    }
    
    @Override
    public boolean setUserValue(int index, String value) {
        try {
            // Any failure, including unchecked errors, is reported as false.
            return super.setUserValue(index, value);
        } catch (Throwable e) {
            return false;
        }
    }
        
    @Override
    public Object getUserValueAt(int index, int pos, String def) {
        ImageField field = fields.getField(index);
        if (field == null) {
            return def;
        }
        switch (index) {
        // Array fields are delegated to the typed getters so each position is scaled by its own
        // injector mode.
        case 114:
            return getFertPlanned(pos, false);
        case 118:
            return getFertPlanned(pos, true);
        case 115:
            return getFertLeft(pos, false);
        case 119:
            return getFertLeft(pos, true);
        case 116:
            return getEcphScaled(false, pos == 0);
        case 120:
            return getEcphScaled(true, pos == 0);
        case 106:
        case 107:
        case 108:
        case 112: {
            // Time values are returned as float for a uniform UI type; volume values are divided
            // back from the stored times-1000 form.
            return getWaterDosageMode().isTimeBased() ? (float) field.getIntValue() : field.getFloatValue() / 1000f;
        }
        case 109:
        case 110:
        case 111:
        case 137: {
            return getWaterBeforeDosageMode().isTimeBased() ? (float) field.getIntValue() : field.getFloatValue() / 1000f;
        }
        case 121:
        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 127:
        case 128:
        case 129:
        case 130:
        case 131:
        case 132: {
            return field.getFloatValue();
        }
        case 133: {
            return field.getFloatValue();
        }
        default:
            return field.getUserValueAt(pos);
        }
    }

    @Override
    public boolean setUserValueAt(int index, int pos, String value) {
        try {
            switch (index) {
            case 105: {
                // Mode changes go through validation and the unit, so that the valve's dependent
                // values are reset together.
                return resetWaterDosageMode(Integer.parseInt(value));
            }
            // Dosage writes are routed through the sequence unit, which may apply the value to
            // more than this valve.
            case 106:
                return unit.setWaterPlanned(this, value);
            case 108:
                return unit.setWaterLeft(this, value);
            case 109:
                return unit.setWaterBefore(this, value, DosageType.WBL);
            case 111:
                return unit.setWaterBefore(this, value, DosageType.WBC);
            case 110:
                return unit.setWaterBefore(this, value, DosageType.WBS);
            case 137:
                return unit.setWaterBefore(this, value, DosageType.WBSA);
            case 136: {
                return resetWaterBeforeDosageMode(Integer.parseInt(value));
            }
            case 112:
                return unit.setWaterAfter(this, value);
            case 113:
            case 117: {
                // The index decides whether the central or the local injector array is addressed;
                // pos is the injector.
                boolean central = index == 117;
                return resetFertDosageMode(Integer.parseInt(value), pos, central);
            }
            case 114:
            case 118: {
                boolean central = index == 118;
                return unit.setFertPlanned(this, value, pos, central);
            }
            case 115:
            case 119: {
                boolean central = index == 119;
                return unit.setFertLeft(this, value, pos, central);
            }
            case 121: {
                return unit.setEcphPlanned(this, Float.parseFloat(value), false, true);
            }
            case 127: {
                return unit.setEcphPlanned(this, Float.parseFloat(value), true, true);
            }
            case 124: {
                return unit.setEcphPlanned(this, Float.parseFloat(value), false, false);
            }
            case 130: {
                return unit.setEcphPlanned(this, Float.parseFloat(value), true, false);
            }
            default:
                return super.setUserValueAt(index, pos, value);
            }
        } catch (Throwable e) {
            return false;
        }
    }
    
    private boolean resetWaterDosageMode(int modeIdd) {
        // The range is checked against the enum size before converting, so out-of-range input
        // returns false.
        if (modeIdd < 0 || modeIdd >= ValveDosageMode.values().length) {
            return false;
        }
        ValveDosageMode mode = ValveDosageMode.fromIDD(modeIdd);
        int optionField = mode.toOptionField();
        // A mode tied to an option field is accepted only when the controller has that option
        // enabled. An option field of 0 means it is always allowed.
        if (optionField != 0 && !((Dream) device).isOptionEnabled(optionField)) {
            return false;
        }
        unit.resetWaterDosageMode(this, mode);
        return true;
    }

    private boolean resetWaterBeforeDosageMode(int modeIdd) {
        // Only modes up to VOLUME are valid for the water-before mode, matching the TIME or VOLUME
        // values written elsewhere.
        if (modeIdd < 0 || modeIdd > ValveDosageMode.VOLUME.ordinal()) {
            return false;
        }
        ValveDosageMode mode = ValveDosageMode.fromIDD(modeIdd);
        unit.resetWaterBeforeDosageMode(this, mode);
        return true;
    }

    private boolean resetFertDosageMode(int modeIdd, int pos, boolean central) {
        if (modeIdd < 0 || modeIdd >= FertDosageMode.values().length) {
            return false;
        }
        FertDosageMode mode = FertDosageMode.fromIDD(modeIdd);
        unit.resetFertDosageMode(this, mode, pos, central);
        return true;
    }
    
    /**
     * Checks if the specified field can be modified by the user as of now.
     * 
     * @param index
     * @return true if the field can be modified, false otherwise.
     */
    public boolean isFieldModifiableCurrently(int index) {
        switch (index) {
        case 105:
        case 114:
        case 118:
        case 136:
            // Mode and planned values may be edited while the program is cycling or not
            // irrigating.
            return isAllowedByProgramState();
        case 113:
        case 117:
            // Fert dosage modes additionally cannot change for the unit currently running.
            return unit != program.getCurrentUnit() && isAllowedByProgramState();
        }
        return true;
    }
    
    private boolean isAllowedByProgramState() {
        ProgramState ps = program.getState();
        // Editing is allowed when the program is cycling, or when it is not irrigating.
        return ps.isCycling() || !ps.isIrrigating();
    }

    public boolean isFieldModificationEnabled(int index) {
        Dream dream = (Dream) device;

        // On Sapir controllers, valves that are all free lock the listed dosage fields regardless
        // of the checks below.
        if (checkForFreeValves(index)) {
            return false;
        }

        switch (index) {
        case 106:
            // Planned water is derived in evapo-based modes and cannot be edited.
            return !getWaterDosageMode().isEvapoBased();
        
        case 115:
        case 113:
        case 114:
            // Fert fields are editable only when no fertilizer set drives them and the line has a
            // fert site of that kind.
            return !isUsingFertset(false) && isLineConnectedToFertsite(false);
        case 117:
        case 118:
        case 119:
            return !isUsingFertset(true) && isLineConnectedToFertsite(true);

        case 121:
        case 124:
            return !isUsingFertset(false) && isLineConnectedToEcph(false);
        case 127:
        case 130:
            return !isUsingFertset(true) && isLineConnectedToEcph(true);

        case 109:
            return isLineConnectedToFertsite(false);

        case 110:
            return dream.isOptionEnabled(158)
                    && (isLineConnectedToFertsite(false) || isLineConnectedToFertsite(true));
        case 137:
            return dream.isOptionEnabled(291)
                    && (isLineConnectedToFertsite(false) || isLineConnectedToFertsite(true));

        case 136:
            return dream.isOptionEnabled(155);

        case 111:
            return isLineConnectedToFertsite(true);
        }
        return true;
    }
    
    private boolean checkForFreeValves(int index) {
        if (!device.getType().isSapir()) {
            return false;
        }
        switch (index) {
        case 114:
        case 115:
        case 121:
        case 124:
        case 112:
        case 109:
            return hasOnlyFreeValves();
        }
        return false;
    }
    
    public boolean hasOnlyFreeValves() {
        if (isGroup()) {
            return group.areAllValvesFree();
        }
        return valve.getSpecialty().isFree();
    }

    /**
     * Checks if the valve's line is connected to a local/central fertigation site.
     */
    private boolean isLineConnectedToFertsite(boolean central) {
        return getFertsite(central) != null;
    }   
    
    /**
     * Returns a fert site related to valve's line, if any.
     * 
     * @param central true if central site was asked.
     * @return fert site
     */
    private FertSite getFertsite(boolean central) {
        Line line = getLine();
        if (line == null) {
            return null;
        }
        return central ? line.getCentralFertSite() : line.getLocalFertSite();
    }
    
    /**
     * Checks if the specified fertigation site is connected to some EC/PH unit.
     */
    private boolean isLineConnectedToEcph(boolean central) {
        return getEcphUnit(central) != null;
    }   
    
    /**
     * Returns an EC/PH unit related to valve's line, if any.
     * 
     * @param central
     * @return
     */
    private EcphUnit getEcphUnit(boolean central) {
        FertSite site = getFertsite(central);
        if (site == null) {
            return null;
        }
        return site.getEcphUnit();
    }

    public boolean isFertIndexValid(int index, int fert) {
        switch (index) {
        case 113:
        case 114:
        case 115:
            return checkFertIndex(false, fert);
        case 117:
        case 118:
        case 119:
            return checkFertIndex(true, fert);
        }
        return true;
    }

    private boolean checkFertIndex(boolean central, int fert) {
        FertSite site = getFertsite(central);
        if (site == null) {
            return false;
        }
        // The injector index must lie within the fert site's number of valves.
        return fert >= 0 && fert < site.getNofValves();
    }

    public boolean isFertDosageModeAllowed(int index, int fert) {
        switch (index) {
        case 113:
        case 117: {
            boolean central = index == 117;
            FertDosageMode mode = getFertDosageMode(fert, central);
            return getEnabledFertDosageModes(fert, central).contains(mode);
        }
        case 114:
        case 118: {
            FertDosageMode mode = getFertDosageMode(fert, index == 118);
            return mode != FertDosageMode.NONE;
        }
        case 115:
        case 119: {
            FertDosageMode mode = getFertDosageMode(fert, index == 119);
            // Left amounts are shown only for LITRE or continuous modes.
            return mode == FertDosageMode.LITRE || mode.isContinuous();
        }
        }
        return true;
    }

    private List<FertDosageMode> getEnabledFertDosageModes(int fert, boolean central) {
        List<FertDosageMode> modes = Lists.newArrayList();
        Dream dream = (Dream) device;
        // NONE is always offered, even when nothing else is.
        modes.add(FertDosageMode.NONE);
        
        // On Sapir controllers, valves that are all free allow no fertilization modes at all.
        if (device.getType().isSapir() && hasOnlyFreeValves()) {
            return modes;
        }
        // With this option, only the bulk modes are offered alongside NONE.
        if (dream.isOptionEnabled(255)) {
            modes.add(FertDosageMode.BULK_TIME);
            modes.add(FertDosageMode.BULK_LITRE);
        } else {
            // Process-controlled injectors may only use LITRE_M3.
            if (getEcphInjectorMode(fert, central) != FertInjectorMode.REGULAR) { // PROCESS only
                if (dream.isOptionEnabled(FertDosageMode.LITRE_M3.toOptionField(central))) {
                    modes.add(FertDosageMode.LITRE_M3);
                }
            } else { // Not EC/PH - regular checkup
                for (FertDosageMode mode : FertDosageMode.values()) {
                    if (dream.isOptionEnabled(mode.toOptionField(central))) {
                        modes.add(mode);
                    }
                }
            }
        }
        // LITRE is removed unless the unit works together or is on a multiline line. For central
        // injectors, it is also removed on a multiline line that does not work together.
        if (!unit.isWorkingTogether() && !unit.isMultilineLine()) {
            modes.remove(FertDosageMode.LITRE);
        } else if (central && !unit.isWorkingTogether() && unit.isMultilineLine()) {
            modes.remove(FertDosageMode.LITRE);
        }
        return modes;
    }

    private FertInjectorMode getEcphInjectorMode(int fert, boolean central) {
        EcphUnit ecph = getEcphUnit(central);   
        if (ecph == null) {
            return FertInjectorMode.REGULAR;
        }
        // Without process control for EC or pH, the injector is treated as regular.
        if (!ecph.isProcessControl(true) && !ecph.isProcessControl(false)) {
            return FertInjectorMode.REGULAR;
        }
        return ecph.getInjectorMode(fert);
    }
    
    /**
     * Checks if the specified index is a fertigation related field index.
     * 
     * @param index
     * @return true if fertigation related, false otherwise.
     */
    public static boolean isFertRelatedIddIndex(int index) {
        switch (index) {
        case 113:
        case 115:
        case 114:
        case 117:
        case 119:
        case 118:
            return true;
        }
        return false;
    }

    /**
     * Maps JSON keys from save() to editable field indices, case-insensitively. Unknown,
     * read-only, null or empty names return 0.
     */
    public static int jsonName2index(String jsonName) {
        if (jsonName == null || jsonName.isEmpty()) {
            return 0;
        }

        if (jsonName.equalsIgnoreCase("waterDosageMode")) {
            return 105;
        } else if (jsonName.equalsIgnoreCase("waterPlanned")) {
            return 106;
        } else if (jsonName.equalsIgnoreCase("waterLeft")) {
            return 108;
        } else if (jsonName.equalsIgnoreCase("waterBeforeLocal")) {
            return 109;
        } else if (jsonName.equalsIgnoreCase("waterBeforeSpecial")) {
            return 110;
        } else if (jsonName.equalsIgnoreCase("waterBeforeCentral")) {
            return 111;
        } else if (jsonName.equalsIgnoreCase("waterAfter")) {
            return 112;
        } else if (jsonName.equalsIgnoreCase("localFertMode")) {
            return 113;
        } else if (jsonName.equalsIgnoreCase("localFertPlanned")) {
            return 114;
        } else if (jsonName.equalsIgnoreCase("localFertLeft")) {
            return 115;
        } else if (jsonName.equalsIgnoreCase("centralFertMode")) {
            return 117;
        } else if (jsonName.equalsIgnoreCase("centralFertPlanned")) {
            return 118;
        } else if (jsonName.equalsIgnoreCase("centralFertLeft")) {
            return 119;
        } else if (jsonName.equalsIgnoreCase("ecLocalPlanned")) {
            return 121;
        } else if (jsonName.equalsIgnoreCase("phLocalPlanned")) {
            return 124;
        } else if (jsonName.equalsIgnoreCase("ecCentralPlanned")) {
            return 127;
        } else if (jsonName.equalsIgnoreCase("phCentralPlanned")) {
            return 130;
        } else if (jsonName.equalsIgnoreCase("waterBeforeMode")) { 
            return 136;
        } else if (jsonName.equalsIgnoreCase("waterBeforeAdditional")) { 
            return 137;
        } 

        return 0;
    }
}
