/*
 * Maps accessory types to and from the integer codes used by device fields. fromIDD turns codes 1
 * to 4 into types, and toIDD turns them back.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum AccType implements Serializable
  {
  ALL,
  WATER_VALVE,
  WATER_WM,
  FERT_VALVE,
  FERT_FERT;
  
  public static AccType fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 1:
        return WATER_VALVE;
        
      case 2:
        return WATER_WM;
        
      case 3:
        return FERT_VALVE;
        
      case 4:
        return FERT_FERT;
        
      // Any other code, including 0, falls back to ALL, which toIDD writes back as 0.
      default:
        return ALL;
      }
    }
  
  
  public long toIDD()
    {
    switch (this)
      {
      case WATER_VALVE:
        return 1;
        
      case WATER_WM:
        return 2;
        
      case FERT_VALVE:
        return 3;
        
      case FERT_FERT:
        return 4;
        
      default:
        return 0;
      }
    }
  
  } // End of AccType
