/*
 * Accepts image fields only in container 27 with an index from 100 to 105 or from 108 to 111, and
 * rejects every other field.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class SapirConditionModifiableFieldsFilter implements ImageFieldsFilter
{
	@Override
	public boolean accept(ImageField imageField)
	{
		// A null field is rejected before its container and index are read.
		if (imageField == null)
			return false;
		return accept(imageField.getContainer(), imageField.getIndex());
	}

	@Override
	public boolean accept(int container, int index)
	{
		// An index not listed, such as 106 or 107, falls out of the switch and reaches the false
		// return.
		if (container == 27)
			switch (index)
			{
				case 100: return true;
				case 101: return true;
				case 102: return true;
				case 103: return true;
				case 104: return true;
				case 105: return true;
				case 108: return true;
				case 109: return true;
				case 110: return true;
				case 111: return true;
			}

		return false;
	}
}
