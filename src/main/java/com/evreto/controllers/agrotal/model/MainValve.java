/*
 * Represents the main valve. Its open/closed state is decoded from field 2, and that state decides
 * whether the toggle command opens or closes the output number stored in field 1. The open and
 * close modes are decoded from their own fields.
 */
package com.evreto.controllers.agrotal.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.agrotal.idd.AIDD;
import com.evreto.controllers.agrotal.types.AgrotalMvMode;
import com.evreto.controllers.agrotal.types.OutputState;
import com.evreto.server.core.DeviceObject;

public class MainValve extends DeviceObject {

    public MainValve(ID id) {
        super(id);
    }

    @Override
    public String getDisplayString() {
        return "Main valve";
    }

    public OutputState getState() {
        ImageField f = fields.getField(2);
        // A missing field 2 reads as CLOSED, so toggling then sends the command chosen for a
        // closed valve.
        return f != null ? OutputState.fromIDD(f.getIntValue()) : OutputState.CLOSED;
    }

    // TAGS: Commands
    public DeviceCommand makeToggleCommand() {
        OutputState s = getState();
        ImageField f = fields.getField(1);
        // 15 opens the output, 16 closes it
        DeviceCommand cmd = new DeviceCommand(device.getId(), s.canOpen() ? AIDD.CMD_OPEN_OUTPUT : AIDD.CMD_CLOSE_OUTPUT);
        // The output number comes straight from field 1, which must be present.
        cmd.appendParam(f.getIntValue());
        return cmd;
    }

    public AgrotalMvMode getOpenMode() {
        // The open mode comes from field 3 and the close mode from field 6, both decoded through
        // AgrotalMvMode.
        return AgrotalMvMode.fromIDD(getIntValue(3));
    }

    public AgrotalMvMode getCloseMode() {
        return AgrotalMvMode.fromIDD(getIntValue(6));
    }
}
