/*
 * Models one output of an Oasis device, with its state in image field 6, RTU identifiers in fields
 * 1 and 2, an optional RTU and an owner set by the filter site, main valve or fertilizer.
 * makeToggleCommand builds the open or close command for the device, toggle writes the expected
 * transitional state into field 6, and untoggle puts back the state that toggle recorded.
 */
package com.evreto.controllers.oasis.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.oasis.idd.OIDD;
import com.evreto.controllers.oasis.types.OutputState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

public class Output extends DeviceObject
{
    private DeviceObject owner;
    private Rtu rtu;
    /**
     * The state seen by the last toggle call; null until toggle runs, and not cleared by untoggle.
     */
    private OutputState toggledState;

    public Output(ID id)
    {
        super(id);
    }

    @Override
    public String getDisplayString()
    {
        return "Output " + getPosition();
    }

    /**
     * The zero-based IDD index, used in the path and in the positions other objects save, while
     * getOutputNumber is one-based.
     */
    @Override
    public int getPosition()
    {
        return id.getIddIndex();
    }

    @Override
    public DeviceObject getLocation()
    {
        return owner;
    }

    @Override
    public void setLocation(DeviceObject location)
    {
        this.owner = location;
    }

    public int getOutputNumber() {
        return id.getIddIndex() + 1;
    }

    public int getRFID()
    {
        ImageField field = fields.getField(1);
        return field != null ? field.getIntValue() : 0;
    }

    public int getRtuOutput()
    {
        ImageField field = fields.getField(2);
        return field != null ? field.getIntValue() : 0;
    }

    public boolean hasRtu()
    {
        return rtu != null;
    }

    public SimpleState getRtuCommState()
    {
        return rtu != null ? rtu.getCommState() : SimpleState.NOT_CONNECTED;
    }

    public SimpleState getRtuBattState()
    {
        return rtu != null ? rtu.getBattState() : SimpleState.NOT_CONNECTED;
    }

    public OutputState getState() {
        ImageField field = fields.getField(6);
        return field != null ? OutputState.fromIDD(field.getIntValue()) : OutputState.CLOSED;
    }

    /**
     * Returns null when the current state can neither open nor close; otherwise it picks the open
     * command whenever canOpen holds, else the close command, with the zero-based index as the
     * only parameter.
     */
    public DeviceCommand makeToggleCommand()
    {
        OutputState state = getState();
        if(!state.canOpen() && !state.canClose())
            return null;
        DeviceCommand command = new DeviceCommand(device.getId(), state.canOpen() ? OIDD.CMD_OPEN_OUTPUT : OIDD.CMD_CLOSE_OUTPUT);
        command.appendParam(id.getIddIndex());
        return command;
    }

    /**
     * Records the current state, then writes OPENING if it can open, else CLOSING if it can close;
     * if neither, the field is left unchanged but the state is still recorded.
     */
    public void toggle()
    {
        toggledState = getState();
        if(toggledState.canOpen())
            setFieldValue(6, OutputState.OPENING.toIDD());
        else if(toggledState.canClose())
            setFieldValue(6, OutputState.CLOSING.toIDD());
    }

    /**
     * Restores the state recorded by toggle and returns what field 6 now holds; before any toggle
     * it only returns the current state.
     */
    public OutputState untoggle()
    {
        if(toggledState != null)
            setFieldValue(6, toggledState.toIDD());
        return getState();
    }

    public Rtu getRtu() {
        return rtu;
    }

    public void setRtu(Rtu rtu) {
        this.rtu = rtu;
        if(rtu != null)
        this.rtu.addOutput(this);
    }

    @Override
    public String getPath(Object... context)
    {
        return String.format("outputs[%d]", getPosition());
    }

    @Override
    public JsonBag save(PassFilter filter)
    {
        return new JsonBag()
                .append("number", getOutputNumber())
                .append("state", getState().toIDD())
                .append("rtu", getRFID())
                .append("rtuOutput", getRtuOutput())
                ;
    }
}
