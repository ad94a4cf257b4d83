/*
 * Represents a plugin slot of a device, whose identity and state come from its image fields. After
 * the fields are loaded, the sid is set to "PLUGIN" plus the position read from field 103, and
 * getName returns that sid. getState maps field 100 to a PluginState.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.PluginState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class Plugin extends DeviceObject implements Serializable {

    public Plugin(ID id) {
        super(id);
    }

    @Override
    public void setFields(Collection<ImageField> objectFields) {
        super.setFields(objectFields);
        // Runs after the base class has loaded the fields, so getPosition already sees the new
        // field 103; a missing field yields PLUGIN0.
        id.setSid(String.format("PLUGIN%d", getPosition()));
    }

    @Override
    public int getPosition() {
        ImageField field = fields.getField(103);
        return field != null ? field.getIntValue() : 0;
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
    public JsonBag save(PassFilter filter) {
        // A filter that rejects this object yields an empty bag instead of the base fields.
        if (filter != null && !filter.auth(this)) {
            return new JsonBag();
        }

        JsonBag bag = super.save(filter).
                append("type", getIntValue(104)).
                append("id", getPosition());

        return bag;
    }

    public PluginState getState() {
        ImageField field = fields.getField(100);
        // With no state field, the plugin is treated as unused.
        if (field == null) {
            return PluginState.UNUSED;
        }

        return PluginState.fromIDD(field.getIntValue());
    }

}
