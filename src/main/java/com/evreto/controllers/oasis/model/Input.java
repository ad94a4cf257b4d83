/*
 * Models a numbered input of an Oasis device, tied to an optional RTU and an input type. Its state
 * comes from the device, looked up by type, rather than from its own fields, while fields 1 and 2
 * give its RTU identifiers. setRtu also registers the input with that RTU.
 */
package com.evreto.controllers.oasis.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.oasis.types.InputType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

public class Input extends DeviceObject
{
    private InputType type;
    private Rtu rtu;

    public Input(ID id)
    {
        super(id);
    }
    
    @Override
    public String getDisplayString()
    {
        return "Input " + getPosition();
    }

    /**
     * One-based, unlike Output.getPosition, which returns the raw IDD index.
     */
    @Override
    public int getPosition()
    {
        return id.getIddIndex() + 1;
    }

    @Override
    public DeviceObject getLocation()
    {
        return null;
    }

    /**
     * Ignored, so getLocation returns null for inputs whatever location callers pass.
     */
    @Override
    public void setLocation(DeviceObject location)
    {
    }

    public int getInputNumber() {
        return id.getIddIndex() + 1;
    }

    public int getRFID()
    {
        ImageField field = fields.getField(1);
        return field != null ? field.getIntValue() : 0;
    }

    public int getRtuInput()
    {
        ImageField field = fields.getField(2);
        return field != null ? field.getIntValue() : 0;
    }

    public boolean hasRtu()
    {
        return rtu != null;
    }

    /**
     * Without a device the input reads NOT_CONNECTED; otherwise the Oasis device reports the state
     * for this input's type.
     */
    public SimpleState getState() {
        return device != null ? ((Oasis)device).getInputState(type) : SimpleState.NOT_CONNECTED;
    }

    public SimpleState getRtuCommState()
    {
        return rtu != null ? rtu.getCommState() : SimpleState.NOT_CONNECTED;
    }

    public SimpleState getRtuBattState()
    {
        return rtu != null ? rtu.getBattState() : SimpleState.NOT_CONNECTED;
    }
    
    /*
     * 
     * Accessors
     * 
     */

    public Rtu getRtu() {
        return rtu;
    }

    public void setRtu(Rtu rtu) {
        this.rtu = rtu;
        if(rtu != null)
        this.rtu.addInput(this);
    }
    
    public InputType getType() {
        return type;
    }

    public void setType(InputType type) {
        this.type = type;
    }

    @Override
    public String getPath(Object... context)
    {
        return String.format("inputs[%d]", id.getIddIndex());
    }

    @Override
    public JsonBag save(PassFilter filter)
    {
        // setType must be called before save, because a null type makes getType().toIDD() throw a
        // NullPointerException.
        JsonBag bag = new JsonBag()
                .append("number", getInputNumber())
                .append("type", getType().toIDD())
                .append("state", getState().toInput())
                .append("rtu", getRFID())
                .append("rtuInput", getRtuInput())
                ;
        return bag;
    }
	
}
