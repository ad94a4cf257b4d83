/*
 * Wraps a valve or valve group object as one entry of a program sequence. Equality is by the
 * target's ID, so Program.getCurrentUnitIndex can find a newly built unit with indexOf.
 */
package com.evreto.controllers.agrotal.model;

import com.evreto.server.core.DeviceObject;

public class SequenceUnit {
  private DeviceObject target;
  private int position;
  
  public SequenceUnit(DeviceObject target) {
    this.target = target;
  }
  
  @Override
  public String toString() {
    return target.getDisplayString();
  }
  
  public boolean isGroup() {
    return target instanceof ValveGroup;
  }
  
  @Override
  public boolean equals(Object o) {
    // A unit with a null target equals nothing, not even itself.
    if (o instanceof SequenceUnit && o != null && target != null) {
      SequenceUnit other = (SequenceUnit)o;
      return other.target != null && target.getId().equals(other.target.getId());
    }
    else {
      return false;
    }
  }
  
  public DeviceObject getTarget() {
    return target;
  }
  
  public int getPosition() {
    return position;
  }
}
