/*
 * Models one irrigation program held in the device image as numbered fields, and maps its run
 * sequence onto valve and group objects. The sequence is a fixed table of 84 slots: 36 valve slots
 * followed by 48 group slots. A slot belongs to the sequence while its water dosage in field 8 is
 * above zero, and fields 9 onward hold the per-fertilizer dosages for the same slot. toIndex turns
 * positions in the list from getSequence back into slot numbers, so the dosage accessors and
 * remove work in sequence order while storage stays by slot.
 */
package com.evreto.controllers.agrotal.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.agrotal.types.ATScheduleType;
import com.evreto.controllers.agrotal.types.ProgramState;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.util.BitSet;
import java.util.List;

public class Program extends DeviceObject {
  /**
   * Slots 0 to 35 hold valves by valve index; slots 36 to 83 hold groups at group index plus 36.
   */
  private int MAX_VALVES = 36;
  private int MAX_GROUPS = 48;
  
  public Program(ID id) {
    super(id);
  }
  
  @Override
  public boolean isSettings(int index) {
    return false;
  }

  @Override
  public int getPosition() {
    return id.getIddIndex();
  }

  @Override
  public Units getUnits(int index) {
    switch (index) {
    // Field 15 is the water left, kept in seconds.
    case 15:
      return Units.SEC;
    default:
      return Units.NONE;
    }
  }
  
  @Override
  public String getDisplayString() {
    // Zero-based position 0 is shown as Program 1.
    return String.format("Program %d", getPosition() + 1);
  }
  
  public ProgramState getState() {
    return ProgramState.fromIDD(getIntValue(12));
  }
  
  public ATScheduleType getScheduleType() {
    // Any nonzero field 6 means cycling; getPauseTime and setPauseTime read and write this same
    // field.
    return getIntValue(6) > 0 ? ATScheduleType.CYCLING : ATScheduleType.MULTISTART;
  }
  
  public void setScheduleType(ATScheduleType type) {
    setFieldValue(6, type == ATScheduleType.MULTISTART ? 0 : 1);
  }
  
  public BitSet getRunlistDays() {
    ImageField field = fields.getField(3);
    // Field 3 is a day bitmask unpacked by Utils.mask; the result is null when the image has no
    // such field.
    return field != null ? Utils.mask(fields.getField(3).getIntValue()) : null;
  }
  
  public void toggleRunlistDay(int day) {
    ImageField field = fields.getField(3);
    if (field == null) {
      return;
    }
    
    BitSet bits = Utils.mask(field.getIntValue());
    if (bits.get(day)) {
      bits.clear(day);
    }
    else {
      bits.set(day);
    }
    
    // Packs the changed bit set back into one integer and stores it under the same field index.
    setFieldValue(field.getIndex(), Utils.unmask(bits));
  }
  
  public SequenceUnit getCurrentUnit() {
    // Field 14 holds the running slot plus one, so 0 means nothing is running and 5 maps to slot
    // 4.
    int position = getIntValue(14);
    if (position == 0) {
      return null;
    }

    return makeUnit(position - 1);
  }

  public int getCurrentUnitIndex() {
    SequenceUnit current = getCurrentUnit();
    if (current == null) {
      return -1;
    }
    else {
      // indexOf matches by target ID through SequenceUnit.equals. It also gives -1 when the
      // running slot has zero dosage and so is not in the sequence.
      return getSequence().indexOf(current);
    }
  }

  public List<SequenceUnit> getSequence() {
    List<SequenceUnit> sequence = Lists.newArrayList();
    for (int i = 0; i < MAX_VALVES + MAX_GROUPS; i++) {
      // Slots whose target object is absent from the image get null from makeUnit and are left
      // out.
      SequenceUnit unit = getIntValueAt(8, i) > 0 ? makeUnit(i) : null;
      if (unit != null) {
        sequence.add(unit);
      }
    }
    
    return sequence;
  }
  
  public List<SequenceUnit> getAvailableSequence() {
    List<SequenceUnit> sequence = Lists.newArrayList();
    
    DeviceImage image = device.getImage();
    // Only valve slots below the number of Valve objects in the image are offered.
    int nofValves = image.getObjects(Valve.class).size();
    
    for (int i = 0; i < nofValves; i++) {
      if (getIntValueAt(8, i) == 0) {
        sequence.add(makeUnit(i));
      }
    }

    for (int i = MAX_VALVES; i < MAX_VALVES + MAX_GROUPS; i++) {
      ValveGroup group = (ValveGroup)image.getObject(4, i - MAX_VALVES);
      // A group is offered only if it exists, is not already in the sequence and lists at least
      // one valve.
      if (group != null && getIntValueAt(8, i) == 0 && !group.getValves().isEmpty()) {
        SequenceUnit unit = makeUnit(i);
        if (unit != null) {
          sequence.add(unit);
        }
      }
    }
    
    return sequence;
  }
  
