/*
 * Represents the fertilizer site, whose outputs share one array field of states. Toggle commands
 * address a specific output by adding the output's index to a base output number taken from field
 * 1.
 */
package com.evreto.controllers.agrotal.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.agrotal.idd.AIDD;
import com.evreto.controllers.agrotal.types.OutputState;
import com.evreto.server.core.DeviceObject;

public class FertSite extends DeviceObject {

    public FertSite(ID id) {
        super(id);
    }

    @Override
    public String getDisplayString() {
        return "Fert site";
    }

    public OutputState getState(int index) {
        ImageField f = fields.getField(5);
        // index selects one element of array field 5; if the field is missing, every output reads
        // as CLOSED.
        return f != null ? OutputState.fromIDD(f.getIntValueAt(index)) : OutputState.CLOSED;
    }

    // TAGS: Commands
    public DeviceCommand makeToggleCommand(int index) {
        OutputState s = getState(index);
        ImageField f = fields.getField(1);
        // 15 opens the output, 16 closes it
        DeviceCommand cmd = new DeviceCommand(device.getId(), s.canOpen() ? AIDD.CMD_OPEN_OUTPUT : AIDD.CMD_CLOSE_OUTPUT);
        // The output number is the base plus the index: a base of 20 with index 2 sends 22. Field
        // 1 must be present.
        cmd.appendParam(f.getIntValue() + index);
        return cmd;
    }

}
