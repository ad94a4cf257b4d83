/*
 * Sapir variant of Dream. It reports the SAPIR device type, keeps its subtype in field 289 through
 * the IDD conversions of DeviceSubtype, falls back to the type name when no name is stored, and
 * offers a fixed set of alarm types.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;

import java.util.List;

public class Sapir extends Dream {

	public Sapir(ID id) {
		super(id);
	}

	@Override
	public DeviceType getType() {
		return DeviceType.SAPIR;
	}

	@Override
	public DeviceSubtype getSubtype() {
		ImageField field = fields.getField(289);
		// A missing subtype field yields UNKNOWN rather than decoding anything.
		return field == null ? DeviceSubtype.UNKNOWN : DeviceSubtype.fromIDD(DeviceType.SAPIR, field.getIntValue());
	}

	@Override
	public void setSubtype(DeviceSubtype subtype) {
		ImageField field = fields.getField(289);
		// Without the field the call is ignored and nothing is notified.
		if (field != null) {
			field.setValue(subtype.toIDD(DeviceType.SAPIR));
			FieldNotifier.notify(field);
		}
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		if (field == null) {
			return DeviceType.SAPIR.toString();
		}
		String name = field.getValue().toString();
		// An empty stored name falls back to the SAPIR type string, just as a missing name field
		// does.
		return name != null && name.length() > 0 ? name : DeviceType.SAPIR.toString();
	}

	@Override
	public List<AlarmType> getAlarmTypes() {
		// A fresh list is built on each call, so a caller may modify it without affecting later
		// calls.
		return Lists.newArrayList(AlarmType.DEVICE_OFFLINE,
				AlarmType.DEVICE_FROZEN,
				AlarmType.LINE_FROZEN,
				AlarmType.LOW_BATTERY,
				AlarmType.RTU_LOW_BATTERY,
				AlarmType.RTU_COMM,
				AlarmType.RTU_OVERLOAD,

				AlarmType.LOW_PRESSURE,
				AlarmType.NO_WATER_PRESSURE,
				AlarmType.DP_LOOPING,
				AlarmType.NO_FERT,
				AlarmType.WATER_HIGH_FLOW,
				AlarmType.WATER_LOW_FLOW,
				AlarmType.WATER_LEAK,
				AlarmType.FERT_LEAK,
				AlarmType.OUT_SHORT,
				AlarmType.PERIPH_COMM,
				AlarmType.NO_AC,
				AlarmType.PERIPH_NO_AC,
				AlarmType.NET_PROTECTION,
				AlarmType.ILLEGAL_CARD,
				AlarmType.REPEATED_FLOW,
				AlarmType.RAIN_DELAY,
				AlarmType.FROST_ACTIVE,
				AlarmType.DEAD_VALVE,
				AlarmType.DISCONNECTED_SOLENOID
				);
	}
}
