/*
 * Models a satellite output whose field 102 stores its member IDs as one comma-separated string.
 * The outputs set mirrors that string. It is reparsed when fields are loaded or a state update
 * touches field 102, and written back whenever setOutputs, addOutput or removeOutput change the
 * set. Members are resolved through the owning device's image to gather associated lines, to check
 * validity, to build saved JSON and to expose field 102 as a list of paths. Field 100 holds the
 * state, 101 the name, and 201, 202, 203 and 205 the card, RTU, I/O and plug numbers.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.SatelliteState;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.PassFilterIDD;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Dream Satellite
 */

public class Satellite extends DeviceObject implements IO, Serializable {
	private static Logger log = Logger.getLogger(Satellite.class.getName());

	/**
	 * Sorted set, so the written string lists IDs in ID order regardless of the order they were
	 * added.
	 */
	private Set<ID> outputs = Sets.newTreeSet();

	public Satellite(ID id) {
		super(id);
	}

	@Override
	public boolean isSettings(int index) {
		return false;
	}

	@Override
	public String getDisplayString() {
		return "Satellite " + id.getIddIndex();
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		id.setSid("SAT" + id.getIddIndex());
		// Parsing runs after super.setFields so that field 102 is read from the newly supplied
		// collection.
		parseOutputs();
	}

	@Override
	public void handleStateUpdate(StateUpdateEvent event) throws DreamException {
		super.handleStateUpdate(event);
		// Only an update to the member list triggers a reparse; other updates leave outputs as
		// they are.
		if (event.getFieldIndex() == 102) {
			parseOutputs();
		}
	}

	private void parseOutputs() {
		try {
			// Clearing first means a missing field, a null value or a failure in makeIDs leaves
			// the set empty rather than holding old members.
			outputs.clear();
			ImageField field = fields.getField(102);
			if (field == null) {
				return;
			}
			String out = (String)field.getValue();
			if (out == null) {
				return;
			}
			outputs.addAll(IDUtils.makeIDs(getDeviceID(), out));
		} catch (Exception e) {
			// The error is logged and not rethrown, so setFields and handleStateUpdate carry on.
			log.error("parseOutputs failed", e);
		}
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		return field == null ? null : field.getValue().toString();
	}

	@Override
	public void setName(String name) {
		ImageField field = fields.getField(101);
		if (field != null) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(101);
	}

	@Override
	public void generateName() {
		// Position is zero-based, so position 0 is named "Satellite 1".
		setName(String.format("Satellite %d", getPosition()+1));
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		Set<ID> lines = Sets.newHashSet();
		DeviceImage image = device.getImage();
		// Lines from every resolvable member are merged. A member satellite that lists this one,
		// or a condition targeting this one, is skipped; otherwise two satellites listing each
		// other would keep calling back into each other.
		for (ID oid : outputs) {
			DeviceObject obj = image.getObject(oid);
			if (obj == null) {
				continue;
			}
			if (obj instanceof Satellite) {
				Satellite sat = (Satellite)obj;
				if (sat.getOutputs().contains(id)) {
					continue;
				}
			} else if (obj instanceof Condition) {
				Condition c = (Condition)obj;
				if (id.equals(c.getTarget())) {
					continue;
				}
			}
			lines.addAll(obj.getAssociatedLines());
		}
		return lines;
	}

	@Override
	public boolean isValid() {
		DeviceImage image = device.getImage();
		// Invalid as soon as any member ID no longer resolves in the image; an empty set is valid.
		for (ID oid : outputs) {
			DeviceObject obj = image.getObject(oid);
			if (obj == null) {
				return false;
			}
		}
		return true;
	}

	public void reset() {
		// Both the in-memory set and the stored string are emptied so the two stay in agreement.
		outputs.clear();
		ImageField field = fields.getField(102);
		if (field != null) {
			field.setValue("");
		}
		FieldNotifier.notify(fields.getField(102));
	}

	public Set<ID> getOutputs() {
		return outputs;
	}

	public void setOutputs(Set<ID> outputs) {
		ImageField field = fields.getField(102);
		if (field == null) {
			return;
		}
		// The caller's elements are copied in rather than keeping the caller's set, and only when
		// field 102 exists, so set and string never diverge.
		this.outputs.clear();
		this.outputs.addAll(outputs);
		field.setValue(outputs2string());
		FieldNotifier.notify(field);
	}

