/*
 * Accepts image fields only in container 32, with an index from 100 to 110, equal to 113, or from
 * 118 to 122. Every other field, including a null one, is rejected.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class SapirProgramModifiableFieldsFilter implements ImageFieldsFilter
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
		// Index 111, for example, matches no case and falls through to false. Index 100 in any
		// container other than 32 is also rejected.
		if (container == 32)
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
				case 108: return true;
				case 109: return true;
				case 110: return true;
				case 113: return true;
				case 118: return true;
				case 119: return true;
				case 120: return true;
				case 121: return true;
				case 122: return true;
			}
		
		return false;
	}
}
