/*
 * Tags an item's change status and converts it to and from its IDD code. The code equals the
 * declaration order 0 to 5, from NONE through IMPORTED, and unknown codes read as NONE.
 */
package com.evreto.controllers.dream.types;

public enum Modification {
  NONE, NEW, MODIFIED, RESTRUCTURED, DELETED, IMPORTED;

  public static Modification fromIDD(final int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return NEW;
      case 2:
        return MODIFIED;
      case 3:
        return RESTRUCTURED;
      case 4:
        return DELETED;
      case 5:
        return IMPORTED;
    }
    return NONE;
  }

  public long toIDD() {
    switch (this) {
      case DELETED:
        return 4;
      case MODIFIED:
        return 2;
      case NEW:
        return 1;
      case NONE:
        return 0;
      case RESTRUCTURED:
        return 3;
      case IMPORTED:
        return 5;
    }
    return 0;
  }

  /**
   * True only for NONE.
   */
  public boolean isNone() {
    return equals(NONE);
  }
}
