/*
 * Groups the device objects that belong to one pipe and derives a single pipe state from them. The
 * objects sit in a map keyed by their ID, which setObjects, addObject and removeObject fill, and
 * which is read back through live views of that map. getState walks the objects and classifies
 * each by its ID type to choose between burst, leak, fertigating, irrigating and idle;
 * getGenericState reports the same value. Associated lines are the union of the lines of all held
 * objects.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PipeState;
import com.evreto.controllers.dream.types.FertSiteState;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Pipe extends DeviceObject {

    /**
     * Keyed by object ID, so adding a second object with an equal ID replaces the first rather
     * than holding both.
     */
    private Map<ID, DeviceObject> objects;

    public Pipe(ID deviceID, int pipeNumber) {
        // The pipe's ID is built from the device ID, a fixed type number and the pipe number, and
        // its sid becomes "PIPE" followed by that number, e.g. PIPE3 for pipe 3.
        super(new ID(deviceID, 1004, pipeNumber));
        getId().setSid("PIPE" + pipeNumber);
        objects = Maps.newHashMap();
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        // A set is used so that a line reached through several objects is listed once.
        Set<ID> ids = Sets.newHashSet();
        for (DeviceObject o : objects.values()) {
            ids.addAll(o.getAssociatedLines());
        }
        return ids;
    }

    @Override
    public String getDisplayString() {
        return "Pipe";
    }

    public void setObjects(Collection<DeviceObject> objects) {
        // Replaces the whole content; if the given collection holds two objects with the same ID,
        // the later one wins.
        this.objects.clear();
        for (DeviceObject object : objects) {
            this.objects.put(object.getId(), object);
        }
    }

    public void addObject(DeviceObject object) {
        // A null object is ignored rather than stored.
        if (object != null) {
            objects.put(object.getId(), object);
        }
    }

    public void removeObject(DeviceObject object) {
        if (object != null) {
            objects.remove(object.getId());
        }
    }

    public void clear() {
        objects.clear();
    }

    public Collection<ID> getObjectIds() {
        // Returns the map's own key view, so it reflects later changes to the pipe.
        return objects.keySet();
    }

    public Collection<DeviceObject> getObjects() {
        return objects.values();
    }

    public PipeState getState() {
        // Alarm cases return at once during the scan, so the first burst or leak met wins. A hash
        // map gives no fixed order, so when both a burst and a leak exist, which one is reported
        // is not fixed. Otherwise fertigation outranks irrigation: one open fertilizer plus one
        // open valve gives FERTIGATING.
        boolean irrigating = false;
        boolean fertigating = false;
        for (DeviceObject o : objects.values()) {
            switch (o.getId().getType()) {
                case WATERMETER:
                    WaterMeter wm = (WaterMeter) o;
                    if (wm.isBurst()) {
                        return PipeState.WATER_BURST;
                    }
                    if (wm.isOpened()) {
                        irrigating = true;
                    }
                    break;
                case FERTMETER:
                    // A fert meter with no fertilizer attached adds nothing to the state.
                    Fertilizer fert = ((FertMeter) o).getFertilizer();
                    if (fert != null && fert.isLeaking()) {
                        return PipeState.FERT_LEAK;
                    }
                    if (fert != null && (fert.isOpened() || fert.isOpenedManually())) {
                        fertigating = true;
                    }
                    break;
                case FERT:
                    fert = (Fertilizer) o;
                    if (fert.isLeaking()) {
                        return PipeState.FERT_LEAK;
                    }
                    if (fert.isOpened() || fert.isOpenedManually()) {
                        fertigating = true;
                    }
                    break;
                case FILTER:
                    if (((Filter) o).isOpened() || ((Filter) o).isOpenedManually()) {
                        irrigating = true;
                    }
                    break;
                case VALVE:
                    Valve vale = (Valve) o;
                    if (vale.isOpened() || vale.isOpenedManually()) {
                        irrigating = true;
                    }
                    break;
                case MAINVALVE:
                    MainValve mainValve = (MainValve) o;
                    if (mainValve.isOpened() || mainValve.isOpenedManually()) {
                        irrigating = true;
                    }
                    break;
                case PUMP:
                    WaterPump pump = (WaterPump) o;
                    if (pump.isOpened() || pump.isOpenedManually()) {
                        irrigating = true;
                    }
                    break;
                case FERTSITE:
                    // A fert site counts as irrigating in WATER_BEFORE and as fertigating in
                    // FERTIGATION. Each of its fertilizers is also checked for a leak and for an
                    // open valve.
                    FertSiteState state = ((FertSite) o).getState();
                    if (FertSiteState.WATER_BEFORE.equals(state)) {
                        irrigating = true;
                    }
                    if (FertSiteState.FERTIGATION.equals(state)) {
                        fertigating = true;
                    }
                    for (Fertilizer localFert : ((FertSite) o).getFertilizers()) {
                        if (localFert.isLeaking()) {
                            return PipeState.FERT_LEAK;
                        }
                        if (localFert.isOpened() || localFert.isOpenedManually()) {
                            fertigating = true;
                        }
                    }
                    break;
                case FILTERSITE:
                    FilterSiteState filterSiteState = ((FilterSite) o).getState();
                    // Flushing counts as irrigation here, the same as normal irrigating.
                    if (FilterSiteState.FLUSHING.equals(filterSiteState) ||
                            FilterSiteState.IRRIGATING.equals(filterSiteState)) {
                        irrigating = true;
                    }
                    break;
                // Object types not listed above do not affect the pipe state.
                default:
                    break;
            }
        }

        if (fertigating) {
            return PipeState.FERTIGATING;
        }
        if (irrigating) {
            return PipeState.IRRIGATING;
        }

        return PipeState.IDLE;
    }

}
