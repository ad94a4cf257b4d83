/*
 * Converts booster modes between enum values and integer codes: CONTINUOUS is 0 and ALTERNATING is
 * 1, and any other code is read as CONTINUOUS.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum BoosterMode implements Serializable
  {
  CONTINUOUS,
  ALTERNATING;

  public static BoosterMode fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return CONTINUOUS;
        
      case 1:
        return ALTERNATING;
        
      default:
        return CONTINUOUS;
      }
    }
  
  
  public long toIDD()
    {
    switch (this)
      {
      case CONTINUOUS:
        return 0;
        
      case ALTERNATING:
        return 1;

      default:
        return 0;
      }
    }

  } // End of BoosterMode
