/*
 * Converts an interface type between its IDD code and an enum constant, and classifies types with
 * isRtuable. The codes are sparse (1 to 4, 6 to 8, 11, 14, 15), so ordinal() does not equal the
 * code, and any unlisted code, such as 5 or 9, reads as NONE.
 */
package com.evreto.controllers.dream.types;

public enum InterfaceType {
  NONE, DC, FOUR_WIRE, TWO_WIRE, RF, AC, ANALOG, ECPH, RFG5, DC_FAST, AC_FAST;

  public static InterfaceType fromIDD(final int type) {
    switch (type) {
      case 1:
        return DC;
      case 2:
        return FOUR_WIRE;
      case 3:
        return TWO_WIRE;
      case 4:
        return RF;
      case 6:
        return AC;
      case 7:
        return ANALOG;
      case 8:
        return ECPH;
      case 11:
        return RFG5;
      case 14:
        return DC_FAST;
      case 15:
        return AC_FAST;
    }
    return NONE;
  }

  public int toIDD() {
    switch (this) {
      case AC:
        return 6;
      case AC_FAST:
        return 15;
      case ANALOG:
        return 7;
      case DC:
        return 1;
      case DC_FAST:
        return 14;
      case ECPH:
        return 8;
      case FOUR_WIRE:
        return 2;
      case RF:
        return 4;
      case RFG5:
        return 11;
      case TWO_WIRE:
        return 3;
    }
    return 0;
  }

  /**
   * True only for FOUR_WIRE, TWO_WIRE, RF, ANALOG and RFG5, because every other constant is listed
   * in the false group.
   */
  public boolean isRtuable() {
    switch (this) {
      case AC:
      case AC_FAST:
      case DC:
      case DC_FAST:
      case ECPH:
      case NONE:
        return false;
      default:
        return true;
    }
  }
}
