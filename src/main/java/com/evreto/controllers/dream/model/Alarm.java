/*
 * Represents one controller alarm whose content is the comma-separated text in field 100, which
 * process parses into time, alarm type and origin ID. Parsing also adds the alarm to the device
 * image, or removes it when the text is empty. Before either, it copies the previous values from
 * any alarm already held there under the same ID. The origin drives location, associated lines,
 * validity and the saved "origin" value, and buildClearCommand turns the alarm into device command
 * 12.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmClearType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.PassFilterIDD;

import java.io.Serializable;
import java.util.Collection;

import org.springframework.util.StringUtils;

// Each alarm holds a string in field 100:
// "time,type,origin" (e.g: "1234567,3,S11")
public class Alarm extends DeviceObject implements Serializable {
	/**
	 * ID of the origin object parsed from the third token; null until a non-empty text is
	 * processed or copied from the image.
	 */
	private ID oid;
	private long time;
	private AlarmType type = AlarmType.NONE;
	private boolean active;

	public Alarm(ID iid, Device d) {
		super(iid);
		this.device = d;
		// Field 100 is created up front with an empty value, so an alarm starts with no content;
		// its signature is "container:index.100", e.g. "3:7.100" for container 3, index 7.
		ImageField f = new ImageField(iid.getIddContainer(), 100, 1, String.class, true, false);
		String sig = String.format("%d:%d.%d", iid.getIddContainer(), iid.getIddIndex(), 100);
		f.setSignature(sig);
		f.setValue("");
		this.setField(f);
	}

	@Override
	public void setFields(Collection<ImageField> collection) {
		fields.setFields(collection);
		// Loading fields immediately reparses field 100, which may add the alarm to the image or
		// remove it.
		process(getStringValue(100));
	}

	@Override
	// Alarm location is object which corresponding to the origin
	public DeviceObject getLocation() {
		// A device-type origin, or none at all, falls back to the owning device when that is a
		// DeviceObject, else null.
		if (oid != null) {
			if (!oid.isTypeOf(ObjectType.DEVICE)) {
				return device.getImage().getObject(oid);
			}
		}
		return (device instanceof DeviceObject) ? (DeviceObject) device : null;
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		DeviceObject loc = getLocation();
		if (loc == null) {
			return Lists.newArrayList();
		}
		return loc.getAssociatedLines();
	}
		
	@Override
	public JsonBag save(PassFilter filter) {
		// An unauthorised filter yields an empty bag rather than a partial one.
		if (filter != null && !filter.auth(this)) {
			return new JsonBag();
		}
		DeviceObject obj = getLocation();
		JsonBag ret = new JsonBag(filter)
				.append("uid", id.getUid())
				.append("type", type.toIDD(getId().getDeviceType()))
				.append("time", time)
				.append("origin", obj != null ? obj.getPath() : "");
		if (obj != null) {
			// For an IDD filter "origin" is appended a second time, holding the origin's ID
			// string.
			if (filter instanceof PassFilterIDD) {
				ret.append("origin", obj.getId().toString());
			}
		}
		return ret;
	}

	@Override
	public String getPath(Object... path) {
		return String.format("alarms[%d]", getPosition());
	}

	@Override
	public boolean isValid() {
		return (getLocation() != null);
	}
	
	public boolean process(String value) {
		DeviceImage img = device.getImage();
		// Values of the alarm already in the image under this ID are copied first, so they stay if
		// the new text is empty.
		Alarm current = (Alarm) img.getObject(id);
		if (current != null) {
			type = current.getType();
			time = current.getTime();
			oid  = current.getOrigin();
		}

		setFieldValue(100, value);
		if (!StringUtils.hasText(value)) {
			active = false;
			// Empty text deactivates the alarm; the result is true only when an alarm was both
			// found beforehand and removed from the image.
			return (img.removeObject(id) != null) && (current != null);
		}

		/* string format: "time,type,origin" */
		String values[] = StringUtils.tokenizeToStringArray(value, ",");
		try {
			// Time arrives in seconds and is stored in milliseconds: "1234567" becomes 1234567000.
			time = Long.parseLong(values[0]) * 1000;
			int type_id = Integer.parseInt(values[1]);
			type = AlarmType.fromIDD(DeviceType.DREAM, type_id);
			oid  = IDUtils.makeID(device.getId(), values[2]);
			active = true;
			img.addObject(this);
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}

		// True when no alarm with this ID was in the image before.
		return ((current == null));
	}

	public DeviceAlarm toDeviceAlarm() {
		return new DeviceAlarm(id, oid, type, time, active);
	}

	public ID getOrigin() {
		return oid;
	}
	
	public DeviceObject getOriginObject() {
		return device.getImage().getObject(getOrigin());
	}
	public boolean isFrom(ObjectType otype) {
		DeviceObject origin = getOriginObject();
		if (origin == null) {
			return false;
		}
		return origin.getId().isTypeOf(otype);
	}
	
	public long getTime() {
		return time;
	}

	public AlarmType getType() {
		return type;
	}

	public boolean isType(AlarmType atype) {
		return getType() == atype;
	}
	
	public DeviceCommand buildClearCommand(AlarmClearType whichAlarm) {
		DeviceCommand cmd = new DeviceCommand(id.getDeviceID(), 12);
		// Indexes below 212 send two params, chosen by whichAlarm: the type or 0 for all types,
		// then this index or 0 for all alarms.
		if (id.getIddIndex() < 212) {
			cmd.appendParam(whichAlarm.isTyped() ? getType().toIDD(DeviceType.DREAM) : 0); // Clear all (0) or clear by type
			cmd.appendParam(whichAlarm.isIndividual() ? id.getIddIndex() : 0);  // This alarm's index only, or all (0)
			return cmd;
		}
		// Indexes from 212 up send a single param taken from this table; an index not listed, such
		// as 225, sends 0.
		int alarmIdd = 0;
		switch (id.getIddIndex()) {
			case 212: 
				alarmIdd = 1;
				break;
			case 213:
				alarmIdd = 4;
				break;
			case 214:
				alarmIdd = 6;
				break;
			case 215:
				alarmIdd = 8;
				break;
			case 216:
				alarmIdd = 9;
				break;
			case 217:
				alarmIdd = 5;
				break;
			case 218:
				alarmIdd = 12;
				break;
			case 219:
				alarmIdd = 13;
				break;
			case 220:
				alarmIdd = 14;
				break;
			case 221:
				alarmIdd = 15;
				break;
			case 222:
				alarmIdd = 16;
				break;
			case 223:
				alarmIdd = 17;
				break;
			case 224:
				alarmIdd = 3;
				break;
			case 227:
				alarmIdd = 19;
				break;
			case 228:
				alarmIdd = 11;
				break;
			case 229:
				alarmIdd = 22;
				break;
			case 230:
				alarmIdd = 21;
				break;
			case 231:
				alarmIdd = 24;
				break;
			case 232:
				alarmIdd = 18;
				break;
			case 233:
				alarmIdd = 20;
				break;
			case 234:
				alarmIdd = 32;
				break;
			case 257:
				alarmIdd = 34;
				break;
		}
		cmd.appendParam(alarmIdd);
		
		return cmd;
	}
}
