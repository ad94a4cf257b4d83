/*
 * Models a Dream irrigation line on top of the DeviceObject image fields. Settings are read and
 * written through numbered fields. A missing field gives a default (0, -1, DO_NEXT or UNKNOWN),
 * and a setter on a missing field does nothing. The line also keeps links to its main valve,
 * meters, local and central fertilizer and filter sites, and valves. Most link setters store the
 * object and back-link it to this line, then write its IDD index into the matching field, or 0
 * when cleared. Valves sit in a list padded with null slots and are placed by position. setFields
 * sizes that list, so it must run before setValve.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FlowBehavior;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.LineState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Line extends DeviceObject {
  private PressureMeter      pressureMeter;
  private List<Valve>        valves = Lists.newArrayList();
  private MainValve          mainValve;
  private WaterMeter         waterMeter;
  private FertSite           localFertSite;
  private FilterSite         localFilterSite;
  private FertSite           centralFertSite;
  private FilterSite         centralFilterSite;

  public Line(ID id) {
    super(id);
  }

  @Override
  public boolean isSite() {
    return true;
  }

  @Override
  public int getPosition() {
    return id.getIddIndex() - 1;
  }

  @Override
  public String getDisplayString() {
    return String.format("%s %d", "Line", getPosition() + 1);
  }

  @Override
  public void setFields(Collection<ImageField> fields) {
    super.setFields(fields);
    // The sid uses the one-based number, so position 2 becomes "L3".
    id.setSid("L" + (getPosition() + 1));

    // Null slots are appended up to the valve count, so setValve can use valves.set(p) without an
    // IndexOutOfBoundsException.
    this.valves.addAll(Arrays.asList(new Valve[this.getNofValves()]));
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
    return fields.getField(111);
  }

  @Override
  public void setName(String name) {
    ImageField f = fields.getField(111);
    if (f != null) {
      f.setValue(name);
      FieldNotifier.notify(f);
    }
  }

  @Override
  public void generateName() {
    setName(String.format("Irrigation line %d", getPosition() + 1));
  }

  @Override
  public GenericState getGenericState() {
    ImageField f = fields.getField(112);
    // A missing state field reports UNKNOWN rather than throwing.
    if (f == null)
      return LineState.UNKNOWN;

    return LineState.fromIDD(f.getIntValue());
  }

  @Override
  public Collection<ID> getAssociatedLines() {
    // A line lists only itself as its associated line.
    return Lists.newArrayList(id);
  }

  public FreezeReason getFreezeReason() {
    return FreezeReason.fromIDD(getIntValue(117));
  }

  /* Fields */

  public int getNofValves() {
    ImageField f = fields.getField(101);
    // With no count field, the count is 0, so setFields adds no slots and setValve rejects every
    // position.
    if (f == null)
      return 0;

    return f.getIntValue();
  }

  public void setNofValves(int nof) {
    ImageField f = fields.getField(101);
    if (f != null)
      f.setValue(nof);
    // The list only grows. For example, with 4 slots and nof 6, two null slots are appended, while
    // lowering the count leaves existing slots in place. The count field is written without a
    // FieldNotifier call.
    if (nof > valves.size())
      valves.addAll(Arrays.asList(new Valve[nof - valves.size()]));
  }

  public long getLowFlowDelay() {
    ImageField f = fields.getField(107);
    // A missing field gives -1, not 0; the high-flow delay below follows the same rule.
    if (f == null)
      return -1;

    return f.getIntValue();
  }

  public void setLowFlowDelay(long delay) {
    ImageField f = fields.getField(107);
    if (f != null) {
      f.setValue(delay);
      FieldNotifier.notify(f);
    }
  }

  public long getHighFlowDelay() {
    ImageField f = fields.getField(108);
    if (f == null)
      return -1;

    return f.getIntValue();
  }

  public void setHighFlowDelay(long delay) {
    ImageField f = fields.getField(108);
    if (f != null) {
      f.setValue(delay);
      FieldNotifier.notify(f);
    }
  }

  public FlowBehavior getLowFlowBehavior() {
    ImageField f = fields.getField(105);
    if (f == null)
      return FlowBehavior.DO_NEXT;

    return FlowBehavior.fromIDD(f.getIntValue());
  }

  public void setLowFlowBehavior(FlowBehavior b) {
    ImageField f = fields.getField(105);
    if (f != null) {
      f.setValue(b.toIDD());
      FieldNotifier.notify(f);
    }
  }

  public FlowBehavior getHighFlowBehavior() {
    ImageField f = fields.getField(106);
    if (f == null)
      return FlowBehavior.DO_NEXT;

    return FlowBehavior.fromIDD(f.getIntValue());
  }

  public void setHighFlowBehavior(FlowBehavior b) {
    ImageField f = fields.getField(106);
    if (f != null) {
      f.setValue(b.toIDD());
      FieldNotifier.notify(f);
    }
  }

  public long getBurstLimit() {
    ImageField f = fields.getField(109);
    if (f == null)
      return 0;

    return f.getIntValue();
  }

  public void setBurstLimit(long value) {
    ImageField f = fields.getField(109);
    if (f != null) {
      f.setValue(value);
      FieldNotifier.notify(f);
    }
  }

  public int getDefaultWaterSource() {
    ImageField f = fields.getField(110);
    return (f != null) ? f.getIntValue() : 0;
  }

  public void setDefaultWaterSource(int sourceIndex) {
    ImageField f = fields.getField(110);
    if (f != null) {
      f.setValue((long) sourceIndex);
      FieldNotifier.notify(f);
    }
  }

  public MainValve getMainValve() {
    return mainValve;
  }

  public void setMainValve(MainValve mv) {
    mainValve = mv;

    // Field 102 receives the main valve's IDD index, or 0 when cleared. The valve's own set of
    // lines is not touched here, so MainValve.setLine is a separate call.
    ImageField f = fields.getField(102);
    if (f != null)
      f.setValue((mv != null) ? mv.getId().getIddIndex() : 0);
  }

  public List<Valve> getValves() {
    // Null slots are dropped, so the returned list's indexes are not valve positions; use getValve
    // for lookup by position.
    List<Valve> ret = Lists.newArrayList();
    for (Valve valve : valves)
      if (valve != null)
        ret.add(valve);
    return ret;
  }

  public Valve getValve(int position) {
    // An out-of-range position returns null, and so does an in-range slot that has not been
    // assigned yet.
    if ((position >= 0) && (position < valves.size()))
      return valves.get(position);
    return null;
  }

  public List<ID> getValveIDs() {
    List<ID> ret = Lists.newArrayList();

    for (Valve v : valves) {
      if (v != null)
        ret.add(v.getId());
    }

    return ret;
  }

  public List<ID> getFertIDs(boolean central) {
    List<ID> ret = Lists.newArrayList();

    if (central && centralFertSite != null)
      ret.addAll(centralFertSite.getFertilizerIDs());

    if (!central && localFertSite != null)
      ret.addAll(localFertSite.getFertilizerIDs());

    return ret;
  }

  public void setValve(Valve valve) {
    if (valve == null)
      return;

    int p = valve.getPosition();
    // The bound is the count field, not the list size, and a valve outside it is ignored and not
    // back-linked. set cannot go out of range here only while the list has at least that many
    // slots, which setFields and setNofValves ensure.
    if ((p >= 0) && (p < getNofValves())) {
      valves.set(p, valve);
      valve.setLine(this);
    }
  }

  public WaterMeter getWaterMeter() {
    return waterMeter;
  }

  public void setWaterMeter(WaterMeter waterMeter) {
    this.waterMeter = waterMeter;
    // The water meter is back-linked through setLocation, while the other linked devices use
    // setLine.
    if (waterMeter != null)
      waterMeter.setLocation(this);

    ImageField f = fields.getField(113);
    if (f != null)
      f.setValue((waterMeter != null) ? waterMeter.getId().getIddIndex() : 0);
  }

  public PressureMeter getPressureMeter() {
    return pressureMeter;
  }

  public void setPressureMeter(PressureMeter meter) {
    this.pressureMeter = meter;
    if (pressureMeter != null)
      pressureMeter.setLine(this);

    ImageField f = fields.getField(114);
    if (f != null)
      f.setValue((pressureMeter != null) ? pressureMeter.getId().getIddIndex() : 0);
  }

  public FertSite getLocalFertSite() {
    return localFertSite;
  }

  public void setLocalFertSite(FertSite site) {
    this.localFertSite = site;
    // The boolean passed to setLine marks the link as local (false) here and as central (true) in
    // the central-site setters.
    if (localFertSite != null)
      localFertSite.setLine(this, false);

    ImageField f = fields.getField(115);
    if (f != null)
      f.setValue((localFertSite != null) ? localFertSite.getId().getIddIndex() : 0);
  }

  public FilterSite getLocalFilterSite() {
    return localFilterSite;
  }

  public void setLocalFilterSite(FilterSite site) {
    this.localFilterSite = site;
    if (localFilterSite != null)
      localFilterSite.setLine(this, false);

    ImageField f = fields.getField(116);
    if (f != null)
      f.setValue((localFilterSite != null) ? localFilterSite.getId().getIddIndex() : 0);
  }

  public FertSite getCentralFertSite() {
    return centralFertSite;
  }

  public void setCentralFertSite(FertSite site) {
    this.centralFertSite = site;
    if (centralFertSite != null)
      centralFertSite.setLine(this, true);

    ImageField f = fields.getField(103);
    if (f != null)
      f.setValue((centralFertSite != null) ? centralFertSite.getId().getIddIndex() : 0);
  }

  public FilterSite getCentralFilterSite() {
    return centralFilterSite;
  }

  public void setCentralFilterSite(FilterSite site) {
    this.centralFilterSite = site;
    if (centralFilterSite != null)
      centralFilterSite.setLine(this, true);

    ImageField f = fields.getField(104);
    if (f != null)
      f.setValue((centralFilterSite != null) ? centralFilterSite.getId().getIddIndex() : 0);
  }

  /**
   * Outputs are listed in this order: the main valve, the local fertilizer site's outputs, the
   * local filter site's outputs, then the assigned valves. Central sites are not included.
   */
  public List<DeviceObject> getOutputs() {
    List<DeviceObject> list = Lists.newArrayList();

    if (mainValve != null)
      list.add(mainValve);

    if (localFertSite != null)
      list.addAll(localFertSite.getOutputs());

    if (localFilterSite != null)
      list.addAll(localFilterSite.getOutputs());

    for (Valve valve : valves)
      if (valve != null)
        list.add(valve);
    return list;
  }

  public List<DeviceObject> getInputs() {
    List<DeviceObject> list = Lists.newArrayList();

    if (waterMeter != null)
      list.add(waterMeter);

    if (localFertSite != null)
      list.addAll(localFertSite.getFertMeters());

    // The DP sensor is added only when a local filter site exists and has one.
    if (localFilterSite != null && localFilterSite.getDpSensor() != null)
      list.add(localFilterSite.getDpSensor());

    if (pressureMeter != null)
      list.add(pressureMeter);

    return list;
  }

  @Override
  public JsonBag save(PassFilter f) {
    // A filter that rejects this line yields an empty bag, and a null filter skips the check.
    if ((f != null) && !f.auth(this))
      return new JsonBag();

    JsonBag bag = super.save(f);

    bag.append("lowFlowAction", getLowFlowBehavior().toIDD());
    bag.append("lowFlowResponse", getLowFlowDelay());
    bag.append("highFlowAction", getHighFlowBehavior().toIDD());
    bag.append("highFlowResponse", getHighFlowDelay());
    bag.append("waterBurstLimit", getBurstLimit());
    bag.append("defaultSource", getDefaultWaterSource());
    bag.append("freezeReason", getFreezeReason().toIDD());

    // The main valve and the central sites are saved as positions only. The meters, local sites
    // and valve list are appended as objects, and the valve list still includes its null slots.
    if (mainValve != null)
      bag.append("mainValve", mainValve.getPosition());
    bag.append("waterMeter", waterMeter);
    bag.append("pressureMeter", pressureMeter);
    if (centralFilterSite != null)
      bag.append("centralFilterSite", centralFilterSite.getPosition());
    if (centralFertSite != null)
      bag.append("centralFertSite", centralFertSite.getPosition());
    bag.append("filterSite", localFilterSite);
    bag.append("fertSite", localFertSite);
    bag.append("valves", valves);
    return bag;
  }

  @Override
  public String getPath(Object... optionalData) {
    return String.format("lines[%d]", getPosition());
  }

  @Override
  public Collection<ID> getChildren(ObjectType ot) {
    List<ID> ids = Lists.newArrayList();
    ids.addAll(getValveIDs());
    if (pressureMeter != null)
      ids.add(pressureMeter.getId());
    if (mainValve != null)
      ids.add(mainValve.getId());
    if (waterMeter != null)
      ids.add(waterMeter.getId());
    if (localFertSite != null)
      ids.addAll(localFertSite.getChildren(null));
    if (localFilterSite != null)
      ids.addAll(localFilterSite.getChildren(null));
    return ids;
  }

}
