/*
 * Base class for one object in a device image: it holds an ID, a Fields collection of ImageField
 * values and the owning Device. Most methods are defaults for subclasses to override, such as
 * empty lists, a null name, a NOT_CONNECTED state and no-op setters. State updates go through
 * handleStateUpdate, which looks up the field, runs detectAlarms and detectEvents, writes the
 * value, and then calls postProcessUpdate only if the write reported a change. The typed getters
 * turn a missing field or any exception into zero, false or "". Several setters report changes
 * through FieldNotifier.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Main device object entity.
 * 
 * 
 */
public abstract class DeviceObject implements Serializable, Comparable<DeviceObject>, Persistent {

	/**
	 * isTypeOf and isPartOf return false for a null id, but toString, getPosition, getDeviceID and
	 * the display-string methods use it directly.
	 */
	protected ID id;
	protected Fields fields;
	/**
	 * Set only through setDevice, not the constructor; while it is null, isOnline returns false
	 * and remove does nothing.
	 */
	protected Device device;

	public DeviceObject(ID id) {
		this.id = id;
		fields = new Fields();
	}

	public ID getId() {
		return id;
	}

	public boolean isTypeOf(ObjectType type) {
		return id != null ? id.isTypeOf(type) : false;
	}

	public boolean isPartOf(DeviceType type) {
		return id != null ? id.isPartOf(type) : false;
	}

	@Override
	public void save(OutputStream os) throws Exception {
		getFields().save(os);
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// The "id" key holds the zero-based position, not the ID itself; for example, IDD index 5
		// is written as 4.
		return new JsonBag(filter).append("id", getPosition()) //
				.append("uid", id.getUid()) //
				.append("name", getName()) //
				.append("state", getGenericState().toIDD()) //
				.append("online", isOnline());
	}

	@Override
	public JsonBag save() {
		// The cast picks the PassFilter overload, so this is the same summary with a null filter.
		return save((PassFilter) null);
	}

	public String getPath(Object... context) {
		return "";
	}

	public Collection<ID> getChildren(ObjectType match) {
		return Lists.newArrayList();
	}

