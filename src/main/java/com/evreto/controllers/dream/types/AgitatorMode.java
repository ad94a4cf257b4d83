/*
 * Converts agitator modes between enum values and the integer codes 0 to 3 in both directions, so
 * a round trip over that range keeps the value.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum AgitatorMode implements Serializable
  {
  BULK,
  PERIODICAL,
  ONE_SHOT,
  SEQUENCIAL;
  
  public static AgitatorMode fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return BULK;
        
      case 1:
        return PERIODICAL;
        
      case 2:
        return ONE_SHOT;

      case 3:
        return SEQUENCIAL;
        
      // Codes outside 0 to 3 are read as BULK, the same mode as code 0.
      default:
        return BULK;
      }
    }
  
  
  public long toIDD()
    {
    switch (this)
      {
      case BULK:
        return 0;
        
      case PERIODICAL:
        return 1;

      case ONE_SHOT:
        return 2;

      case SEQUENCIAL:
        return 3;

      default:
        return 0;
      }
    }

  } // End of AgitatorMode
