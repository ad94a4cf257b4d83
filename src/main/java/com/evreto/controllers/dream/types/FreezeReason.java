/*
 * Converts a freeze reason between its integer IDD code and an enum constant; codes 1 to 5 name a
 * reason, and any other code, including 0, reads as NONE.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum FreezeReason implements Serializable {
  NONE, MANUAL, LOWBAT, AC_FAIL, REPEATED_FLOW, NETWORK_PROTECTION;

  /**
   * The codes do not follow declaration order: NETWORK_PROTECTION is declared last but has code 3,
   * so ordinal() cannot stand in for the code.
   */
  public static FreezeReason fromIDD(final int value) {
    switch (value) {
      case 1:
        return MANUAL;
      case 2:
        return LOWBAT;
      case 3:
        return NETWORK_PROTECTION;
      case 4:
        return AC_FAIL;
      case 5:
        return REPEATED_FLOW;
    }

    return NONE;
  }

  public long toIDD() {
    switch (this) {
      case AC_FAIL:
        return 4;
      case LOWBAT:
        return 2;
      case MANUAL:
        return 1;
      case NETWORK_PROTECTION:
        return 3;
      case REPEATED_FLOW:
        return 5;
    }

    return 0;
  }
}
