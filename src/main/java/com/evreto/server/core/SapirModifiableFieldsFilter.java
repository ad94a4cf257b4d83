/*
 * Accepts image fields only in container 1, and only for a fixed set of 31 indices between 150 and
 * 276. Every other field, including a null one, is rejected.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public class SapirModifiableFieldsFilter implements ImageFieldsFilter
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
		// Indices inside the covered range are not all accepted: 152, for example, matches no case
		// and falls through to false. The same index in any container other than 1 is also
		// rejected.
		if (container == 1)
			switch (index)
			{
				case 150: return true;
				case 151: return true;
				case 156: return true;
				case 157: return true;
				case 159: return true;
				case 162: return true;
				case 164: return true;
				case 165: return true;
				case 166: return true;
				case 168: return true;

				case 183: return true;
				case 184: return true;
				case 185: return true;
				case 186: return true;
				case 188: return true;
				case 189: return true;
				case 190: return true;

				case 191: return true;
				case 199: return true;

				case 236: return true;
				case 247: return true;
				case 248: return true;
				case 254: return true;
				case 256: return true;
				case 259: return true;
				case 262: return true;
				case 265: return true;
				case 267: return true;
				case 269: return true;
				case 274: return true;
				case 276: return true;
			}
		
		return false;
	}
}
