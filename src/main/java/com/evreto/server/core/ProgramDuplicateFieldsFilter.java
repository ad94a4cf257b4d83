/*
 * Picks out the image fields that duplicating an irrigation program resets to defaults, matching
 * on the field's container and index.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

/**
 * When duplicating an irrigation program some fields should not be
 * copied but set to their default values.
 */

public class ProgramDuplicateFieldsFilter implements ImageFieldsFilter
{
  @Override
  public boolean accept(ImageField field)
  {
    // A null field is never accepted.
    if (field == null) return false;
    return accept(field.getContainer(), field.getIndex());
  }
  
  //----------------------------------------------------------------

  public boolean accept(int container, int index)
  {
    // Only containers 32 and 33 have listed indexes; e.g. (32, 110) is accepted but (33, 110) and
    // any other container return false.
    if (container == 32)
    {
      switch (index)
      {
      case 110:
      case 118:
      case 119:
        return true;
      default:
        break;
      }
    }
    else if (container == 33)
    {
      switch (index)
      {
      case 108:
      case 115:
      case 116:
      case 119:
      case 120:
      case 122:
      case 123:
      case 125:
      case 126:
      case 128:
      case 129:
      case 131:
      case 132:
        return true;
      default:
        break;
      }
    }
    return false;
  }
}
