/*
 * Builds DeviceCommand objects for DREAM devices in two ways: from a command id plus raw
 * parameters appended as given, or from a device object and a JSON bag whose "command" entry
 * decides which bag fields are read and in what order they are appended. The second path addresses
 * the command to the object's device id, while the object's own index or string form travels as a
 * parameter.
 */
package com.evreto.controllers.dream.idd;

import com.evreto.commons.types.AlarmClearType;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.server.core.CommandBuilder;
import com.evreto.server.core.DeviceObject;

public class DreamCommandBuilder implements CommandBuilder {

    @Override
    public DeviceCommand build(ID did, int cmd, Object... params) {
        DeviceCommand command = new DeviceCommand(did, cmd);
        // A null parameter array yields a command with no parameters; otherwise each value is
        // appended in array order.
        if (params == null) return command;

        for (Object param : params) {
            command.appendParam(param);
        }

        return command;
    }

    @Override
    public DeviceCommand build(DeviceObject object, JsonBag params) {
        if (object == null || params == null) {
            throw new IllegalArgumentException("invalid object");
        }

        ID did = object.getId();
        // A bag without "command" gives id 0, which reaches the default branch and throws unless 0
        // matches one of the cases.
        DeviceCommand command = new DeviceCommand(did.getDeviceID(), params.getInt("command", 0));

        // command ids are the Dream IDD command codes
        switch (command.getId()) {
            case IDD.CMD_PROGRAM_START:
                command.appendParam(did.getIddIndex());
                command.appendParam(params.getInt("from", 0));
                command.appendParam(params.getInt("mode", 0));
                break;
            case IDD.CMD_PROGRAM_STOP:
                command.appendParam(did.getIddIndex());
                break;
            case IDD.CMD_FREEZE:
            case IDD.CMD_RELEASE:
            case IDD.CMD_FLUSH_START:
            case IDD.CMD_FLUSH_STOP:
            case IDD.CMD_OUTPUT_CLOSE:
            case IDD.CMD_OBJECT_DELETE:
            case IDD.CMD_SKIP:
            case IDD.CMD_RELEASE_TERMINATE:
            case IDD.CMD_CANCEL_ERROR:
                command.appendParam(did.toString());
                break;
            case IDD.CMD_OUTPUT_OPEN:
                command.appendParam(did.toString());
                command.appendParam(params.getInt("time", 0));
                break;
            case IDD.CMD_SYSTEM_TIME:
                command.appendParam(params.getInt("time", 0));
                break;
            case IDD.CMD_RESET_ACCUMULATIONS:
                command.appendParam(params.getInt("type", 0));
                break;
            case IDD.CMD_OBJECT_CREATE:
                // Type and index travel as one "type:index" string, so type 3 and index 5 become
                // "3:5", and missing keys give "0:0".
                command.appendParam(String.format("%d:%d", params.getInt("type", 0), params.getInt("index", 0)));
                break;
            case IDD.CMD_CANCEL_ALARM:
                // This branch requires the object to be an Alarm; any other DeviceObject makes the
                // cast throw ClassCastException.
                Alarm alarm = (Alarm) object;
                // Without "mode" the clear type is built from code 2; typed clears send the
                // alarm's type code for DREAM and individual clears send the index, with 0 in
                // either slot otherwise.
                AlarmClearType how = AlarmClearType.fromIDD(params.getInt("mode", 2));
                command.appendParam(how.isTyped() ? alarm.getType().toIDD(DeviceType.DREAM) : 0);
                command.appendParam(how.isIndividual() ? did.getIddIndex() : 0);
                break;
            case IDD.CMD_RF_TEST:
                // The mode goes before the id here, unlike CMD_PROGRAM_START.
                command.appendParam(params.getInt("mode", 0));
                command.appendParam(did.toString());
                break;
            default:
                throw new IllegalArgumentException("invalid command");
        }

        return command;
    }

}
