/*
 * Models a fertilizer site that groups fertilizer valves, an optional booster, an EC/pH unit and
 * fertilizer sets, acting either as a central site identified by its own position or as a local
 * site identified by its first attached line. setFields sizes the fertilizer slots from the valve
 * count in field 100 and opens nine empty set slots, which setFertilizer and putSet then fill
 * while back-linking each child to the site. Per-fertilizer booster and meter flags are kept as
 * bitmasks in fields 106 and 107, set one bit at a time or rebuilt together by remap. getLocation,
 * save and getPath read lines.get(0) for a local site, so a local site needs at least one line
 * before they are called.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.FertSiteNoFert;
import com.evreto.controllers.dream.types.FertSiteState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

public class FertSite extends DeviceObject {

    /**
     * Starts as central; every setLine call overwrites it with that call's flag, so the last line
     * attached decides.
     */
    private boolean central = true;
    private int position;
    private Booster booster;
    private EcphUnit ecphUnit;
    private List<Line> lines = Lists.newArrayList();
    private List<Fertilizer> fertilizers = Lists.newArrayList();
    private List<FertilizerSet> sets = Lists.newArrayList();

    public FertSite(ID id) {
        super(id);
    }

    @Override
    public boolean isSite() {
        return true;
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);
        id.setSid("FERTSITE" + id.getIddIndex());
        fertilizers = Lists.newArrayList();
        // One null slot per valve count at the time the fields arrive, e.g. a count of 6 gives six
        // empty slots; this has to follow super.setFields so field 100 can be read.
        fertilizers.addAll(Arrays.asList(new Fertilizer[getNofValves()]));
        sets = Lists.newArrayList();
        // Always nine set slots, addressable as positions 0 to 8 by getSet and putSet.
        sets.addAll(Arrays.asList(new FertilizerSet[9]));
    }

    @Override
    public String getName() {
        ImageField f = getNameField();
        if(f == null) return null;
        return f.getValue().toString();
    }

    @Override
    public void setName(String name) {
        ImageField f = fields.getField(102);
        if(f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(102);
    }

    @Override
    public void generateName() {
        if(central) {
            setName(String.format("Central fert site %d", (getPosition() + 1)));
        } else {
            setName(String.format("Local fert site %d", (lines.isEmpty() ? "Line ?" : lines.get(0).getPosition() + 1)));
        }
    }

    @Override
    public int getPosition() {
        // A central site reports its stored position; a local site reports its first line's
        // position, or -1 with no lines.
        if(central) {
            return position;
        }
        return lines.isEmpty() ? -1 : lines.get(0).getPosition();
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public DeviceObject getLocation() {
        // For a local site this needs at least one line, since it reads lines.get(0) without a
        // check.
        return isCentral() ? null : lines.get(0);
    }

    @Override
    public void remove() {
        // Each line is cleared only where it points back at this site, so a line tied to another
        // site keeps that link; base removal runs afterwards.
        for(Line line : lines) {
            if (this.equals(line.getCentralFertSite())) {
                line.setCentralFertSite(null);
            }
            if (this.equals(line.getLocalFertSite())) {
                line.setLocalFertSite(null);
            }
        }
        super.remove();
    }

    @Override
    public JsonBag save(PassFilter filter) {
        // An unauthorized filter yields an empty bag, without even the base object's data.
        if(filter != null && !filter.auth(this))
            return new JsonBag();

        JsonBag bag = super.save(filter)
                .append("noFertOption", getNoFertOption().toIDD())
                .append("central", isCentral())
                .append("position", (isCentral() ? getPosition() + 1 : lines.get(0).getPosition() + 1))
                .append("booster", booster)
                .append("ecph", ecphUnit)
                .append("ferts", fertilizers);

        // Fertilizer sets are written only for dream device types.
        if(id.getDeviceType().isDream())
            bag.append("sets", sets);

        return bag;
    }

    @Override
    public String getPath(Object... parentProperties) {
        // Example: a central site at position 2 gives "fertSites[2]"; a local site nests under its
        // first line's path.
        return central
                ? String.format("fertSites[%d]", getPosition())
                : String.format("%s.fertSite", lines.get(0).getPath());
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        List<ID> ids = Lists.newArrayList();
        for(Line line : lines) {
            ids.add(line.getId());
        }
        return ids;
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    @Override
    public String getDisplayString() {
        if (central) {
            // One-based, e.g. position 0 shows as "Central 1".
            return String.format("Central %d", position + 1);
        }
        return lines.isEmpty() ? "Line ?" : lines.get(0).getDisplayString();
    }

    public int getNofValves() {
        ImageField f = fields.getField(100);
        if(f == null) return 0;
        return f.getIntValue();
    }

    public void setNofValves(int nofFerts) {
        ImageField f = fields.getField(100);
        if(f != null) {
            f.setValue(nofFerts);
        }
        // The list only grows, e.g. raising the count from 4 to 6 adds two null slots; lowering it
        // keeps the extra slots, though setFertilizer then refuses positions at or above the new
        // count.
        if(nofFerts > fertilizers.size()) {
            fertilizers.addAll(Arrays.asList(new Fertilizer[nofFerts - fertilizers.size()]));
        }
    }

    @Override
    public void resetState() {
        ImageField f = fields.getField(103);
        if(f != null) {
            f.setValue(FertSiteState.NOT_ACTIVE.toIDD());
        }
    }

    public FertSiteState getState() {
        ImageField f = fields.getField(103);
        if (f == null) return FertSiteState.NOT_ACTIVE;
        return FertSiteState.fromIDD(f.getIntValue());
    }

    public FertSiteNoFert getNoFertOption() {
        ImageField f = fields.getField(101);
        if (f == null) return FertSiteNoFert.INFORM_ONLY;
        return FertSiteNoFert.fromIDD(f.getIntValue());
    }

    public void setNoFertOption(FertSiteNoFert option) {
        ImageField f = fields.getField(101);
        if(f != null) {
            f.setValue(option.toIDD());
            FieldNotifier.notify(f);
        }
    }

    public boolean isCentral() {
        return central;
    }

    public List<DeviceObject> getOutputs() {
        List<DeviceObject> list = Lists.newArrayList();
        list.addAll(fertilizers);
        if(booster != null) {
            list.add(booster);
        }
        return list;
    }

    public List<Fertilizer> getFertilizers() {
        return fertilizers;
    }

    public Fertilizer getFertilizer(int position) {
        // Null both for an out-of-range position and for an empty slot.
        if (position >= 0 && position < fertilizers.size())
            return fertilizers.get(position);
        return null;
    }

    public List<ID> getFertilizerIDs() {
        List<ID> ret = new ArrayList<>();
        for (Fertilizer fert : fertilizers) {
            if (fert != null)
                ret.add(fert.getId());
        }
        return ret;
    }

    public void setFertilizer(Fertilizer fertilizer) {
        int position = fertilizer.getPosition();
        // A fertilizer outside the current valve count is ignored and not linked back to this
        // site.
        if(position >= 0 & position < getNofValves()) {
            fertilizers.set(position, fertilizer);
            fertilizer.setFertSite(this);
        }
    }

    public List<FertMeter> getFertMeters() {
        List<FertMeter> list = Lists.newArrayList();
        for (Fertilizer fert : fertilizers) {
            // Empty slots and fertilizers without a meter are skipped, so list indices do not
            // match fertilizer positions.
            FertMeter fm = (fert != null ? fert.getFertMeter() : null);
            if (fm != null) list.add(fm);
        }
        return list;
    }

    public List<ID> getFertMeterIds() {
        List<ID> list = Lists.newArrayList();
        for (Fertilizer fert : fertilizers) {
            FertMeter fm = (fert != null ? fert.getFertMeter() : null);
            if (fm != null) list.add(fm.getId());
        }
        return list;
    }

    public List<Agitator> getAgitators() {
        List<Agitator> list = Lists.newArrayList();
        for (Fertilizer fert : fertilizers) {
            Agitator agitator = (fert != null ? fert.getAgitator() : null);
            // Unlike the meter lists, a null is kept for each empty slot or fertilizer without an
            // agitator, so list indices line up with fertilizer positions.
            list.add(agitator);
        }
        return list;
    }

    public Booster getBooster() {
        return booster;
    }

    public boolean hasBooster() {
        return booster != null;
    }

    public void setBooster(Booster booster) {
        this.booster = booster;
        if(booster != null) {
            booster.setSite(this);
        }
        // Field 104 holds the booster's IDD index, or 0 when no booster is set.
        ImageField f = fields.getField(104);
        if(f != null) {
            f.setValue(booster != null ? booster.getId().getIddIndex() : 0);
        }
    }

    public void setBoosterAt(int position, boolean f) {
        ImageField bF = fields.getField(106);
        if(bF == null) return;
        BitSet bs = Utils.mask(bF.getIntValue());
        // A bit can only be set while a booster is attached, e.g. with no booster setBoosterAt(2,
        // true) clears bit 2.
        bs.set(position, f && booster != null);
        bF.setValue(Utils.unmask(bs));
    }

    public boolean getBoosterAt(int position) {
        ImageField bF = fields.getField(106);
        if(bF == null) return false;
        BitSet bs = Utils.mask(bF.getIntValue());
        // Reads the stored bit without checking whether a booster is currently attached.
        return bs.get(position);
    }

    public void setFmAt(int position, boolean f) {
        ImageField fmF = fields.getField(107);
        if(fmF == null) return;
        BitSet fmBs = Utils.mask(fmF.getIntValue());
        // The FM bitmask in field 107 follows the given meter flag only.
        fmBs.set(position, f);
        fmF.setValue(Utils.unmask(fmBs));
    }

    public boolean getFmAt(int position) {
        ImageField fmF = fields.getField(107);
        if(fmF == null) return false;
        BitSet bs = Utils.mask(fmF.getIntValue());
        return bs.get(position);
    }

    public List<FertilizerSet> getSets() {
        return sets;
    }

    public FertilizerSet getSet(int position) {
        if(position >= 0 && position < sets.size())
            return sets.get(position);
        return null;
    }

    public void putSet(FertilizerSet fset, int position) {
        if(position >= 0 && position < sets.size()) {
            sets.set(position, fset);
            // The set is linked back to this site only when stored; out-of-range positions are
            // ignored.
            fset.setLocation(this);
        }
    }

    public EcphUnit getEcphUnit() {
        return ecphUnit;
    }

    public void setEcphUnit(EcphUnit ecphUnit) {
        this.ecphUnit = ecphUnit;
        if(ecphUnit != null) {
            ecphUnit.setSite(this);
        }
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * A null line is ignored; an already attached line is not added twice, but its central flag
     * still replaces the site's.
     */
    public void setLine(Line line, boolean central) {
        if(line != null) {
            this.central = central;
            if(!lines.contains(line)) {
                lines.add(line);
            }
        }
    }

    public void remap() {
        // Both masks start empty, so remap drops every previous bit; e.g. meters on fertilizers 0
        // and 2 give a meter mask with only bits 0 and 2 set.
        BitSet fertMeters = Utils.mask(0L);
        BitSet boosters = Utils.mask(0L);
        for(int i = 0; i < fertilizers.size(); i++) {
            Fertilizer fert = fertilizers.get(i);
            if(fert != null) {
                fertMeters.set(i, (fert.getFertMeter() != null));
                // The booster bit follows each fertilizer's own hasBooster flag.
                boosters.set(i, (fert.hasBooster() && boosters != null));
            }
        }
        ImageField f = fields.getField(107);
        if(f != null)
            f.setValue(Utils.unmask(fertMeters));
        f = fields.getField(106);
        if(f != null)
            f.setValue(Utils.unmask(boosters));
    }

    @Override
    public Collection<ID> getChildren(ObjectType type) {
        // The same children are returned whatever type is requested; fertilizer sets and lines are
        // not included.
        Collection<ID> ids = Lists.newArrayList();
        ids.addAll(getFertilizerIDs());
        ids.addAll(getFertMeterIds());
        if(booster != null) {
            ids.add(booster.getId());
        }
        if (ecphUnit != null) {
            ids.add(ecphUnit.getId());
        }
        return ids;
    }
}
