/*
 * Maps alarm causes to the field indexes 100 to 111 that hold them and back again, following the
 * declaration order of the constants. fromFieldIndex and toFieldIndex are inverses over that
 * range.
 */
package com.evreto.controllers.dream.types;

public enum AlarmCause
  {
  NO_POWER,
  IO_COMM,
  SHORT,
  RTU_COMM,
  NO_PRESSURE,
  WATER_BURST,
  FERT_BURST,
  FILTER_LOOP,
  NO_FERT_FLOW,
  WATER_OVERFLOW,
  WATER_LOW_FLOW,
  PUMP_FAILURE;
  
  /**
   * For example, field index 105 gives WATER_BURST, and WATER_BURST.toFieldIndex() gives 105
   * again.
   */
  public static AlarmCause fromFieldIndex(int fieldIndex)
    {
    switch (fieldIndex)
      {
      case 100:
        return NO_POWER;

      case 101:
        return IO_COMM;

      case 102:
        return SHORT;

      case 103:
        return RTU_COMM;

      case 104:
        return NO_PRESSURE;

      case 105:
        return WATER_BURST;

      case 106:
        return FERT_BURST;

      case 107:
        return FILTER_LOOP;

      case 108:
        return NO_FERT_FLOW;

      case 109:
        return WATER_OVERFLOW;

      case 110:
        return WATER_LOW_FLOW;

      case 111:
        return PUMP_FAILURE;

      // Any index outside 100 to 111 is reported as NO_POWER, so an unknown field cannot be told
      // apart from index 100.
      default:
        return NO_POWER;
      }
    }
  
  public int toFieldIndex()
    {
    switch (this)
      {
      case NO_POWER:
        return 100;

      case IO_COMM:
        return 101;

      case SHORT:
        return 102;

      case RTU_COMM:
        return 103;

      case NO_PRESSURE:
        return 104;

      case WATER_BURST:
        return 105;

      case FERT_BURST:
        return 106;

      case FILTER_LOOP:
        return 107;

      case NO_FERT_FLOW:
        return 108;

      case WATER_OVERFLOW:
        return 109;

      case WATER_LOW_FLOW:
        return 110;

      case PUMP_FAILURE:
        return 111;

      default:
        return 100;
      }
    }
  
  } // End of AlarmCause
