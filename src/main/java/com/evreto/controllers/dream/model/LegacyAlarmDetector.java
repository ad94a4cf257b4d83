/*
 * Turns a Dream device's legacy alarm fields into Alarm objects. The constructor replays every
 * alarm field that already holds a value, but it ignores the result of process and so pulses no
 * events. detectAlarms handles only updates flagged as legacy alarms. It first applies the update
 * to the device, then maps the field index to an AlarmType and builds the Alarm. A positive value
 * gives the description "seconds,typeCode,deviceId" and any other value gives an empty
 * description. An event is pulsed only when process returns true.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.AlarmsDetector;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.List;

import org.apache.log4j.Logger;

public class LegacyAlarmDetector implements AlarmsDetector {
  private static Logger          log = Logger.getLogger(LegacyAlarmDetector.class);
  private Dream                  dream;
  private Fields                 fields;

  public LegacyAlarmDetector(Dream dream) {
    this.dream = dream;
    // The fields are cached here because getActiveAlarmIndexes reads them, so this must happen
    // before the loop below.
    this.fields = dream.getFields();

    for (int i : getActiveAlarmIndexes()) {
      ID aid = new ID(dream.getId(), 46, i);
      Alarm alarm = new Alarm(aid, dream);

      AlarmType t = makeAlarmType(i);
      // Milliseconds divided by 1000 give whole epoch seconds. The type code comes from the index
      // mapping, so an index outside the switch is written with the NONE code.
      String desc = String.format("%d,%d,%s", System.currentTimeMillis() / 1000, t.toIDD(DeviceType.DREAM), dream.getId());
      alarm.process(desc);
    }
  }

  @Override
  public boolean detectAlarms(StateUpdateEvent update) {
    // A non-legacy update returns false at once, and the device state is left untouched.
    if (!update.isLegacyAlarm())
      return false;

    try {
      // The update is applied to the device before the alarm is built, and this step is not undone
      // if a later step throws.
      dream.handleStateUpdate(update);
      AlarmType t = makeAlarmType(update.getFieldIndex());
      ID aid = new ID(dream.getId(), 46, update.getFieldIndex());
      Alarm alarm = new Alarm(aid, dream);
      String desc = "";
      // A value above zero marks the alarm as raised; zero or a negative value leaves the
      // description empty. A non-numeric value makes parseInt throw, which the catch below turns
      // into false.
      if (Integer.parseInt(update.getFieldValue()) > 0)
        desc = String.format("%d,%d,%s", System.currentTimeMillis() / 1000, t.toIDD(DeviceType.DREAM), dream.getId());

      if (alarm.process(desc))
        Events.pulse(alarm.toDeviceAlarm());

      return true;
    }
    catch (Exception e) {
      // Any failure is logged and then reported as false, even when handleStateUpdate has already
      // run.
      log.error(e.getMessage(), e);
    }
    return false;
  }

  /**
   * Indexes 212 to 235 map one-to-one onto alarm types, except 226. Index 226 and any index
   * outside that range, such as 257, return NONE.
   */
  private AlarmType makeAlarmType(int index) {
    switch (index) {
    case 212:
      return AlarmType.DEVICE_FROZEN;
    case 213:
      return AlarmType.LOW_BATTERY;
    case 214:
      return AlarmType.OUT_SHORT;
    case 215:
      return AlarmType.PERIPH_COMM;
    case 216:
      return AlarmType.RTU_COMM;
    case 217:
      return AlarmType.LOW_PRESSURE;
    case 218:
      return AlarmType.WATER_LEAK;
    case 219:
      return AlarmType.FERT_LEAK;
    case 220:
      return AlarmType.DP_LOOPING;
    case 221:
      return AlarmType.NO_FERT;
    case 222:
      return AlarmType.WATER_HIGH_FLOW;
    case 223:
      return AlarmType.WATER_LOW_FLOW;
    case 224:
      return AlarmType.RTU_OVERLOAD;
    case 225:
      return AlarmType.NO_AC;
    case 227:
      return AlarmType.NET_PROTECTION;
    case 228:
      return AlarmType.ILLEGAL_CARD;
    case 229:
      return AlarmType.EC_FAILURE;
    case 230:
      return AlarmType.PH_FAILURE;
    case 231:
      return AlarmType.ECPH_MISMATCH;
    case 232:
      return AlarmType.REPEATED_FLOW;
    case 233:
      return AlarmType.RTU_LOW_BATTERY;
    case 234:
      return AlarmType.RAIN_DELAY;
    case 235:
      return AlarmType.FROST_ACTIVE;
    }

    return AlarmType.NONE;
  }

  // Indexes of the alarm fields that currently hold a value
  private List<Integer> getActiveAlarmIndexes() {
    List<Integer> list = Lists.newArrayList();
    // The bounds are inclusive, and a field that is absent or has no value is skipped.
    for (int i = 212; i <= 235; i++) {
      ImageField f = fields.getField(i);
      if ((f != null) && f.hasValue())
        list.add(f.getIndex());
    }
    // Alarm field outside the regular range
    ImageField f = fields.getField(257);
    if ((f != null) && f.hasValue())
      list.add(f.getIndex());

    return list;
  }

}
