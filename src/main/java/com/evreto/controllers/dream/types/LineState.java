/*
 * Maps an irrigation line's IDD code (0 to 7) to one of eight states and back, and answers the
 * GenericState queries. The codes do not follow declaration order: UNKNOWN is declared first but
 * has code 4, and CLOSED has code 0. Only isEnabled depends on the state, being false for FROZEN;
 * every other query returns false.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum LineState implements GenericState {
  UNKNOWN, CLOSED, IRRIGATION, WATER_AFTER, FERTIGATION, FLUSHING, NO_PRESSURE, FROZEN;

  /**
   * Codes outside 0 to 7 fall back to CLOSED, not UNKNOWN, so fromIDD(9) gives CLOSED and toIDD
   * then writes 0.
   */
  public static LineState fromIDD(final int state) {
    switch (state) {
      case 0:
        return CLOSED;
      case 1:
        return IRRIGATION;
      case 2:
        return WATER_AFTER;
      case 3:
        return FERTIGATION;
      case 4:
        return UNKNOWN;
      case 5:
        return FLUSHING;
      case 6:
        return NO_PRESSURE;
      case 7:
        return FROZEN;
      default:
        return CLOSED;
    }
  }

  @Override
  public boolean canClose() {
    return false;
  }

  @Override
  public boolean canOpen() {
    return false;
  }

  @Override
  public boolean isConnected() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    return this != FROZEN;
  }

  @Override
  public boolean isError() {
    return false;
  }

  @Override
  public boolean isOpened() {
    return false;
  }

  @SuppressWarnings("boxing")
  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    for (final LineState state : LineState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    switch (this) {
      case CLOSED:
        return 0;
      case FERTIGATION:
        return 3;
      case FLUSHING:
        return 5;
      case FROZEN:
        return 7;
      case IRRIGATION:
        return 1;
      case NO_PRESSURE:
        return 6;
      case UNKNOWN:
        return 4;
      case WATER_AFTER:
        return 2;
    }
    return 0;
  }
}
