/*
 * Accepts a field only when its container is 32 and its index is 100–110, 113 or 118–122. A null
 * field or any other pair is rejected; a field is checked by its container and index.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class DreamProgramModifiableFieldsFilter implements ImageFieldsFilter {

	@Override
	public boolean accept(ImageField field) {
		if (field == null) {
			return false;
		}
		return accept(field.getContainer(), field.getIndex());
	}

	@Override
	public boolean accept(int container, int index) {

		// Program container
		if (container == 32) {

			switch (index) {
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 113:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
				return true;
			}
		}
		return false;
	}
}
