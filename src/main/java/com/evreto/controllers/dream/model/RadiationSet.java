/*
 * Wraps a device object whose image fields hold up to three daily time ranges, plus one sensor and
 * one coefficient. Each range has a start, stop, min and max time and a float threshold, stored as
 * indexed arrays in fields 100–104; the sensor is in field 105 and the coefficient in field 106.
 * Getters return 0 when a field is absent. Setters then do nothing; otherwise they write and pass
 * the field to FieldNotifier. getCurrentThreshold picks the first range covering the current
 * minute of day, and clear(int) removes one range by shifting the later ones down.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.server.core.DeviceObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RadiationSet extends DeviceObject implements Serializable {
	/**
	 * Number of range slots in each indexed field; every loop over ranges runs indices 0 to
	 * NOF_RANGES-1.
	 */
	public static final int NOF_RANGES = 3;

	public RadiationSet(ID id) {
		super(id);
	}

	@Override
	public boolean isSettings(int index) {
		return false;
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid is rebuilt every time the fields are replaced, so an IDD index of 4 yields
		// "RSET4".
		id.setSid("RSET" + id.getIddIndex());
	}

	@Override
	public String getName() {
		ImageField nameField = getNameField();
		return nameField == null ? null : nameField.getValue().toString();
	}

	@Override
	public ImageField getNameField() {
		// No name field exists here, so getName returns null and setName returns without writing.
		return null;
	}

	@Override
	public void setName(String name) {
		ImageField nameField = getNameField();
		if (nameField == null) {
			return;
		}
		nameField.setValue(name);
		FieldNotifier.notify(nameField);
	}

	public int getStartTime(int index) {
		ImageField field = fields.getField(100);
		return field != null ? field.getIntValueAt(index) : 0;
	}

	public void setStartTime(int index, int value) {
		ImageField field = fields.getField(100);
		if (field == null) {
			return;
		}
		field.setValueAt(index, value);
		FieldNotifier.notify(field);
	}


	public int getStopTime(int index) {
		ImageField field = fields.getField(101);
		return field != null ? field.getIntValueAt(index) : 0;
	}

	public void setStopTime(int index, int value) {
		ImageField field = fields.getField(101);
		if (field == null) {
			return;
		}
		field.setValueAt(index, value);
		FieldNotifier.notify(field);
	}


	public int getMinTime(int index) {
		ImageField field = fields.getField(102);
		return field != null ? field.getIntValueAt(index) : 0;
	}

	public void setMinTime(int index, int value) {
		ImageField field = fields.getField(102);
		if (field == null) {
			return;
		}
		field.setValueAt(index, value);
		FieldNotifier.notify(field);
	}


	public int getMaxTime(int index) {
		ImageField field = fields.getField(103);
		return field != null ? field.getIntValueAt(index) : 0;
	}

	public void setMaxTime(int index, int value) {
		ImageField field = fields.getField(103);
		if (field == null) {
			return;
		}
		field.setValueAt(index, value);
		FieldNotifier.notify(field);
	}


	public float getThreshold(int index) {
		ImageField field = fields.getField(104);
		return field != null ? field.getFloatValueAt(index) : 0;
	}

	public void setThreshold(int index, float value) {
		ImageField field = fields.getField(104);
		if (field == null) {
			return;
		}
		field.setFloatValueAt(index, value);
		FieldNotifier.notify(field);
	}

	public float getCurrentThreshold(TimeZone tz) {
		// The clock is read in the caller's zone so minute-of-day matches the local schedule;
		// 14:30 gives 870, and the range is 0 to 1439.
		DateTime now = new DateTime(System.currentTimeMillis(), DateTimeZone.forTimeZone(tz));
		int nowMinutes = now.getMinuteOfDay();
		for (int i = 0; i < NOF_RANGES; i++) {
			// Both bounds are inclusive and ranges are tried in index order, so overlapping ranges
			// resolve to the lowest index. With start 480 and stop 1020, minutes 480 through 1020
			// (08:00–17:00) match, and a cleared range (0, 0) matches only at midnight.
			if (getStartTime(i) <= nowMinutes && nowMinutes <= getStopTime(i)) {
				return getThreshold(i);
			}
		}
		// Reached when no range covers the current minute.
		return 0;
	}

	public float getCoefficient() {
		ImageField field = fields.getField(106);
		return field != null ? field.getFloatValue() : 0;
	}

	public void setCoefficient(float value) {
		ImageField field = fields.getField(106);
		if (field == null) {
			return;
		}
		field.setFloatValue(value);
		FieldNotifier.notify(field);
	}

	public int getSensor() {
		ImageField field = fields.getField(105);
		return field != null ? field.getIntValue() : 0;
	}

	public void setSensor(int value) {
		ImageField field = fields.getField(105);
		if (field == null) {
			return;
		}
		field.setValue(value);
		FieldNotifier.notify(field);
	}

	/**
	 * Each setter notifies on its own, so a full clear produces one notification per write.
	 */
	public void clear() {
		setCoefficient(0);
		setSensor(0);
		for (int i = 0; i < NOF_RANGES; i++) {
			setMinTime(i, 0);
			setMaxTime(i, 0);
			setStartTime(i, 0);
			setStopTime(i, 0);
			setThreshold(i, 0);
		}
	}

	public void clear(int timeIndex) {
		// Index 0 wipes the whole set, including sensor and coefficient, not just the first range.
		if (timeIndex == 0) {
			clear();
			return;
		}
		// Ascending order matters: each slot copies from the next one before that one is
		// overwritten. With timeIndex 1, range 2 moves into slot 1 and slot 2 is zeroed. A
		// timeIndex of NOF_RANGES or more changes nothing.
		for (int i = timeIndex; i < NOF_RANGES; i++) {
			if (i == NOF_RANGES - 1) {
				setStartTime(i, 0);
				setStopTime(i, 0);
				setMinTime(i, 0);
				setMaxTime(i, 0);
				setThreshold(i, 0);
			} else {
				setStartTime(i, getStartTime(i + 1));
				setStopTime(i, getStopTime(i + 1));
				setMinTime(i, getMinTime(i + 1));
				setMaxTime(i, getMaxTime(i + 1));
				setThreshold(i, getThreshold(i + 1));
			}
		}
	}

	public boolean isEmpty() {
		// A range whose start or stop is minute 0 makes the set count as empty, as does a sensor
		// of 0.
		return getSensor() == 0 || getStartTime(0) == 0 || getStopTime(0) == 0;
	}
}
