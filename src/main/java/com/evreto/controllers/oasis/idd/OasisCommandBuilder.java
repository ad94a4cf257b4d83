/*
 * Turns either a device ID and command code, or a device object plus a JSON bag, into a
 * DeviceCommand whose parameters follow the OIDD command codes.
 */
package com.evreto.controllers.oasis.idd;

import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.CommandBuilder;
import com.evreto.server.core.DeviceObject;

public class OasisCommandBuilder implements CommandBuilder {
    @Override
    public DeviceCommand build(final ID did, final int cmd, final Object... params) {
        DeviceCommand command = new DeviceCommand(did, cmd);
        // A null array returns before the reset check, so such a command keeps its default
        // acknowledge setting.
        if (params == null) {
            return command;
        }

        for (Object param : params) {
            command.appendParam(param);
        }

        if (cmd == OIDD.CMD_RESET) {
            command.setAcknowledge(false);
        }

        return command;
    }

    @Override
    public DeviceCommand build(final DeviceObject object, final JsonBag params) {
        if (object == null || params == null) {
            throw new IllegalArgumentException("invalid object");
        }

        ID oid = object.getId();
        // A bag without a command key yields code 0, which matches no case and so gets no
        // parameters.
        DeviceCommand command = new DeviceCommand(oid.getDeviceID(), params.getInt("command", 0));

        // Start-program appends the object's IDD index, then the mode (0 if absent); the other
        // listed codes append only the index.
        switch (command.getId()) {
            case OIDD.CMD_START_PROGRAM:
                command.appendParam(oid.getIddIndex());
                command.appendParam(params.getInt("mode", 0));
                break;
            case OIDD.CMD_STOP_PROGRAM:
            case OIDD.CMD_OPEN_OUTPUT:
            case OIDD.CMD_CLOSE_OUTPUT:
            case OIDD.CMD_CLEARSTATION_ALARMS:
                command.appendParam(oid.getIddIndex());
                break;

        }

        return command;
    }
}
