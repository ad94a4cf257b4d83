/*
 * Accepts image fields only in container 11, with an index from 100 to 107 or equal to 109, 113,
 * 115 or 122. Every other field, including a null one, is rejected.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class SapirValveModifiableFieldsFilter implements ImageFieldsFilter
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
		// Index 108, for example, matches no case and falls through to false.
		if (container == 11)
			switch (index)
			{
				case 100: return true;
				case 101: return true;
				case 102: return true;
				case 103: return true;
				case 104: return true;
				case 105: return true;
				case 106: return true;
				case 107: return true;
				case 109: return true;
				case 113: return true;
				case 115: return true;
				case 122: return true;
			}
		
		return false;
	}
}
