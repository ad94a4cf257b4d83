/*
 * Converts a filter site's mode between its integer IDD code and an enum constant; codes 0, 1 and
 * 2 map one to one, and any other code reads as CONTINUE_IRRIGATION.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum FilterSiteMode implements Serializable {
  CONTINUE_IRRIGATION, STOP_IRRIGATION, NO_FERTILIZATION;

  public static FilterSiteMode fromIDD(final int value) {
    switch (value) {
      case 0:
        return CONTINUE_IRRIGATION;
      case 1:
        return STOP_IRRIGATION;
      case 2:
        return NO_FERTILIZATION;
    }

    return CONTINUE_IRRIGATION;
  }

  public long toIDD() {
    switch (this) {
      case CONTINUE_IRRIGATION:
        return 0;
      case NO_FERTILIZATION:
        return 2;
      case STOP_IRRIGATION:
        return 1;
    }

    return 0;
  }
}
