package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * The Valve Group class represents a group of valves.
 */
public class ValveGroup extends DeviceObject implements Serializable {
    /**
     * Line id used only while the group has no valves; once valves are added getLine follows the
     * first valve instead.
     */
    private ID line;
    private List<Valve> valves = Lists.newArrayList();

    public ValveGroup(ID groupID) {
        super(groupID);
    }

    @Override
    public boolean isSettings(int field) {
        return false;
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);
        // Unlike valves, the group short id uses the IDD index directly, with no one-based shift.
        id.setSid("G" + id.getIddIndex());
    }

    public String getName() {
        ImageField f = getNameField();
        if (f == null) return null;
        return f.getValue().toString();
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(101);
    }

    @Override
    public void setName(String name) {
        ImageField f = getNameField();
        if (f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    /**
     * @return  List of line Id(s) connected to valves within the group
     */
    public Collection<ID> getAssociatedLines() {
        Set<ID> lines = Sets.newHashSet();
        for (Valve v : valves) {
            lines.addAll(v.getAssociatedLines());
        }
        return lines;
    }

    public boolean isValid() {
        // Valid only if every member valve can still be found in the device image by id; an empty
        // group is valid.
        DeviceImage image = device.getImage();
        for (Valve v : valves) {
            DeviceObject e = image.getObject(v.getId());
            if (e == null) return false;
        }
        return true;
    }

    public boolean isUsed() {
        return valves.size() > 0;
    }

    private static final String JV_VALVES = "valves";

    public JsonBag save(PassFilter pass) {
        // An empty group saves as an empty bag, as does one the pass filter rejects.
        if (!isUsed()) return new JsonBag();
        if (pass != null && !pass.auth(this)) return new JsonBag();
        JsonBag b = new JsonBag(pass)
                .append("name", getName())
                .append("uid", id.getUid());
        for (Valve v : valves) {
            b.push(JV_VALVES, v.getPath());
        }
        return b;
    }

    public String getPath(Object... args) {
        return String.format("groups[%d]", getPosition());
    }

    @Override
    public Object getUserValueAt(int field, int position, String prefix) {
        if (field == 100) {
            List<String> paths = Lists.newArrayList();
            for (Valve v : valves) {
                paths.add(v.getPath());
            }
            return paths;
        }
        return super.getUserValueAt(field, position, prefix);
    }

    /**
     * Get valves list field value.
     */
    public String getValvesFieldValue() {
        final ImageField f = fields.getField(100);

        return f == null ? "" : f.getValue().toString();
    }

    /**
     * @return  Id of Line in which the first valve is connected
     */
    public ID getLine() {
        if (valves.isEmpty()) return line;
        // Assumes the first valve has a line; a valve without one would make this throw.
        return valves.get(0).getLine().getId();
    }

    public void setLine(ID line) {
        this.line = line;
    }

    /**
     * Add a valve to the group.
     */
    public void addValve(Valve valve) {
        valves.add(valve);
    }

    /**
     * @return  Group's valves
     */
    public List<Valve> getValves() {
        return valves;
    }

    /**
     * @return  First valve in group
     */
    public Valve getFirstValve() {
        return valves.isEmpty() ? null : valves.get(0);
    }

    /**
     * Is group contains given valve.
     */
    public boolean contains(Valve valve) {
        if (valve == null) return false;
        return valves.contains(valve);
    }

    /**
     * @return  List of valves ids within group
     */
    public List<ID> getValveIDs() {
        List<ID> ids = Lists.newArrayList();
        for (Valve v : valves)
            ids.add(v.getId());
        return ids;
    }

    /**
     * Clear group - delete all valves in group.
     */
    public void clear() {
        // Clears the name, the member list and field 100 together so the object and the stored
        // image agree.
        setName("");
        valves.clear();
        ImageField f = fields.getField(100);
        if (f != null) {
            f.reset();
            FieldNotifier.notify(f);
        }
    }

    /**
     * Set group's valves.
     */
    public void setValves(List<Valve> valves) {
        // The caller's list is kept, not copied, so later changes to it change the group without
        // updating field 100.
        this.valves = valves;
        ImageField f = fields.getField(100);
        if (f == null) return;
        f.reset();
        List<ID> ids = getValveIDs();
        // Field 100 stores the member ids as one comma-delimited string built from each ID's text
        // form.
        f.setValue(StringUtils.collectionToCommaDelimitedString(ids));
        FieldNotifier.notify(f);
    }

    /**
     * Gets group's nominal flow, sum of all valves' nominal flow within group.
     */
    public float getNominalFlow() {
        float f = 0;
        for (Valve v : valves) {
            f += v.getNominalFlow();
        }
        return f;
    }

    /**
     * Returns true if at least one valve in group reports a fert limit.
     */
    public boolean isFertLimit(int injector, boolean centralSite) {
        for (Valve v : valves) {
            if (v.isFertLimit(injector, centralSite)) return true;
        }
        return false;
    }

    /**
     * Are all valves free.
     * @return {@code true} if all valves are free, {@code false} if at least one valve is not free.
     */
    public boolean areAllValvesFree() {
        for (final Valve valve : valves) {
            if (!valve.getSpecialty().isFree()) {
                return false;
            }
        }

        return true;
    }
}
