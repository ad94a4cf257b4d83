/*
 * Represents a remote terminal unit attached to an interface card. Its position comes from field
 * 101 and becomes the sid "RTU" plus that number, and getState maps field 103 to an RtuState.
 * Connected objects are found by scanning the device image for IO objects whose interface and RTU
 * numbers match the card's index and this position. Associated lines are gathered through those
 * objects. Removing the RTU first detaches it from its card, and an update to field 103 raises a
 * communication state event.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.RtuState;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RTU extends DeviceObject implements Serializable {

    private Interface card;

    public RTU(ID id) {
        super(id);
    }

    @Override
    public void setFields(Collection<ImageField> objectFields) {
        super.setFields(objectFields);
        id.setSid(String.format("RTU%d", getPosition()));
    }

    @Override
    public int getPosition() {
        ImageField field = fields.getField(101);
        return field != null ? field.getIntValue() : 0;
    }

    @Override
    public DeviceObject getLocation() {
        return getCard();
    }

    @Override
    public String getName() {
        return id.getSid();
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        Set<ID> set = Sets.newHashSet();
        // Resolves each connected ID against the device image and skips any ID that no longer maps
        // to an object; the set merges lines shared by several IOs.
        DeviceImage image = device.getImage();
        for (ID oid : getConnectedObjects()) {
            DeviceObject object = image.getObject(oid);
            if (object != null) {
                set.addAll(object.getAssociatedLines());
            }
        }
        return set;
    }

    @Override
    public JsonBag save(PassFilter filter) {
        if (filter != null && !filter.auth(this)) {
            return new JsonBag();
        }

        JsonBag bag = super.save(filter).
                append("type", getIntValue(102)).
                append("id", getPosition());

        return bag;
    }

    @Override
    public String getPath(Object... context) {
        // The path needs both the card's path and this RTU's index within that card, giving the
        // card path followed by e.g. ".rtus[2]"; with no card, it is null.
        return card != null ? String.format("%s.rtus[%d]", card.getPath(), card.getIndexOf(this)) : null;
    }

    @Override
    public void remove() {
        if (card != null) {
            // Unlinks from the card before the base removal, so the card no longer lists this RTU.
            card.unsetRTU(this);
        }

        super.remove();
    }

    @Override
    public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
        switch (update.getFieldIndex()) {
            // Field 103 holds the state that getState reads, so a change there is announced as a
            // COMM device state event; updates to other fields raise nothing.
            case 103:
                Events.pulse(new DeviceStateEvent(id, StateType.COMM));
                break;
            default:
                break;
        }
    }

    public int getCardIndex() {
        ImageField field = fields.getField(100);
        return field != null ? field.getIntValue() : 0;
    }

    public RtuState getState() {
        ImageField field = fields.getField(103);
        if (field == null) {
            return RtuState.UNUSED;
        }

        return RtuState.fromIDD(field.getIntValue());
    }

    public Interface getCard() {
        return card;
    }

    public void setCard(Interface card) {
        this.card = card;
    }

    public List<ID> getConnectedObjects() {
        List<ID> ios = Lists.newArrayList();
        // Without a device or a card there is nothing to match against, so an empty list is
        // returned.
        if (device == null || card == null) {
            return ios;
        }

        int cid = card.getId().getIddIndex();
        int pos = getPosition();

        for (IO io : device.getImage().getIterable(IO.class)) {
            // An IO matches only when its interface number equals the card's IDD index and its RTU
            // number equals this position; e.g. card index 1 and position 2 picks the IOs wired to
            // interface 1, RTU 2.
            if (((io.getInterfaceNumber() == cid) && (io.getRtuNumber() == pos))) {
                ios.add(io.getId());
            }
        }

        return ios;
    }

}
