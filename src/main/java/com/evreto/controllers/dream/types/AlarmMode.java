/*
 * Converts the alarm mode between CONTINUOUS (code 0) and PERIODIC (code 1); any other code is
 * read as CONTINUOUS.
 */
package com.evreto.controllers.dream.types;

public enum AlarmMode
  {
  CONTINUOUS,
  PERIODIC;
  
  public static AlarmMode fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return CONTINUOUS; 

      case 1:
        return PERIODIC; 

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

      case PERIODIC:
        return 1; 

      default:
        return 0; 
      }
    }
  
  } // End of AlarmMode
