/*
 * Accepts image fields only in container 33, with index 105, 106, 108, 109, 112 to 115, 121 or
 * 124. Every other field, including a null one, is rejected.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class SapirSequenceValveModifiableFieldsFilter implements ImageFieldsFilter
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
		// Index 107, for example, matches no case and falls through to false.
		if (container == 33)
			switch (index)
			{
				case 105: return true;
				case 106: return true;
				case 108: return true;
				case 109: return true;

				case 112: return true;
				case 113: return true;
				case 114: return true;
				case 115: return true;

				case 121: return true;
				case 124: return true;
			}
		
		return false;
	}
}
