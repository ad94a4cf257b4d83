/*
 * Accepts a field only when its container is 27 and its index is 100–105 or 107–111, so 106 is
 * rejected. A null field is rejected, and a field is checked by its container and index.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class DreamConditionModifiableFieldsFilter implements ImageFieldsFilter {

	@Override
	public boolean accept(ImageField field) {
		if (field == null) {
			return false;
		}
		return accept(field.getContainer(), field.getIndex());
	}

	@Override
	public boolean accept(int container, int index) {

		// Condition container
		if (container == 27) {

			switch (index) {
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
				return true;
			}
		}
		return false;
	}
}
