/*
 * Accepts a field only when its container is 33 and its index is 105, 106, 108–115, 117–119, 121,
 * 124, 127, 130, 136 or 137. A null field or any other pair is rejected.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class DreamSequenceValveModifiableFieldsFilter implements ImageFieldsFilter {

	@Override
	public boolean accept(ImageField field) {
		if (field == null) {
			return false;
		}
		return accept(field.getContainer(), field.getIndex());
	}

	@Override
	public boolean accept(int container, int index) {

		// Sequence valve container
		if (container == 33) {

			switch (index) {
			case 105:
			case 106:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 117:
			case 118:
			case 119:
			case 121:
			case 124:
			case 127:
			case 130:
			case 136:
			case 137:
				return true;
			}
		}
		return false;
	}
}
