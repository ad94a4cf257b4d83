/*
 * Translates a fertilizer channel's integer IDD code (0 to 8) to one of nine states and back, and
 * classifies each state for the GenericState queries. fromIDD and toIDD are inverses for codes 0
 * to 8, and any other code reads as CLOSED. The open, close and connection answers come from the
 * state's identity, and isError groups the four fault states.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FertilizerState implements GenericState {
  CLOSED, ACTIVE, COMM_ERROR, OPENED_MANUALLY, NOT_CONNECTED, NO_PULSES, LEACKAGE, WATER_BEFORE, SHORTED;

  public static FertilizerState fromIDD(final int state) {
    switch (state) {
      case 0:
        return CLOSED;
      case 1:
        return ACTIVE;
      case 2:
        return COMM_ERROR;
      case 3:
        return OPENED_MANUALLY;
      case 4:
        return NOT_CONNECTED;
      case 5:
        return NO_PULSES;
      case 6:
        return LEACKAGE;
      case 7:
        return WATER_BEFORE;
      case 8:
        return SHORTED;
      default:
        return CLOSED;
    }
  }

  @Override
  public boolean isOpened() {
    return this == ACTIVE || this == OPENED_MANUALLY;
  }

  @Override
  public boolean canClose() {
    // Only a manual opening may be closed here; ACTIVE returns false even though it counts as
    // opened.
    return this == OPENED_MANUALLY;
  }

  @Override
  public boolean canOpen() {
    // Opening is offered only from a state that is neither opened nor NOT_CONNECTED, so ACTIVE and
    // OPENED_MANUALLY return false while fault states such as COMM_ERROR or LEACKAGE return true.
    return !isOpened() && this != NOT_CONNECTED;
  }

  @Override
  public boolean isConnected() {
    return this != NOT_CONNECTED;
  }

  @Override
  public boolean isEnabled() {
    return isConnected();
  }

  @Override
  public boolean isError() {
    switch (this) {
      case COMM_ERROR:
      case NO_PULSES:
      case LEACKAGE:
      case SHORTED:
        return true;
      default:
        return false;
    }
  }

  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    for (final FertilizerState state : FertilizerState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    switch (this) {
      case ACTIVE:
        return 1;
      case CLOSED:
        return 0;
      case COMM_ERROR:
        return 2;
      case LEACKAGE:
        return 6;
      case NOT_CONNECTED:
        return 4;
      case NO_PULSES:
        return 5;
      case OPENED_MANUALLY:
        return 3;
      case SHORTED:
        return 8;
      case WATER_BEFORE:
        return 7;
    }
    return 0;
  }

}
