/*
 * Models a fertilizer set (a recipe slot) on a FertSite. Planned EC and pH are kept as tenths in
 * fields 102 and 103, a per-fertilizer dosage mode array sits in field 100, and a dosage array in
 * field 101. Each dosage is converted according to its mode's type: Long modes store the raw
 * value, and Float modes store the value ×1000 as a long. getUserValueAt and setUserValueAt send
 * indexes 100 to 103 through these converting accessors. Most writes call FieldNotifier.notify on
 * the changed field. The position comes from the ID's idd index rather than from a field.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class FertilizerSet extends DeviceObject implements Serializable {

	private FertSite site;

	public FertilizerSet(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// getPosition already returns 1..9, so no +1 is added here. Index 12 gives "FSET3".
		id.setSid("FSET" + getPosition());
 	}
 
	@Override
	public boolean isSettings(int index) {
		return false;
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		if (field == null) {
			return null;
		}
		return field.getValue().toString();
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(104);
	}

	@Override
	public String getDisplayString() {
		String name = getName();
		if (StringUtils.hasText(name)) {
			return name;
		}
		// A blank or missing name falls back to "fertilizer set #" plus the position, for example
		// "fertilizer set #4".
		return String.format("fertilizer set #%s", getPosition());
	}

	@Override
	public DeviceObject getLocation() {
		return site;
	}

	@Override
	public void setLocation(DeviceObject location) {
		// Locations that are not a FertSite are ignored and the previous site is kept.
		if (location instanceof FertSite) {
			site = (FertSite) location;
		}
	}

	@Override
	public int getPosition() {
		// Maps the idd index to 1..9: 12 % 9 = 3 gives 3, and 18 % 9 = 0 becomes 9.
		int position = id.getIddIndex() % 9;
		return position  > 0 ? position : 9;
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// A filter that refuses this object produces an empty bag.
		if (filter != null && !filter.auth(this)) {
			return new JsonBag();
		}
		JsonBag bag = new JsonBag(filter);
		bag.append("name", getName());
		// EC and pH are written only when the site has an EcphUnit.
		if (site != null) {
			EcphUnit ecphUnit = site.getEcphUnit();
			if (ecphUnit != null) {
				bag.append("ec", getEcPlanned());
				bag.append("ph", getPhPlanned());
			}
		}
		// Both arrays are created up front so they exist even when the loop runs zero times. The
		// loop length comes from the dosage field 101, and entry i of "mode" and "dosage" always
		// refers to the same fertilizer.
		bag.append("mode", Lists.newArrayList());
		bag.append("dosage", Lists.newArrayList());
		ImageField field = fields.getField(101);
		int len = field != null ? field.getLength() : 0;
		for (int i = 0; i < len; i++) {
			bag.push("mode", getDosageMode(i).toIDD());
			bag.push("dosage", getDosage(i));
		}
		return bag;
	}

	@Override
	public String getPath(Object ...context) {
		// getPosition is 1-based, so position 1 maps to sets[0]. The site must already be set
		// because its path is read.
		return String.format("%s.sets[%d]", site.getPath(), getPosition() - 1);
	}

	@Override
	public Object getUserValueAt(int index, int pos, String def) {
		// A missing field returns def. The four known indexes return values converted to user
		// units, for example a stored pH of 65 comes back as 6.5, while any other index returns
		// the field's raw value.
		ImageField field = fields.getField(index);
		if (field == null) {
			return def;
		}
		switch(index) {
		case 100:
			return getDosageMode(pos).toIDD();
		case 101:
			return getDosage(pos);
		case 102:
			return getEcPlanned();
		case 103:
			return getPhPlanned();
		}
		return field.getUserValueAt(pos);
	}

	@Override
	public boolean setUserValueAt(int index, int pos, String value) {
		switch(index) {
		case 100:
			// The string is parsed for the target index, so "6.5" at index 103 stores 65. Text
			// that cannot be parsed throws NumberFormatException from the parse call.
			return setDosageMode(pos, FertDosageMode.fromIDD(Integer.parseInt(value)));
		case 101:
			return setDosage(pos, value);
		case 102:
			return setEcPlanned(Float.parseFloat(value));
		case 103:
			return setPhPlanned(Float.parseFloat(value));
		}
		return super.setUserValueAt(index, pos, value);
	}
	
	@Override
	public void setName(String name) {
		ImageField field = getNameField();
		if (field == null) {
			return;
		}
		field.setValue(name);
		FieldNotifier.notify(field);
	}

	public float getPhPlanned() {
		ImageField field = fields.getField(103);
		if (field == null) {
			return 0F;
		}
		Long lvalue = (Long) field.getValue();
		if (lvalue == null) {
			return 0F;
		}
		// Stored as tenths, so 65 becomes 6.5.
		return (float) lvalue / 10f;
	}

	public boolean setPhPlanned(Float phPlanned) {
		ImageField field = fields.getField(103);
		if (field == null) {
			return false;
		}
		// Scaled to tenths and then truncated by longValue, so 6.57 becomes 65.7 and is stored as
		// 65. Notification fires only when setValue reports true.
		phPlanned = phPlanned * 10f;
		if (field.setValue(phPlanned.longValue())) {
			FieldNotifier.notify(field);		
			return true;
		}
		return false;
	}

	public float getEcPlanned() {
		ImageField field = fields.getField(102);
		if (field == null) {
			return 0F;
		}
		Long lvalue = (Long) field.getValue();
		if (lvalue == null) {
			return 0F;
		}
		return (float) lvalue / 10f;
	}

	public boolean setEcPlanned(Float ecPlanned) {
		ImageField field = fields.getField(102);
		if (field == null) {
			return false;
		}
		ecPlanned = ecPlanned * 10f;
		if (field.setValue(ecPlanned.longValue())) {
			FieldNotifier.notify(field);
			return true;
		}
		return false;
	}

	public FertDosageMode getDosageMode(int fertNumber) {
		ImageField field = fields.getField(100);
		if (field == null) {
			// Falls back to LITRE_M3 when the mode field is missing.
			return FertDosageMode.LITRE_M3;
		}
		return FertDosageMode.fromIDD(field.getIntValueAt(fertNumber));
	}

	public boolean setDosageMode(int fertIndex, FertDosageMode mode) {
		ImageField field = fields.getField(100);
		if (field == null) {
			return false;
		}
		field.setValueAt(fertIndex, mode.toIDD());
		FieldNotifier.notify(field);
		// The mode is written first, so the zero passed to setDosage is converted under the new
		// NONE mode.
		if (mode == FertDosageMode.NONE) {
			setDosage(fertIndex, 0L);
		}
		return true;
	}

	public Object getDosage(int fertNumber) {
		ImageField field = fields.getField(101);
		if (field == null) {
			return 0;
		}
		// A missing field returns Integer 0, and a mode without a type returns Long 0. A Long mode
		// returns the stored value, and a Float mode divides by 1000, so 2500 becomes 2.5.
		Class<?> type = getDosageMode(fertNumber).toType();
		if (type == null) {
			return 0L;
		}
		if (type.equals(Long.class)) {
			return field.getValueAt(fertNumber);
		}
		return field.getFloatValueAt(fertNumber) / 1000f;
	}

	public boolean setDosage(int fertIndex, Object value) {
		boolean ok = false;
		ImageField field = fields.getField(101);
		if (field == null) {
			return ok;
		}
		// Only value classes that match the mode's type are written. For example, "2.5" under a
		// Float mode stores 2500. A Float passed under a Long mode writes nothing and returns
		// false, though notify still runs.
		Class<?> type = getDosageMode(fertIndex).toType();
		if (type == null) {
			ok = field.setValueAt(fertIndex, 0L);
		} else if (value instanceof Long && type.equals(Long.class)) {
			ok = field.setValueAt(fertIndex, (Long) value);
		} else if (value instanceof Float && type.equals(Float.class)) {
			Float fvalue = (float) value * 1000f;
			ok = field.setValueAt(fertIndex, fvalue.longValue());
		} else if (value instanceof String && type.equals(Float.class)) {
			Float fvalue = Float.parseFloat(value.toString()) * 1000f;
			ok = field.setValueAt(fertIndex, fvalue.longValue());
		} else if (value instanceof String && type.equals(Long.class)) {
			ok = field.setValueAt(fertIndex, Long.parseLong(value.toString()));
		}
		FieldNotifier.notify(field);
		return ok;
	}

	public void clear() {
		// Resets planned pH and EC to 0, then clears the dosage array followed by the mode array.
		setPhPlanned(0F);
		setEcPlanned(0F);
		ImageField field = fields.getField(101);
		if (field != null) {
			field.clear();
		}
		FieldNotifier.notify(field);
		field = fields.getField(100);
		if (field != null) {
			field.clear();
		}
		FieldNotifier.notify(field);
	}

	public boolean isEmpty() {
		// A set counts as empty only when pH and EC are 0 and every mode is NONE. Dosage values
		// are not examined, and the loop length is taken from the dosage field 101.
		if (getPhPlanned() != 0F) {
			return false;
		}
		if (getEcPlanned() != 0F) {
			return false;
		}
		ImageField field = fields.getField(101);
		if (field == null) {
			return true;
		}
		for (int i = 0; i < field.getLength(); i++) {
			FertDosageMode mode = getDosageMode(i);
			if (!FertDosageMode.NONE.equals(mode)) {
				return false;
			}
		}
		return true;
	}

}
