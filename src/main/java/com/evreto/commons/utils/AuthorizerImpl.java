/*
 * Decides which users may see or change irrigation controller data, and narrows events, device
 * images and object lists down to what each user may see. Nearly every usage check ends in the
 * DeviceObject overload. Events, IDs and ID collections are turned into objects through the
 * injected DeviceRepository, and artefacts through the optional ArtefactStore, before being
 * checked there. Restrictions apply only to objects of DREAM-type devices, and only when the user
 * has restrictions for that device ID's idd index; each kind of object has its own range string,
 * tested with Utils.isInRange. For users with line restrictions, device state summaries are
 * recomputed from only the alarms, programs or filter sites those users may see.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.server.core.ArtefactStore;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.User;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class AuthorizerImpl implements Authorizer {

    @Autowired
    private DeviceRepository repository;

    /**
     * Optional bean: when it is absent the field stays null, and every artefact check is refused.
     */
    @Autowired(required = false)
    private ArtefactStore artefactStore;

    /**
     * Editing needs a role that can edit. If the field at index is a settings field, the role must
     * also be able to configure. A null object or user is refused.
     */
    @Override
    public boolean authorizeUpdate(DeviceObject object, int index, User user) {
        if (object == null || user == null) {
            return false;
        }
        if (!user.getRole().canEdit()) {
            return false;
        }
        return (object.isSettings(index)) ? user.getRole().canConfigure() : true;
    }

    /**
     * Events of non-DREAM devices pass for any non-null user. For DREAM events, the context and
     * subcontext IDs built from the event must each resolve to an object the user may use. A null
     * ID is skipped, so an event with neither ID passes.
     */
    @Override
    public boolean authorizeUsage(SystemEvent event, User user) {
        if (event == null || user == null) {
            return false;
        }
        if (event.getDeviceType() != DeviceType.DREAM) {
            return true;
        }

        ID oid = event.makeContextID();

        if (oid != null && !authorizeUsage(oid, user)) {
            return false;
        }

        oid = event.makeSubcontextID();
        if (oid != null && !authorizeUsage(oid, user)) {
            return false;
        }

        return true;
    }

    @Override
    public void authorizeUsage(SystemEvent event, Collection<User> users) {
        // Refused users are gathered first and removed after the loop, because removing from users
        // while iterating it would break the iteration. The caller's collection is changed in
        // place.
        List<User> remove = Lists.newArrayList();

        for (User u : users) {
            if (!authorizeUsage(event, u)) {
                remove.add(u);
            }
        }

        if (!remove.isEmpty()) {
            users.removeAll(remove);
        }
    }

    /**
     * The image is fetched with the false flag, and a missing image refuses the event. An alarm
     * event whose object is not in the image passes, since there is no object to test. Any other
     * missing object is refused by the DeviceObject check.
     */
    @Override
    public boolean authorizeUsage(StateUpdateEvent event, User user) {
        if (user == null) {
            return false;
        }
        DeviceImage image = repository.getImage(event.getDeviceID(), false);
        if (image == null) {
            return false;
        }
        DeviceObject object = image.getObject(event.getObjectID());
        if (object == null && event.isAlarm()) {
            return true;
        }
        return authorizeUsage(object, user);
    }

    /**
     * Prunes the image in place. When the user has restrictions for the device's serial number,
     * each object the user may not use is removed. Removal happens after the loop, so the object
     * collection is not changed while it is being iterated.
     */
    @Override
    public void authorizeImage(DeviceImage image, User user) {
        if (!user.hasRestrictions(image.getDevice().getSerialNumber())) {
            return;
        }

        List<DeviceObject> removed = Lists.newArrayList();

        for (DeviceObject o : image.getObjects()) {
            if (!authorizeUsage(o, user)) {
                removed.add(o);
            }
        }

        for (DeviceObject o : removed) {
            o.remove();
        }
    }

    /**
     * The order of the tests matters. Non-DREAM objects, the Dream root object and users without
     * restrictions for this device all pass before any permission string is read. Alarm outputs
     * are then always refused. Central fert and filter sites, water sources, pumps, and free or
     * source water meters are each decided by their own permission. Every other object, including
     * non-central sites and other meter types, falls through to the line test.
     */
    @Override
    public boolean authorizeUsage(DeviceObject o, User user) {
        if (o == null || user == null) {
            return false;
        }

        // restriction do not apply to any device other than Dream
        if (!o.getId().isPartOf(DeviceType.DREAM)) {
            return true;
        }

        if (o instanceof Dream) {
            return true;
        }

        if (!user.hasRestrictions(o.getDeviceID().getIddIndex())) {
            return true;
        }

        // Each permission is a range expression keyed by the device ID's idd index. All five are
        // read here, but only the one matching the object's kind is used.
        String linesPermission = user.getLines(o.getDeviceID().getIddIndex());
        String centralFertSitesPermission = user.getCentralFertSites(o.getDeviceID().getIddIndex());
        String centralFilterSitesPermission = user.getCentralFilterSites(o.getDeviceID().getIddIndex());
        String waterSourcesPermission = user.getWaterSources(o.getDeviceID().getIddIndex());
        String freeWaterMetersPermission = user.getFreeWaterMeters(o.getDeviceID().getIddIndex());

        // restrict alarm output objects
        if (o instanceof AlarmOutput) {
            return false;
        }
        if (o instanceof FertSite) {
            FertSite fert = (FertSite) o;
            if (fert.isCentral()) {
                // Positions are zero-based while permission ranges count from one, so a site at
                // position 2 is allowed when 3 is in the range.
                return Utils.isInRange(fert.getPosition() + 1, centralFertSitesPermission);
            }
        }
        if (o instanceof FilterSite) {
            FilterSite filter = (FilterSite) o;
            if (filter.isCentral()) {
                return Utils.isInRange(filter.getPosition() + 1, centralFilterSitesPermission);
            }
        }

        if (o instanceof WaterSource) {
            WaterSource waterSource = (WaterSource) o;
            return isWaterSourceInRange(waterSource, waterSourcesPermission);
        }
        if (o instanceof WaterPump) {
            WaterPump pump = (WaterPump) o;
            // A pump is judged by the water source it belongs to; a pump with no source is refused
            // by isWaterSourceInRange.
            WaterSource waterSource = pump.getWaterSource();
            return isWaterSourceInRange(waterSource, waterSourcesPermission);
        }
        if (o instanceof WaterMeter) {
            WaterMeter waterMeter = (WaterMeter) o;
            if (waterMeter.getType().isFree()) {
                return Utils.isInRange(waterMeter.getPosition() + 1, freeWaterMetersPermission);
            } else if (waterMeter.getType().isSource()) {
                // A source meter's location is cast to WaterSource and judged like that source.
                WaterSource waterSource = (WaterSource) waterMeter.getLocation();
                return isWaterSourceInRange(waterSource, waterSourcesPermission);
            }

        }

        // Every associated line's idd index must be in the line permission; an object with no
        // associated lines passes.
        Collection<ID> lines = o.getAssociatedLines();
        for (ID lid : lines) {
            if (!Utils.isInRange(lid.getIddIndex(), linesPermission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the source's own idd index, not its position, against the permission after it has
     * passed through Utils.convertExpression. A null source is refused.
     */
    private boolean isWaterSourceInRange(WaterSource waterSource, String waterSourcesPermission) {
        if (waterSource == null) {
            return false;
        }
        return Utils.isInRange(waterSource.getId().getIddIndex(), Utils.convertExpression(waterSourcesPermission));
    }

    /**
     * Special case - find the corresponding object and see that it's visible
     */
    @Override
    public boolean authorizeUsage(ID oid, User user) {
        if (oid == null || user == null) {
            return false;
        }

        // Resolves the object from the repository image fetched with the true flag, then applies
        // the DeviceObject rules. An ID with no object in the image is refused.
        DeviceImage image = repository.getImage(oid.getDeviceID(), true);
        return authorizeUsage(image.getObject(oid), user);
    }

    /**
     * Every ID must pass. An empty collection passes and a null one is refused.
     */
    @Override
    public boolean authorizeUsage(Collection<ID> oids, User user) {
        if (oids == null || user == null) {
            return false;
        }

        for (ID id : oids) {
            if (!authorizeUsage(id, user)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Refused when no artefact store is configured. Otherwise the stored artefact is opened,
     * ReplaceSerialHelper reads the object IDs it refers to, and all of them must be authorized. A
     * read failure refuses, and try-with-resources closes the stream on every path.
     */
    @Override
    public boolean authorizeUsage(Artefact artefact, User user) {
        if (artefactStore == null || artefact == null || user == null) {
            return false;
        }
        if (!user.hasLineRestrictions()) {
            // all lines will do
            return true;
        }

        try (InputStream in = artefactStore.find(artefact)) {
            Collection<ID> ids = ReplaceSerialHelper.getObjectIds(in, artefact);
            return authorizeUsage(ids, user);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a new list of the image's objects of the given type that pass the ID check. Each
     * check looks the object up again in the repository image by its ID.
     */
    @Override
    public <T extends DeviceObject> Collection<T> getAuthorized(DeviceImage image, User user, Class<T> type) {
        List<T> list = Lists.newArrayList();
        for (T o : image.getObjects(type)) {
            if (authorizeUsage(o.getId(), user)) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * Null users and users without line restrictions get the device-wide answer. Otherwise the
     * device has alarms for this user only if at least one Alarm object is authorized.
     */
    @Override
    public boolean hasAlarms(Device device, User user) {
        if (user == null || !user.hasLineRestrictions()) {
            return device.hasAlarms();
        }

        return !getAuthorized(device.getImage(), user, Alarm.class).isEmpty();
    }

    /**
     * Restricted users of Dream or Sapir devices get a state computed by Dream.getIrrigationState
     * from only the programs they may use, with the device cast to Dream for this. Everyone else
     * gets the device's own state.
     */
    @Override
    public SimpleState getIrrigationState(Device device, User user) {
        if (user == null || !user.hasLineRestrictions()) {
            return device.getIrrigationState();
        }

        if (!device.getType().isDreamOrSapir()) {
            return device.getIrrigationState();
        }

        Collection<Program> programs = getAuthorized(device.getImage(), user, Program.class);

        return ((Dream) device).getIrrigationState(programs);
    }

    /**
     * Same pattern as getIrrigationState, but computed from the authorized filter sites.
     */
    @Override
    public SimpleState getFlushingState(Device device, User user) {
        if (user == null || !user.hasLineRestrictions()) {
            return device.getFlushingState();
        }

        if (!device.getType().isDreamOrSapir()) {
            return device.getFlushingState();
        }

        Collection<FilterSite> sites = getAuthorized(device.getImage(), user, FilterSite.class);

        return ((Dream) device).getFlushingState(sites);
    }

    /**
     * Lets the repository be set without field injection.
     */
    public void setRepository(DeviceRepository repository) {
        this.repository = repository;
    }
}
