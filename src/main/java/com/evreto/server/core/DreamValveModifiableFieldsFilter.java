/*
 * Accepts a field only when its container is 11 and its index is 100 to 111, 113 or 115; a null
 * field and every other pair give false.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class DreamValveModifiableFieldsFilter implements ImageFieldsFilter {

	@Override
	public boolean accept(ImageField field) {
		if (field == null) {
			return false;
		}
		return accept(field.getContainer(), field.getIndex());
	}

	@Override
	public boolean accept(int container, int index) {
		if (container == 11) {
			// Indexes 112 and 114 are not listed, so they fall through and are rejected.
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
			case 111:
			case 113:
			case 115:
				return true;
			}
		}
		return false;
	}

}
