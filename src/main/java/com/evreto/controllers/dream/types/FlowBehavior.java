/*
 * Converts a flow behavior between its integer IDD code (0 DO_NEXT, 1 IGNORE, 2 WAIT) and an enum
 * constant; any other code reads as DO_NEXT.
 */
package com.evreto.controllers.dream.types;

public enum FlowBehavior {
  DO_NEXT, IGNORE, WAIT;

  public static FlowBehavior fromIDD(final int value) {
    switch (value) {
      case 0:
        return DO_NEXT;
      case 1:
        return IGNORE;
      case 2:
        return WAIT;
    }

    return DO_NEXT;
  }

  public long toIDD() {
    switch (this) {
      case DO_NEXT:
        return 0;
      case IGNORE:
        return 1;
      case WAIT:
        return 2;
    }

    return 0;
  }
}
