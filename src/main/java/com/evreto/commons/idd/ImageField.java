/*
 * Holds one addressable field of a device image as a fixed-length list of String, Boolean or Long
 * values, with type and range checks on writes and text output as "signature:pos=value" lines.
 * Text input is parsed by the field's type. When resolution is above 1, a Long slot holds a
 * decimal scaled by resolution, and Long.MIN_VALUE in that slot means an empty value. Every setter
 * funnels into setValueAt or setFloatValueAt, which keep the min/max bounds. reset() builds the
 * value list and must run before any access; the constructor calls it.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageField implements Cloneable, Serializable {

	/**
	 * Prefixes every output line, is the key compared by equals, and is parsed by
	 * getContainerIndex.
	 */
	private String signature;
	private int container;
	private int index;

	private List<Object> values;
	private boolean editable;
	private boolean urgent;

	/**
	 * Only String and Boolean get their own defaults; any other type is filled with Long zeros.
	 */
	private Class<?> type;
	private int length;
	/**
	 * Divisor for scaled Long values: at resolution 10, 2.5 is stored as 25.
	 */
	private int resolution = 1;

	/**
	 * Inclusive write bounds, widened to the full long range by reset().
	 */
	private long min;
	private long max;

	public ImageField(int container, int index, int listSize, Class<?> type, boolean editable, boolean urgent) {
		this.container = container;
		this.index = index;
		this.type = type;
		this.editable = editable;
		this.urgent = urgent;
		this.length = listSize;
		reset();
	}

	@Override
	public ImageField clone() {
		// The copy's length comes from values.size(), not length; slots share the same element
		// references.
		ImageField other = new ImageField(container, index, values.size(), type, editable, urgent);
		for (int i = 0; i < values.size(); i++) {
			other.values.set(i, values.get(i));
		}
		other.min = min;
		other.max = max;
		other.signature = signature;
		other.resolution = resolution;
		return other;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof ImageField)) {
			return false;
		}
		ImageField other = (ImageField) o;
		if (!StringUtils.equals(signature, other.signature)) {
			return false;
		}
		if (values.size() != other.values.size()) {
			return false;
		}
		for (int i = 0; i < values.size(); i++) {
			Object v1 = getValueAt(i);
			Object v2 = other.getValueAt(i);
			if (v1 == null && v2 == null) {
				continue;
			}
			if (v1 != null && v2 == null) {
				return false;
			}
			if (v1 == null && v2 != null) {
				return false;
			}
			if (!v1.equals(v2)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return signature;
	}

	/**
	 * One line per slot, e.g. signature "sig" with values [5, 7] gives "sig:0=5" and "sig:1=7".
	 */
	public List<String> toIddFormat() {
		List<String> ret = Lists.newArrayList();
		for (int i = 0; i < values.size(); i++) {
			ret.add(String.format("%s:%d=%s", signature, i, toIddValue(i)));
		}
		return ret;
	}

	/**
	 * A negative pos means every slot; a pos past the end gives an empty list.
	 */
	public List<String> toIddFormat(int pos) {
		if (pos < 0) {
			return toIddFormat();
		}
		List<String> ret = Lists.newArrayList();
		if (pos < values.size()) {
			ret.add(String.format("%s:%d=%s", signature, pos, toIddValue(pos)));
		}
		return ret;
	}

	/**
	 * Booleans print as 1 or 0, and scaled Longs print in stored units (25, not 2.5).
	 */
	public String toIddValue(int pos) {
		if (Boolean.class.equals(type)) {
			return Integer.toString(getIntValueAt(pos));
		}
		if (getResolution() > 1) {
			// Long.MIN_VALUE marks an empty (NaN) scaled value
			if (getLongValueAt(pos) == Long.MIN_VALUE) {
				return "";
			}
		}
		Object value = values.get(pos);
		return value != null ? value.toString() : "";
	}

	/**
	 * Lists "signature:i" only for slots whose value is not null.
	 */
	public List<String> toSignatureIddFormat() {
		List<String> ret = Lists.newArrayList();
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i) != null) {
				ret.add(signature + ":" + i);
			}
		}
		return ret;
	}

	/**
	 * Discards any min/max set earlier, so setMin and setMax must be called after this.
	 */
	public void reset() {
		values = Lists.newArrayList();
		min = Long.MIN_VALUE;
		max = Long.MAX_VALUE;
		for (int i = 0; i < length; i++) {
			if (String.class.equals(type)) {
				values.add("");
			}
			else if (Boolean.class.equals(type)) {
				values.add(false);
			}
			else {
				values.add(Long.valueOf(0));
			}
		}
	}

	public List<Object> getValues() {
		return values;
	}

	/**
	 * Unlike reset, keeps min/max and the list object; values must hold at least length entries or
	 * set throws.
	 */
	public void clear() {
		if (String.class.equals(type)) {
			for (int i = 0; i < length; i++) {
				values.set(i, "");
			}
		}
		else if (Boolean.class.equals(type)) {
			for (int i = 0; i < length; i++) {
				values.set(i, false);
			}
		}
		else {
			for (int i = 0; i < length; i++) {
				values.set(i, Long.valueOf(0));
			}
		}
	}

	public int getContainer() {
		return container;
	}

	public int getIndex() {
		return index;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getValue() {
		return values.get(0);
	}

	/**
	 * Silently ignores a null field or a type mismatch; after the copy, values.size() can differ
	 * from length.
	 */
	public void copyValues(ImageField field) {
		if (field == null) {
			return;
		}

		if (!field.getType().equals(this.getType())) {
			return;
		}
		List<Object> newValues = Lists.newArrayList();
		for (Object o : field.values) {
			newValues.add(o);
		}
		this.values = newValues;
	}

	/**
	 * For Strings only slot 0 is checked; for other types any non-zero reading counts, including
	 * true (1) and the Long.MIN_VALUE empty marker.
	 */
	public boolean hasValue() {
		if (String.class.equals(type)) {
			return !((String) getValue()).isEmpty();
		}

		for (int pos = 0; pos < length; pos++) {
			if (getLongValueAt(pos) != 0) {
				return true;
			}
		}
		return false;
	}

	public Object getValueAt(int position) {
		if (position < 0 || position >= values.size()) {
			return null;
		}
		return values.get(position);
	}

	public boolean setValue(Object value) {
		return setValueAt(0, value);
	}

	public boolean setValueAt(int position, Object value) {
		// Only the upper bound of position is checked here.
		if (value == null || position >= values.size()) {
			return false;
		}

		if (!validateType(value)) {
			return false;
		}

		// Floats leave before the range check because they must be scaled by resolution first.
		if (value instanceof Float) {
			return setFloatValueAt(position, (Float) value);
		}

		if (!validateRange(value)) {
			return false;
		}

		// Widening keeps a Long-typed list holding only Long objects.
		if (value instanceof Integer && Long.class.equals(type)) {
			value = Long.valueOf((Integer) value);
		}

		values.set(position, value);
		return true;
	}

	/**
	 * Out-of-range or null slots read as 0; at resolution 10 a stored 25 comes back as 2.5f.
	 */
	public Object getUserValueAt(int position) {
		if (position < 0 || position >= values.size() || values.get(position) == null) {
			return 0;
		}

		if (Boolean.class.equals(type)) {
			return ((Boolean)values.get(position)) == true ? 1 : 0;
		}
		else if (String.class.equals(type)) {
			return values.get(position).toString();
		}
		else if (getResolution() > 1) {
			return getFloatValueAt(position);
		}
		else {
			return getIntValueAt(position);
		}
	}

	public boolean setUserValue(String value) {
		if (value == null) {
			return false;
		}
		value = value.trim();
		// "1, 2" sets slots 0 and 1; commons-lang split merges adjacent commas, so "1,,2" also
		// fills only slots 0 and 1. It stops at the first failed slot and leaves earlier slots
		// written.
		if (length > 1 && value.contains(",")) {
			String[] values = StringUtils.split(value, ",");
			for (int i = 0; i < values.length; i++) {
				if (!setUserValueAt(i, values[i].trim())) {
					return false;
				}
			}
			return true;
		}

		if (resolution > 1) {
			// Blank input becomes NaN, which setFloatValueAt stores as the empty marker;
			// non-numeric text throws NumberFormatException.
			return setFloatValueAt(0, value.isEmpty() ? Float.NaN : Float.parseFloat(value));
		}
		else {
			return setStringValueAt(0, value);
		}
	}

	public boolean setUserValueAt(int pos, String value) {
		if (value == null) {
			return false;
		}

		value = value.trim();

		if (resolution > 1) {
			return setFloatValueAt(pos, value.isEmpty() ? Float.NaN : Float.parseFloat(value));
		}
		else {
			return setStringValueAt(pos, value);
		}
	}

	public boolean setStringValue(String value) {
		if (value == null) {
			return false;
		}

		value = value.trim();
		return setStringValueAt(0, value);
	}

	/**
	 * Malformed numbers throw NumberFormatException instead of returning false.
	 */
	public boolean setStringValueAt(int position, String value) {
		if (value == null) {
			return false;
		}

		value = value.trim();

		if (String.class.equals(type)) {
			return setValueAt(position, value);
		}
		else if (Boolean.class.equals(type)) {
			// Any other text is read as an integer, so "2" gives true and "0" gives false.
			if (value.startsWith("true") || value.startsWith("false")) {
				return setValueAt(position, Boolean.valueOf(value));
			}
			else {
				int intValue = Integer.parseInt(value);
				return setValueAt(position, intValue != 0);
			}
		}
		else if (Long.class.equals(type)) {
			// Blank text becomes the Long.MIN_VALUE empty marker, which passes the range check
			// only while min is still Long.MIN_VALUE.
			return setValueAt(position, value.isEmpty() ? Long.MIN_VALUE : Long.parseLong(value));
		}
		else {
			return false;
		}
	}

	/**
	 * Return values are ignored, so a rejected slot keeps its old value; a null element throws at
	 * trim.
	 */
	public void setValues(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			setStringValueAt(i, list.get(i).trim());
		}
	}

	public int getIntValue() {
		return getIntValueAt(0);
	}

	public int getIntValueAt(int position) {
		if (position < 0 || position >= values.size() || values.get(position) == null) {
			return 0;
		}

		if (Boolean.class.equals(type)) {
			return ((Boolean)values.get(position)) == true ? 1 : 0;
		}
		else if (String.class.equals(type)) {
			// A String slot reads as its hash code, not as a parsed number.
			return ((String)values.get(position)).hashCode();
		}

		// Long values beyond the int range, such as the Long.MIN_VALUE empty marker, read as the
		// nearest int.
		return Ints.saturatedCast(Long.parseLong(values.get(position).toString()));
	}

	public long getLongValue() {
		return getLongValueAt(0);
	}

	public long getLongValueAt(int position) {
		if (position < 0 || position >= values.size() || values.get(position) == null) {
			return 0;
		}

		if (Boolean.class.equals(type)) {
			return ((Boolean)values.get(position)) == true ? 1 : 0;
		}
		else if (String.class.equals(type)) {
			return ((String)values.get(position)).hashCode();
		}

		return Long.parseLong(values.get(position).toString());
	}

	public float getFloatValue() {
		return getFloatValueAt(0);
	}

	/**
	 * Returns 0 for any non-Long type; a Long slot is cast directly, so it must hold a Long
	 * object.
	 */
	public float getFloatValueAt(int position) {
		if (position < 0 || position >= values.size() || values.get(position) == null) {
			return 0;
		}

		if (!Long.class.equals(type)) {
			return 0;
		}

		long lvalue = (Long)values.get(position);
		if (lvalue == Long.MIN_VALUE) {
			return Float.NaN;
		}
		return ((float)lvalue)/resolution;
	}

	public boolean setFloatValue(float value) {
		return setFloatValueAt(0, value);
	}

	public boolean setFloatValueAt(int position, float value) {
		if (!Long.class.equals(type)) {
			return false;
		}

		// The empty marker skips the range check.
		if (Float.isNaN(value)) {
			values.set(position, Long.MIN_VALUE);
			return true;
		}

		// The cast truncates toward zero: 2.57 at resolution 10 gives 25.
		long lvalue = (long)(value * resolution);
		if (!validateRange(lvalue)) {
			return false;
		}
		values.set(position, lvalue);
		return true;
	}

	/**
	 * Only Long and Integer values are bounded; every other type passes.
	 */
	protected boolean validateRange(Object value) {
		if (value instanceof Long) {
			return ((Long)value) >= min && ((Long)value) <= max;
		}
		else if (value instanceof Integer) {
			return ((Integer)value) >= min && ((Integer)value) <= max;
		}
		else {
			return true;
		}
	}

	/**
	 * Besides an exact class match, Integer and Float may go into Long fields and Long into
	 * Integer fields.
	 */
	protected boolean validateType(Object value) {
		Class cls = value.getClass();
		if (cls.equals(type)) {
			return true;
		}
		if (Long.class.equals(type) && (cls.equals(Integer.class) || cls.equals(Float.class))) {
			return true;
		}
		if (Integer.class.equals(type) && cls.equals(Long.class)) {
			return true;
		}

		return false;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Keeps the first length values and pads with type defaults: growing from 2 to 4 adds two
	 * defaults.
	 */
	public void setLength(int length) {
		this.length = length;
		List<Object> temp = Lists.newArrayList();
		for (int i = 0; i < length; i++) {
			if (i < values.size()) {
				temp.add(values.get(i));
			}
			else {
				if (String.class.equals(type)) {
					temp.add("");
				}
				else if (Boolean.class.equals(type)) {
					temp.add(false);
				}
				else {
					temp.add(Long.valueOf(0));
				}
			}
		}
		values = temp;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * "x:3.1" gives 3; a missing ':' starts at 0, and a missing '.' or non-numeric text falls into
	 * the catch and gives 0.
	 */
	public int getContainerIndex() {
		int from = signature.indexOf(":") + 1;
		int to = signature.indexOf(".");

		try {
			return Integer.parseInt(signature.substring(from, to));
		}
		catch (Exception e) {
			return 0;
		}
	}

	public boolean isUrgent() {
		return urgent;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

}
