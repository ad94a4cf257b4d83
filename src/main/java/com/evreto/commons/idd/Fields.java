/*
 * Holds one object's ImageFields keyed by field index in a tree map, so iteration and saved output
 * run in ascending index order. Field values can be copied index by index from another instance,
 * written out as lines, or cloned as a whole set.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Maps;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Fields implements Cloneable, Serializable{

	private Map<Integer, ImageField> fields = Maps.newTreeMap();

	public Fields() {
	}

	public Fields(Collection<ImageField> fields) {
		setFields(fields);
	}

	
	@Override
	public Fields clone() {
		Fields other = new Fields();
		Map<Integer, ImageField> otherFields = Maps.newTreeMap(); 
		for (ImageField field : fields.values()) {
			otherFields.put(field.getIndex(), field.clone());
		}
		other.setFields(otherFields);
		return other;
	}
	
	public void save(OutputStream os) throws Exception {
		// Skips fields that have no value and writes each toIddFormat line with the platform line
		// separator, using the default charset.
		String EOL = System.getProperty("line.separator");
		for (ImageField field : fields.values()) {
			if (!field.hasValue()) {
				continue;
			}
			List<String> list = field.toIddFormat();
			for (String string : list) {
				os.write(string.getBytes());
				os.write(EOL.getBytes());
			}
		}
	}
	

	/**
	 * Pairs fields by index; where the other set lacks an index, null is passed on.
	 */
	public void copyValues(Fields other) {
		for (ImageField thisField : fields.values()) {
			ImageField otherField = other.getField(thisField.getIndex());
			thisField.copyValues(otherField);
		}
	}

	public Map<Integer, ImageField> getFields() {
		return fields;
	}

	public Collection<ImageField> values() {
		return fields.values();
	}

	
	public ImageField getField(int index) {
		return fields.get(index);
	}

	/**
	 * Adopts the given map itself rather than copying it.
	 */
	public void setFields(Map<Integer, ImageField> fields) {
		this.fields = fields;
	}

	public void setFields(Collection<ImageField> fields) {
		for (ImageField field : fields) {
			this.fields.put(field.getIndex(), field);
		}
	}
	
	public void setField(ImageField field) {
		this.fields.put(field.getIndex(), field);
	}

	
	public void reset() {
		fields.clear();
	}


	/**
	 * True only when a field exists at this index and its integer value is above 0.
	 */
	public boolean hasValue(int index) {
		ImageField field = getField(index);
		return field != null ? field.getIntValue() > 0: false;
	}

}
