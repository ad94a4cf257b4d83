/*
 * Represents the filter site. It reports whether flushing is active, what the DP input is doing
 * and what state each output is in. Filter outputs are numbered from a base in field 1, and the
 * downstream valve has its own output number in field 2. getOutputState maps a raw output number
 * to the matching state, and makeToggleCommand uses that state to choose between an open and a
 * close command.
 */
package com.evreto.controllers.agrotal.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.Units;
import com.evreto.controllers.agrotal.idd.AIDD;
import com.evreto.controllers.agrotal.types.OutputState;
import com.evreto.server.core.DeviceObject;

public class FilterSite extends DeviceObject {

    public FilterSite(ID id) {
        super(id);
    }

    @Override
    public String getDisplayString() {
        return "Filter site";
    }

    @Override
    public Units getUnits(int index) {
        switch (index) {
            // Pressure at index 16 follows the parent device's unit setting.
            case 16: return device.isUsaUnits() ? Units.PSI : Units.BAR;
            default:
                return Units.NONE;
        }
    }

    public SimpleState getState() {
        ImageField f = getField(11);
        // Any value at all in field 11 means FLUSHING, whatever that value is.
        return f != null && f.hasValue() ? SimpleState.FLUSHING : SimpleState.IDLE;
    }

    public boolean isFlushing() {
        return getState() == SimpleState.FLUSHING;
    }

    public int getRelevantCommand() {
        // 11 stops flushing, 10 starts it
        return isFlushing() ? AIDD.CMD_STOP_FLUSH : AIDD.CMD_START_FLUSH;
    }

    public SimpleState getDpInputState() {
        ImageField f = getField(15);
        return f != null && f.hasValue() ? SimpleState.ACTIVE : SimpleState.NOT_ACTIVE;
    }

    public OutputState getFilterState(int index) {
        return OutputState.fromIDD(getIntValueAt(18, index));
    }

    public OutputState getDsValveState() {
        return OutputState.fromIDD(getIntValue(19));
    }

    public boolean hasDsValve() {
        return getDsValveOutput() > 0;
    }

    public int getDsValveOutput() {
        return getIntValue(2);
    }

    public int getFilterOutput(int index) {
        // With field 1 = 5, filter index 0 maps to output 5 and index 2 maps to output 7.
        return getIntValue(1) + index;
    }

    public OutputState getOutputState(int output) {
        // Output 0 is rejected outright. The downstream valve is checked next, so its number takes
        // priority even if it falls inside the filter range.
        if (output == 0)
            throw new IllegalArgumentException(String.format("invalid output #%d", output));
        if (output == getDsValveOutput())
            return getDsValveState();

        // Otherwise the filter index is the output's offset from the base: with a base of 5,
        // output 7 gives filter 2, and output 3 gives -2, which is rejected.
        int filter = output - getIntValue(1);
        if (filter < 0)
            throw new IllegalArgumentException(String.format("invalid output #%d", output));

        return getFilterState(filter);
    }

    // TAGS: Commands
    public DeviceCommand makeToggleCommand(int output) {
        OutputState s = getOutputState(output);
        // 15 opens the output, 16 closes it
        DeviceCommand cmd = new DeviceCommand(device.getId(), s.canOpen() ? AIDD.CMD_OPEN_OUTPUT : AIDD.CMD_CLOSE_OUTPUT);
        // The raw output number is sent unchanged, unlike FertSite, which adds an index to a base.
        cmd.appendParam(output);
        return cmd;
    }

}
