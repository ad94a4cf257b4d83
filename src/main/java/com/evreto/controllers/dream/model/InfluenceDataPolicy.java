/*
 * Exposes a name stored in field 103 of a device object's image fields, and on setFields gives the
 * id a sid built from its IDD index, e.g. index 2 gives INFL2.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.server.core.DeviceObject;

import java.util.Collection;

public class InfluenceDataPolicy extends DeviceObject {

	public InfluenceDataPolicy(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		id.setSid("INFL"+id.getIddIndex());
	}

	public String getName() {
		ImageField field = getNameField();
		if ( field == null ) {
			// A missing name field gives null rather than an empty string.
			return null;
		}
		return field.getValue().toString();
	}

	public ImageField getNameField() {
		return fields.getField(103);
	}

	public void setName(String name) {
		ImageField field = getNameField();
		if ( field == null ) {
			return;
		}
		// Listeners are notified only when the field exists; otherwise the call does nothing.
		field.setValue(name);
		FieldNotifier.notify(field);
	}

}
