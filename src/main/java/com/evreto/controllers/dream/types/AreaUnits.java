/*
 * Converts area units to and from the integer codes 0 to 3 and builds the list of units a user can
 * pick from.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public enum AreaUnits implements Serializable
  {
  DUNAM,
  HECTARE,
  ACRE,
  HSF; 

  public static AreaUnits fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return DUNAM;
        
      case 1:
        return HECTARE;
        
      case 2:
        return ACRE;
        
      case 3:
        return HSF;

      // Unknown codes are read as DUNAM.
      default:
        return DUNAM;
      }
    }
  
  
  public long toIDD()
    {
    switch (this)
      {
      case DUNAM:
        return 0;
        
      case HECTARE:
        return 1;
        
      case ACRE:
        return 2;
        
      case HSF:
        return 3;
        
      default:
        return 0;
      }
    }

  
  /**
   * Builds a new three-unit list on each call, with HSF or DUNAM first depending on hasHsf, so the
   * two are never offered together and callers may change the list they get.
   */
  public static List<AreaUnits> toList(boolean hasHsf)
    {
    List<AreaUnits> units = Lists.newArrayList();
    if (hasHsf)
      {
      units.add(HSF);
      units.add(HECTARE);
      units.add(ACRE);
      }
    else
      {
      units.add(DUNAM);
      units.add(HECTARE);
      units.add(ACRE);
      }
    return units;
    }

  } // End of AreaUnits