  public TimeFormat getDosageMode() {
    // Nonzero field 4 selects minutes:seconds dosages; zero selects hours:minutes.
    return getIntValue(4) > 0 ? TimeFormat.MS : TimeFormat.HM;
  }
  
  public int dosage2sec(int dosage) {
    // In HM mode the dosage is multiplied by 60, so 5 becomes 300 seconds; in MS mode it is
    // returned unchanged.
    return (getDosageMode() == TimeFormat.HM) ? dosage * 60 : dosage;
  }

  public boolean add(String item, int dosage) {
    if (item == null) {
      return false;
    }
    
    int position = 0;
    // The item is a prefix letter plus a 1-based number: V3 becomes slot 2, and G2 becomes 2 + 36
    // - 1 = 37, which is group index 1. Any prefix other than G is taken as a valve, and a
    // non-numeric rest throws NumberFormatException.
    position = Integer.parseInt(item.substring(1));
    if (item.startsWith("G")) {
      position = Integer.parseInt(item.substring(1)) + MAX_VALVES;
    }
    
    position--;
    return setFieldValueAt(8, position, dosage);
  }
  
  public void remove(List<Integer> indexes) {
    // Indexes refer to this one snapshot of the sequence, so clearing one entry does not shift the
    // positions of the others.
    List<SequenceUnit> sequence = getSequence();
    for (int i : indexes) {
      if (i < 0 || i >= sequence.size()) {
        continue;
      }
      
      SequenceUnit removed = sequence.get(i);
      DeviceObject object = removed.getTarget();
      
      int position = object.getId().getIddIndex();
      if (object instanceof ValveGroup) {
        position += MAX_VALVES;
      }
      
      // Zeroing the water dosage drops the slot from the sequence; the three fertilizer dosages
      // are cleared along with it.
      setFieldValueAt(8, position, 0);
      setFieldValueAt(9, position, 0);
      setFieldValueAt(10, position, 0);
      setFieldValueAt(11, position, 0);
    }
  }
  
  public int getWaterDosage(int pos) {
    int index = toIndex(pos);
    return getIntValueAt(8, index);
  }
  
  public boolean setWaterDosage(int pos, int dosage) {
    int index = toIndex(pos);
    return setFieldValueAt(8, index, dosage);
  }
  
  public int getFertDosage(int fert, int pos) {
    int index = toIndex(pos);
    // Fertilizer dosages sit in fields 9 onward, one field per fertilizer, indexed by the same
    // slot as the water dosage.
    return getIntValueAt(9 + fert, index);
  }
  
  public boolean setFertDosage(int fert, int pos, int dosage) {
    int index = toIndex(pos);
    return setFieldValueAt(9 + fert, index, dosage);
  }
  
  public int getFertLeft(int fert) {
    // Field 16 holds one remaining amount per fertilizer, indexed by fertilizer number.
    return getIntValueAt(16, fert);
  }
  
  public boolean setFertLeft(int fert, int value) {
    return setFieldValueAt(16, fert, value);
  }
  
  public boolean setWaterLeft(int value) {
    return setFieldValue(15, value);
  }
  
  public int getWaterLeft() {
    return getIntValue(15);
  }
  
  public boolean setStartTime(int number, int value) {
    return setFieldValueAt(1, number, value);
  }
  
  public int getStartTime(int number) {
    return getIntValueAt(1, number);
  }
  
  public int getStopTime() {
    return getIntValue(2);
  }
  
  public boolean setStopTime(int value) {
    return setFieldValue(2, value);
  }
  
  public int getPauseTime() {
    return getIntValue(6);
  }
  
  public boolean setPauseTime(int value) {
    return setFieldValue(6, value);
  }

  private int toIndex(int pos) {
    // Rebuilds the sequence on each call, so positions match what getSequence returns at that
    // moment.
    List<SequenceUnit> sequence = getSequence();
    if (pos >= 0 && pos < sequence.size()) {
      DeviceObject object = sequence.get(pos).getTarget();
      int index = object.getId().getIddIndex(); 
      if (object instanceof ValveGroup) {
        index += MAX_VALVES;
      }
      
      return index;
    }
    else {
      // -1 marks a position outside the sequence.
      return -1;
    }
  }
  
  private SequenceUnit makeUnit(int position) {
    // Object type 3 is a valve and 4 is a group, matching the slot layout.
    int type = position < MAX_VALVES ? 3 : 4;
    if (position >= MAX_VALVES) {
      position -= MAX_VALVES;
    }
    
    DeviceObject target = device.getImage().getObject(type, position);
    if (target == null) {
      return null;
    }
    return new SequenceUnit(target);
  }
}
