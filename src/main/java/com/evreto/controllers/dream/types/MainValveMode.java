/*
 * Converts a main valve mode between its IDD code and an enum constant (0 NO_DELAY, 1 OPEN_BEFORE,
 * 2 OPEN_AFTER); any other code reads as NO_DELAY.
 */
package com.evreto.controllers.dream.types;

public enum MainValveMode {
  NO_DELAY, OPEN_BEFORE, OPEN_AFTER;

  public static MainValveMode fromIDD(final int value) {
    switch (value) {
      case 0:
        return NO_DELAY;
      case 1:
        return OPEN_BEFORE;
      case 2:
        return OPEN_AFTER;
    }

    return NO_DELAY;
  }

  public long toIDD() {
    switch (this) {
      case NO_DELAY:
        return 0;
      case OPEN_BEFORE:
        return 1;
      case OPEN_AFTER:
        return 2;
    }

    return 0;
  }
}
