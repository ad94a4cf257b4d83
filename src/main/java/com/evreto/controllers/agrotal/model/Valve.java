/*
 * Models one valve output in the device image, exposes its irrigation and output states, and
 * builds the command that flips the output.
 */
package com.evreto.controllers.agrotal.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.agrotal.idd.AIDD;
import com.evreto.controllers.agrotal.types.OutputState;
import com.evreto.controllers.agrotal.types.ValveState;
import com.evreto.server.core.DeviceObject;

public class Valve extends DeviceObject {
  public Valve(ID id) {
    super(id);
    // The short id V plus the 1-based number is the form Program.add parses, so index 2 gives V3.
    id.setSid(String.format("V%d", getPosition() + 1));
  }
  
  @Override
  public boolean isSettings(int index) {
    switch (index) {
      // Fields 5 and 6 are the only ones not treated as settings.
      case 5:
      case 6:
        return false;
      default:
        return true;
    }
  }

  @Override
  public Units getUnits(int index) {
    switch (index) {
    case 4:
      return Units.HOUR;
    default:
      return Units.NONE;
    }
  }
  
  @Override
  public int getPosition() {
    return id.getIddIndex();
  }
  
  @Override
  public String getDisplayString() {
    return String.format("V%d", getPosition() + 1);
  }
  
  public ValveState getIrrigationState() {
    ImageField field = fields.getField(3);
    // Missing state fields read as IDLE here and as CLOSED in getOutputState, rather than as null.
    return field != null ? ValveState.fromIDD(field.getIntValue()) : ValveState.IDLE;
  }

  public OutputState getOutputState() {
    ImageField field = fields.getField(2);
    return field != null ? OutputState.fromIDD(field.getIntValue()) : OutputState.CLOSED;
  }
  
  public DeviceCommand makeToggleCommand() {
    OutputState state = getOutputState();
    ImageField field = fields.getField(1);
    
    // Sends open when the current state allows opening and close otherwise, with the value of
    // field 1 as the command's parameter.
    DeviceCommand command = new DeviceCommand(device.getId(), state.canOpen() ? AIDD.CMD_OPEN_OUTPUT : AIDD.CMD_CLOSE_OUTPUT);
    command.appendParam(field.getIntValue());
    return command;
  }
}
