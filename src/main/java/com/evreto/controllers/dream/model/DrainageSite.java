/*
 * Models a drainage site whose only state of its own is a name kept in field 107. getName returns
 * null when that field is absent, and setName writes the name and notifies listeners. Its sid is
 * "DRAINAGESITE" plus the idd index, so index 4 gives "DRAINAGESITE4".
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.server.core.DeviceObject;

import java.util.Collection;

public class DrainageSite extends DeviceObject {

	public DrainageSite(ID id) {
		super(id);
	}
	
	@Override
	public boolean isSite() {
		return true;
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		
		id.setSid(String.format("DRAINAGESITE%d", id.getIddIndex()));
	}
	
	@Override
	public String getName() {
		ImageField field = getNameField();
		
		if (field == null)
			return null;
		
		return field.getValue().toString();
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(107);		
	}

	@Override
	public void setName(String name) {
		ImageField field = getNameField();
		
		if (field == null)
			return;
		
		field.setValue(name);
		
		FieldNotifier.notify(field);
	}
}