	/**
	 * Alarms and events are checked before the field is written, so overrides still see the old
	 * field value next to the update. An unknown field index is ignored without error. Any
	 * exception, including one thrown by an override, is rethrown as a DreamException that carries
	 * the update's text.
	 */
	public void handleStateUpdate(StateUpdateEvent update) throws DreamException {
		try {
			ImageField field = fields.getField(update.getFieldIndex());
			if (field == null) {
				return;
			}

			// First alarms and events
			detectAlarms(update);
			detectEvents(update);

			// Second change the state
			if (field.setStringValueAt(update.getValueIndex(), update.getFieldValue())) {
				postProcessUpdate(update);
			}
		} catch (Exception e) {
			throw new DreamException("update failed " + update, e);
		}
	}

	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		// Placeholder
	}

	public boolean detectEvents(StateUpdateEvent event) {
		// Returns true if an event occurred
		return false;
	}

	public boolean detectAlarms(StateUpdateEvent event) {
		// Returns true if an alarm occurred
		return false;
	}
	
	public List<AlarmType> getAlarmTypes() {
		return Lists.newArrayList();
	}
	
	public List<SystemEventType> getSystemEventTypes() {
		return Lists.newArrayList();
	}

	public void resetState() {
		// Placeholder
	}

	public GenericState getGenericState() {
		return SimpleState.NOT_CONNECTED;
	}

	@Override
	public String toString() {
		return id.toString();
	}

	@Override
	public int compareTo(DeviceObject another) {
		// Equal objects give 0 and a null argument gives -1. Otherwise the ID ordering decides,
		// and any exception from that comparison also gives -1.
		if (this.equals(another)) {
			return 0;
		}
		try {
			if (another == null) {
				return -1;
			}
			return id.compareTo(another.getId());
		} catch (Exception e) {
			return -1;
		}
	}

	public ID getDeviceID() {
		return id.getDeviceID();
	}

	public String getName() {
		return null;
	}

	public void setName(String name) {
		// do nothing - place holder
	}

	/**
	 * Copies the ID's sid into the name through setName, which does nothing in this base class.
	 */
	public void generateName() {
		setName(getDisplayString());
	}

	public Units getUnits(int index) {
		return Units.NONE;
	}

	public boolean isSettings(int index) {
		return true;
	}

	public ImageField getNameField() {
		return null;
	}

	public DeviceObject getLocation() {
		return null;
	}

	public void setLocation(DeviceObject location) {
		// do nothing - place holder
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public boolean isOnline() {
		return device != null ? device.isOnline() : false;
	}

	/**
	 * The IDD index minus one; for example, index 1 becomes position 0.
	 */
	public int getPosition() {
		return id.getIddIndex() - 1;
	}

	public void setPosition(int position) {
		// do nothing - place holder
	}

	public boolean isSite() {
		return false;
	}

	public String getDisplayString() {
		return id.getSid();
	}

	/**
	 * Writes into the sid of the ID instance this object holds.
	 */
	public void setDisplayString(String string) {
		id.setSid(string);
	}

	public Collection<ID> getAssociatedLines() {
		return Lists.newArrayList();
	}

	public int getUserDefinedId() {
		return 0;
	}

	public void setUserDefinedId(int id) {
		// do nothing
	}

	/**
	 * Only IllegalArgumentException means invalid; any other exception from validate propagates.
	 */
	public boolean isValid() {
		try {
			validate();
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public void validate() throws IllegalArgumentException {
		// do nothing - place holder
	}

	public boolean isUsed() {
		return true;
	}

	public void remove() {
		if (device != null && device.getImage() != null) {
			device.getImage().removeObject(this);
		}
	}

	// /////////////////////////////
	// IDD Related
	// /////////////////////////////
	public Fields getFields() {
		return fields;
	}

	public void setFields(Collection<ImageField> collection) {
		fields.setFields(collection);
	}

	public ImageField getField(int index) {
		return fields.getField(index);
	}

	public void setField(ImageField field) {
		fields.setField(field);
	}

	public boolean getBooleanValue(int index) {
		try {
			ImageField field = getField(index);
			if (field == null) {
				return false;
			}
			// Only a positive value counts as true, so -1 reads as false, as does a missing field.
			return field.getIntValue() > 0 ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	public void setBooleanValue(int index, boolean value) {
		ImageField field = getField(index);
		if (field != null) {
			// Writes 1 or 0 and, unlike setFieldValue, does not call FieldNotifier.
			field.setValue(value ? 1 : 0);
		}
	}

	/**
	 * A return of 0 can mean a stored zero, a missing field or a read exception; the Long and
	 * Float getters below follow the same rule.
	 */
	public int getIntValue(int index) {
		try {
			ImageField field = getField(index);
			return field != null ? field.getIntValue() : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getIntValueAt(int index, int pos) {
		try {
			ImageField field = getField(index);
			return field != null ? field.getIntValueAt(pos) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public long getLongValue(int index) {
		try {
			ImageField field = getField(index);
			return field != null ? field.getLongValue() : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public long getLongValueAt(int index, int pos) {
		try {
			ImageField field = getField(index);
			return field != null ? field.getLongValueAt(pos) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public float getFloatValue(int index) {
		try {
			ImageField field = getField(index);
			return field != null ? field.getFloatValue() : 0;
		} catch (Exception e) {
			return (float) 0.0;
		}
	}

	public float getFloatValueAt(int index, int pos) {
		try {
			ImageField field = getField(index);
			return field != null ? field.getFloatValueAt(pos) : 0;
		} catch (Exception e) {
			return (float) 0.0;
		}
	}

	public String getStringValue(int index) {
		try {
			ImageField field = getField(index);
			// A missing field or an exception gives "".
			return field != null ? field.getValue().toString() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Set value according to the type of the given value
	 * 
	 * @param index
	 *            field index
	 * @param value
	 *            Object value
	 * @return true if the value was set
	 */
	public boolean setFieldValue(int index, Object value) {
		// The runtime type picks the write path. A String goes through setUserValue, a Float
		// through setFloatValue and an Integer is widened to long; anything else, including Long
		// or null, goes to setValue(Object). FieldNotifier runs whenever the field exists, even if
		// the write returned false.
		boolean ok = false;
		ImageField field = getField(index);
		if (field != null) {
			if (value instanceof String) {
				ok = field.setUserValue((String) value);
			} else if (value instanceof Float) {
				ok = field.setFloatValue((Float) value);
			} else if (value instanceof Integer) {
				ok = field.setValue((long) (Integer) value);
			} else {
				ok = field.setValue(value);
			}
			FieldNotifier.notify(field);
		}
		return ok;
	}

	/**
	 * There is no String branch here: text goes to setValueAt(pos, Object). The notification
	 * passes pos.
	 */
	public boolean setFieldValueAt(int index, int pos, Object value) {
		boolean ok = false;
		ImageField field = getField(index);
		if (field != null) {
			if (value instanceof Float) {
				ok = field.setFloatValueAt(pos, (Float) value);
			} else if (value instanceof Integer) {
				ok = field.setValueAt(pos, (long) (Integer) value);
			} else {
				ok = field.setValueAt(pos, value);
			}
			FieldNotifier.notify(field, pos);
		}
		return ok;
	}

	public Object getUserValueAt(int index, int pos, String def) {
		ImageField field = getField(index);
		// def is returned only when the field is missing, not when the stored value is empty.
		return field != null ? field.getUserValueAt(pos) : def;
	}

	/**
	 * Returns false for a missing field or a rejected value, and notifies only after a successful
	 * write.
	 */
	public boolean setUserValue(int index, String value) {
		ImageField field = fields.getField(index);
		if (field != null) {
			if (field.setUserValue(value) == false) {
				return false;
			}
		} else {
			return false;
		}
		FieldNotifier.notify(field);
		return true;
	}

	public boolean setUserValueAt(int index, int pos, String value) {
		ImageField field = fields.getField(index);
		if (field != null) {
			if (field.setUserValueAt(pos, value) == false) {
				return false;
			}
		} else {
			return false;
		}
		// Notifies the whole field without the position, unlike setFieldValueAt.
		FieldNotifier.notify(field);
		return true;
	}

	public Fields getFieldsCopy() {
		return fields.clone();
	}

	/**
	 * A null index collection gives an empty Fields, and indexes with no field are skipped. This
	 * method puts the looked-up ImageField objects into the result without cloning them, unlike
	 * getFieldsCopy().
	 */
	public Fields getFieldsCopy(Collection<Integer> indexes) {
		Fields ret = new Fields();
		if (indexes == null) {
			return ret;
		}
		for (int index : indexes) {
			ImageField field = fields.getField(index);
			if (field != null) {
				ret.setField(field);
			}
		}
		return ret;
	}
}
