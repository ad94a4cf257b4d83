/*
 * Models a Dream main valve as an IO output whose wiring, open and close modes, delays and state
 * live in numbered image fields. A missing field gives a default: 0, NO_DELAY or NOT_CONNECTED.
 * The lines served by the valve are collected through setLine, which Line.setMainValve does not
 * call. Analog sensors are not supported: the analog index is fixed at 0, so isAnalog is false and
 * setAnalogSensor has no effect. save writes the wiring and timing values next to the base fields.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.MainValveMode;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MainValve extends DeviceObject implements IO {
  /**
   * The set is ordered by Line's natural ordering, so a line compared equal to one already present
   * is added only once.
   */
  private Set<Line> lines = Sets.newTreeSet();

  public MainValve(ID id) {
    super(id);

    // The sid takes the raw one-based index, so index 2 gives "MV2" while getPosition returns 1.
    id.setSid("MV" + id.getIddIndex());
  }

  @Override
  public int getPosition() {
    return id.getIddIndex() - 1;
  }

  @Override
  public String getName() {
    ImageField f = getNameField();
    if (f == null)
      return null;

    return f.getValue().toString();
  }

  @Override
  public ImageField getNameField() {
    return fields.getField(102);
  }

  @Override
  public void setName(String value) {
    ImageField f = fields.getField(102);
    if (f != null) {
      f.setValue(value);
      FieldNotifier.notify(f);
    }
  }

  @Override
  public boolean isOutput() {
    return true;
  }

  @Override
  public void generateName() {
    setName(String.format("Main valve %d", getPosition() + 1));
  }

  /**
   * Each wiring getter returns 0 when its field is missing. save writes the interface number as
   * "card" and the IO number as "output", and it leaves the plug number out.
   */
  @Override
  public int getInterfaceNumber() {
    ImageField f = fields.getField(201);
    if (f == null)
      return 0;

    return f.getIntValue();
  }

  @Override
  public int getIoNumber() {
    ImageField f = fields.getField(203);
    if (f == null)
      return 0;

    return f.getIntValue();
  }

  @Override
  public int getRtuNumber() {
    ImageField f = fields.getField(202);
    if (f == null)
      return 0;

    return f.getIntValue();
  }

  @Override
  public int getPlugNumber() {
    ImageField f = fields.getField(205);
    if (f == null)
      return 0;

    return f.getIntValue();
  }

  @Override
  public void setInterfaceNumber(int number) {
    // Unlike the name and mode setters, the wiring setters write the field without calling
    // FieldNotifier.
    ImageField f = fields.getField(201);
    if (f != null)
      f.setValue(number);
  }

  @Override
  public void setIoNumber(int number) {
    ImageField f = fields.getField(203);
    if (f != null)
      f.setValue(number);
  }

  @Override
  public void setRtuNumber(int number) {
    ImageField f = fields.getField(202);
    if (f != null)
      f.setValue(number);
  }

  @Override
  public void setPlugNumber(int number) {
    ImageField f = fields.getField(205);
    if (f != null)
      f.setValue(number);
  }

  @Override
  public boolean isOpened() {
    MainValveState mvs = getState();
    // Both OPENED and OPENED_MANUALLY count as open. A missing state field reads as NOT_CONNECTED
    // and so counts as closed.
    return mvs.equals(MainValveState.OPENED) | mvs.equals(MainValveState.OPENED_MANUALLY);
  }

  @Override
  public boolean isOpenedManually() {
    return getState().equals(MainValveState.OPENED_MANUALLY);
  }

  @Override
  public boolean isAnalog() {
    return getAnalogSensorIndex() > 0;
  }

  @Override
  public int getAnalogSensorIndex() {
    return 0;
  }

  @Override
  public Sensor getAnalogSensor() {
    return null;
  }

  @Override
  public void setAnalogSensor(Sensor sensor) {
    // Not implemented in Dream
  }

  public void setLine(Line line) {
    // A null line is ignored.
    if (line != null)
      lines.add(line);
  }

  @Override
  public Collection<ID> getAssociatedLines() {
    // The IDs follow the set's ordering of the lines, and getLineNumbers below returns their
    // one-based IDD indexes in the same order.
    List<ID> ids = Lists.newArrayList();
    for (Line line : lines)
      ids.add(line.getId());
    return ids;
  }

  public Collection<Integer> getLineNumbers() {
    List<Integer> ret = Lists.newArrayList();
    for (Line l : lines)
      ret.add(l.getId().getIddIndex());
    return ret;
  }

  /* Fields */

  public MainValveMode getMode() {
    ImageField f = fields.getField(100);
    // Both the open and close modes default to NO_DELAY when their field is missing.
    if (f == null)
      return MainValveMode.NO_DELAY;

    return MainValveMode.fromIDD(f.getIntValue());
  }

  public void setMode(MainValveMode mode) {
    ImageField f = fields.getField(100);
    if (f != null) {
      f.setValue(mode.toIDD());
      FieldNotifier.notify(f);
    }
  }

  public MainValveMode getCloseMode() {
    ImageField f = fields.getField(104);
    if (f == null)
      return MainValveMode.NO_DELAY;

    return MainValveMode.fromIDD(f.getIntValue());
  }

  public void setCloseMode(MainValveMode mode) {
    ImageField f = fields.getField(104);
    if (f != null) {
      f.setValue(mode.toIDD());
      FieldNotifier.notify(f);
    }
  }

  @Override
  public void resetState() {
    // The state is forced to NOT_CONNECTED without notification. If the field is missing, nothing
    // changes and getState still reports NOT_CONNECTED.
    ImageField f = fields.getField(103);
    if (f != null)
      f.setValue(MainValveState.NOT_CONNECTED.toIDD());
  }

  public MainValveState getState() {
    ImageField f = fields.getField(103);
    if (f == null)
      return MainValveState.NOT_CONNECTED;

    return MainValveState.fromIDD(f.getIntValue());
  }

  @Override
  public GenericState getGenericState() {
    return getState();
  }

  public long getDelay() {
    // The open delay uses field 101 and the close delay field 105, both read and written through
    // the inherited helpers.
    return getIntValue(101);
  }

  public void setDelay(long value) {
    setFieldValue(101, value);
  }

  public long getCloseDelay() {
    return getIntValue(105);
  }

  public void setCloseDelay(long value) {
    setFieldValue(105, value);
  }

  @Override
  public JsonBag save(PassFilter f) {
    if ((f != null) && !f.auth(this))
      return new JsonBag();

    JsonBag bag = super.save(f);
    bag.append("card", getInterfaceNumber());
    bag.append("rtu", getRtuNumber());
    bag.append("output", getIoNumber());
    bag.append("openMode", getMode().toIDD());
    bag.append("closeMode", getCloseMode().toIDD());
    bag.append("openDelay", getDelay());
    bag.append("closeDelay", getCloseDelay());
    return bag;
  }

  @Override
  public String getPath(Object... optionalData) {
    // The path uses the zero-based position, so "MV2" is written as "mainValves[1]".
    return String.format("mainValves[%d]", getPosition());
  }

}
