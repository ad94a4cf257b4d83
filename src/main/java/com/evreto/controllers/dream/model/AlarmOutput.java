/*
 * Models an alarm output whose name, mode, state, wiring numbers and per-cause flags are numbered
 * image fields. Each AlarmCause owns a field that is 1 when the cause triggers the output and 0
 * otherwise, and getCauses and setCauses read and write that set. Name, mode and cause changes are
 * pushed through FieldNotifier, while the wiring setters and resetState only change the field
 * value. It has no analog sensor, and its path is its position in "aouts".
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.types.AlarmCause;
import com.evreto.controllers.dream.types.AlarmMode;
import com.evreto.controllers.dream.types.AlarmState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class AlarmOutput extends DeviceObject implements IO, Serializable {
	public AlarmOutput(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// Short id from the IDD index, e.g. index 2 gives "ALM2".
		id.setSid("ALM" + id.getIddIndex());
	}

	@Override
	public String getName() {
		ImageField f = getNameField();
		return (f == null) ? null : f.getValue().toString();
	}
	@Override
	public ImageField getNameField() {
		return fields.getField(114);
	}
	@Override
	public void setName(String value) {
		ImageField field = getNameField();
		if (field != null) {
			field.setValue(value);
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public void generateName() {
		// One-based: position 0 is named "Alarm output 1".
		setName(String.format("Alarm output %d", getPosition()+1));
	}

	public void reset() {
		List<ImageField> toNotify = Lists.newArrayList();
		// Clears every cause field that exists and notifies them as one batch; causes without a
		// field are skipped.
		for (AlarmCause cause : AlarmCause.values()) {
			ImageField f = fields.getField(cause.toFieldIndex());
			if (f != null) {
				f.setValue(0L);
				toNotify.add(f);
			}
		}
		FieldNotifier.notify(toNotify);
	}
	
	public List<AlarmCause> getCauses() {
		List<AlarmCause> ret = Lists.newArrayList();
		
		for (AlarmCause cause : AlarmCause.values()) {
			ImageField f = fields.getField(cause.toFieldIndex());
			// Any positive value counts as set.
			if ((f != null) && (f.getIntValue() > 0)) {
				ret.add(cause);
			}
		}
		
		return ret;
	}
	
	public void setCauses(List<AlarmCause> causes) {
		// Resetting first makes the result exactly the given list, so causes left out end at 0;
		// duplicates in the list just set the same field again.
		reset();
		List<ImageField> toNotify = Lists.newArrayList();

		for (AlarmCause cause : causes) {
			ImageField f = fields.getField(cause.toFieldIndex());
			if (f != null) {
				f.setValue(1L);
				toNotify.add(f);
			}
		}
		FieldNotifier.notify(toNotify);
	}

	public AlarmMode getMode() {
		ImageField m = fields.getField(112);
		// A missing field 112 reads as CONTINUOUS; setMode does nothing in that case.
		return (m == null) ? AlarmMode.CONTINUOUS : AlarmMode.fromIDD(m.getIntValue());
	}
	public void setMode(AlarmMode mode) {
		ImageField m = fields.getField(112);
		if (m == null) {
			return;
		}
		m.setValue(mode.toIDD());
		FieldNotifier.notify(m);		
	}
	
	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public int getInterfaceNumber() {
		// Fields 201, 202, 203 and 205 hold the interface, RTU, I/O and plug numbers; a missing
		// field reads as 0 and is silently left unwritten by the setters.
		ImageField f = fields.getField(201);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField f = fields.getField(203);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField f = fields.getField(202);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField f = fields.getField(205);
		return (f == null) ? 0 : f.getIntValue();
	}

	@Override
	public void setInterfaceNumber(int number) {
		ImageField f = fields.getField(201);
		if (f != null) {
			f.setValue(number);
		}
	}

	@Override
	public void setIoNumber(int number) {
		ImageField f = fields.getField(203);
		if (f != null) {
			f.setValue(number);
		}		
	}

	@Override
	public void setRtuNumber(int number) {
		ImageField f = fields.getField(202);
		if (f != null) {
			f.setValue(number);
		}		
	}

	@Override
	public void setPlugNumber(int number) {
		ImageField f = fields.getField(205);
		if (f != null) {
			f.setValue(number);
		}				
	}
	
	@Override
	public boolean isOpened() {
		// Delegates to AlarmState; a missing field 113 reads as CLOSED.
		return getState().isOpened();
	}
	
	@Override
	public boolean isOpenedManually() {
		return getState().equals(AlarmState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog() {
		// Always false, as getAnalogSensorIndex returns 0.
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {
		// Do nothing
	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public void resetState() {
		// Writes NOT_CONNECTED into field 113 without notifying.
		ImageField f = fields.getField(113);
		if (f != null) {
			f.setValue(AlarmState.NOT_CONNECTED.toIDD());
		}
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public String getPath(Object... path) {
		return String.format("aouts[%d]", getPosition());
	}
	
	public AlarmState getState() {
		ImageField f = fields.getField(113);
		return (f == null) ? AlarmState.CLOSED : AlarmState.fromIDD(f.getIntValue());
	}	
}
