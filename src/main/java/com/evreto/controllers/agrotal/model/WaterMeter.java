/*
 * Models the water meter, reading its type, ratio, flow and active state from image fields and
 * falling back to a fixed default when a field is missing.
 */
package com.evreto.controllers.agrotal.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.Units;
import com.evreto.controllers.agrotal.types.WmRatio;
import com.evreto.controllers.agrotal.types.WmType;
import com.evreto.server.core.DeviceObject;

public class WaterMeter extends DeviceObject {
  public WaterMeter(ID id) {
    super(id);
  }
  
  @Override
  public String getDisplayString() {
    return "Water meter";
  }
  
  public float getFlow() {
    ImageField field = fields.getField(3);
    // Flow comes from field 3, in the units getUnits gives for that field, and is 0 when the field
    // is absent.
    return field != null ? field.getFloatValue() : 0;
  }
  
  public SimpleState getState() {
    ImageField field = fields.getField(4);
    // Active only when field 4 exists and holds a value; the value itself is not inspected.
    return field != null && field.hasValue() ? SimpleState.ACTIVE : SimpleState.NOT_ACTIVE;
  }
  
  /**
   * Field 2 is the ratio, a volume per pulse, and field 3 the flow; both follow the device's USA
   * unit setting.
   */
  @Override
  public Units getUnits(int index) {
    switch (index) {
      case 2:
        return device.isUsaUnits() ? Units.THG : Units.M3;
      case 3:
        return device.isUsaUnits() ? Units.GM : Units.M3H;
      default:
        return Units.NONE;
    }
  }
  
  public WmType getType() {
    ImageField field = fields.getField(1);
    // A missing type field reads as DRY, and a missing ratio field reads as NONE.
    return field != null ? WmType.fromIDD(field.getIntValue()) : WmType.DRY;
  }
  
  public WmRatio getRatio() {
    ImageField field = fields.getField(2);
    return field != null ? WmRatio.fromIDD(field.getIntValue()) : WmRatio.NONE;
  }
}