	public void addOutput(ID output) {
		ImageField field = fields.getField(102);
		if (field == null) {
			return;
		}
		outputs.add(output);
		field.setValue(outputs2string());
		FieldNotifier.notify(field);
	}

	public void removeOutput(ID output) {
		ImageField field = fields.getField(102);
		if (field == null) {
			return;
		}
		outputs.remove(output);
		field.setValue(outputs2string());
		FieldNotifier.notify(field);
	}

	/**
	 * Joins IDs with commas in the set's sorted order into the form stored in field 102; two IDs a
	 * and b give "a,b" and an empty set gives "".
	 */
	private String outputs2string() {
		StringBuffer buf = new StringBuffer();
		for (ID output : outputs) {
			if (!buf.toString().isEmpty()) {
				buf.append(",");
			}
			buf.append(output.toString());
		}
		return buf.toString();
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(201);
		return field == null ? 0 : field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(203);
		return field == null ? 0 : field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(202);
		return field == null ? 0 : field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(205);
		return field == null ? 0 : field.getIntValue();
	}

	@Override
	public void setInterfaceNumber(int value) {
		// Unlike setName and the output setters, these addressing writes are not passed to
		// FieldNotifier.
		ImageField field = fields.getField(201);
		if (field != null) {
			field.setValue(value);
		}
	}

	@Override
	public void setIoNumber(int value) {
		ImageField field = fields.getField(203);
		if (field != null) {
			field.setValue(value);
		}
	}

	@Override
	public void setRtuNumber(int value) {
		ImageField field = fields.getField(202);
		if (field != null) {
			field.setValue(value);
		}
	}

	@Override
	public void setPlugNumber(int value) {
		ImageField field = fields.getField(205);
		if (field != null) {
			field.setValue(value);
		}
	}

	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}

	@Override
	public boolean isOpenedManually() {
		return getState().equals(SatelliteState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog() {
		// getAnalogSensorIndex returns 0 here, so this is false for a satellite.
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {
	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public void resetState() {
		// Resetting writes NOT_CONNECTED, the same state getState reports when the field is
		// absent.
		ImageField field = fields.getField(100);
		if (field != null) {
			field.setValue(SatelliteState.NOT_CONNECTED.toIDD());
		}
	}

	public SatelliteState getState() {
		ImageField field = fields.getField(100);
		return field == null ? SatelliteState.NOT_CONNECTED : SatelliteState.fromIDD(field.getIntValue());
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public JsonBag save(PassFilter filter) {

		// A filter that rejects this object gets an empty bag, without even the base fields.
		if (filter != null && !filter.auth(this)) {
			return new JsonBag();
		}
		JsonBag json = super.save(filter);
		json.append("card",   getInterfaceNumber());
		json.append("rtu",    getRtuNumber());
		json.append("output", getIoNumber());
		if (device != null) {
			DeviceImage image = device.getImage();
			// "members" is created as an empty array first so it is present even when no member
			// resolves. IDD filters receive raw ID strings and other filters receive paths such as
			// "satellites[2]"; unresolvable IDs are left out.
			json.append("members", Lists.newArrayList());
			for (ID oid : outputs) {
				DeviceObject obj = image.getObject(oid);
				if (obj == null) {
					continue;
				}
				json.push("members", (filter instanceof PassFilterIDD) ? obj.getId().toString() : obj.getPath());
			}
		}


		return json;
	}


	@Override
	public String getPath(Object... context) {
		// Uses the zero-based position, so position 2 gives "satellites[2]".
		return String.format("satellites[%d]", getPosition());
	}

	@Override
	public Object getUserValueAt(int index, int pos, String file) {
		// Users see field 102 as a list of member paths rather than the raw ID string, with
		// unresolvable IDs dropped.
		if (index == 102) {
			DeviceImage image = device.getImage();
			List<String> arr = Lists.newArrayList();
			for (ID oid : outputs) {
				DeviceObject obj = image.getObject(oid);
				if (obj == null) {
					continue;
				}
				arr.add(obj.getPath());
			}
			return arr;
		}
		return super.getUserValueAt(index, pos, file);
	}
}
