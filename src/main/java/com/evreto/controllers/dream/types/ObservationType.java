/*
 * Classifies observation records by an IDD code given as a string and tells which types are
 * stored. fromIDD parses the string and maps codes 1 to 10 to their types, returning UNKNOWN for
 * anything else; toIDD writes the code back as an int.
 */
package com.evreto.controllers.dream.types;

public enum ObservationType {
  UNKNOWN, SYSTEM_EVENT, ANALOG, DIGITAL, WATER_ACC, FERT_ACC, RAD_ACC, COMM_RROR, WATER_TIME_ACC, DISCONTINUITY, PROGRAM_LOG, SVALVE_LOG;

  public static ObservationType fromIDD(final String string) {
    int value;
    try {
      // A non-numeric string or null makes parseInt throw NumberFormatException and yields
      // UNKNOWN; whitespace is not trimmed, so " 4" also gives UNKNOWN.
      value = Integer.parseInt(string);
    } catch (final NumberFormatException e) {
      return UNKNOWN;
    }

    switch (value) {
      case 1:
        return SYSTEM_EVENT;
      case 2:
        return ANALOG;
      case 3:
        return DIGITAL;
      case 4:
        return WATER_ACC;
      case 5:
        return FERT_ACC;
      case 6:
        return RAD_ACC;
      case 7:
        return COMM_RROR;
      case 8:
        return WATER_TIME_ACC;
      case 9:
        return PROGRAM_LOG;
      case 10:
        return SVALVE_LOG;
    }

    return UNKNOWN;
  }

  /**
   * DISCONTINUITY has no code in either direction, so fromIDD never returns it and toIDD gives 0
   * for it, the same as for UNKNOWN.
   */
  public int toIDD() {
    switch (this) {
      case ANALOG:
        return 2;
      case COMM_RROR:
        return 7;
      case DIGITAL:
        return 3;
      case FERT_ACC:
        return 5;
      case PROGRAM_LOG:
        return 9;
      case RAD_ACC:
        return 6;
      case SVALVE_LOG:
        return 10;
      case SYSTEM_EVENT:
        return 1;
      case WATER_ACC:
        return 4;
      case WATER_TIME_ACC:
        return 8;
    }

    return 0;
  }

  public boolean isStoreable() {
    switch (this) {
      case DISCONTINUITY:
      case UNKNOWN:
        return false;
      default:
        return true;
    }
  }
}
