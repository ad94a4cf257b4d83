/*
 * Maps a main valve's IDD code to one of six states and back, and classifies each state for the
 * GenericState queries. Codes 0 to 4 and 6 are used; 5 has no constant and, like any other
 * unlisted code, reads as CLOSED. A valve is opened when OPENED or OPENED_MANUALLY, in error when
 * COMM_ERROR or SHORTED, and connected unless NOT_CONNECTED.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum MainValveState implements GenericState {
  CLOSED, OPENED, COMM_ERROR, OPENED_MANUALLY, NOT_CONNECTED, SHORTED;

  public static MainValveState fromIDD(final int state) {
    switch (state) {
      case 0:
        return CLOSED;
      case 1:
        return OPENED;
      case 2:
        return COMM_ERROR;
      case 3:
        return OPENED_MANUALLY;
      case 4:
        return NOT_CONNECTED;
      case 6:
        return SHORTED;
      default:
        return CLOSED;
    }
  }

  @Override
  public boolean isOpened() {
    return this == OPENED || this == OPENED_MANUALLY;
  }

  @Override
  public boolean canClose() {
    // OPENED returns false; only OPENED_MANUALLY is closable.
    return this == OPENED_MANUALLY;
  }

  @Override
  public boolean canOpen() {
    // States that are neither opened nor NOT_CONNECTED can be opened, including COMM_ERROR and
    // SHORTED.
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
    return this == COMM_ERROR || this == SHORTED;
  }

  @SuppressWarnings("boxing")
  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    for (final MainValveState state : MainValveState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    switch (this) {
      case CLOSED:
        return 0;
      case OPENED:
        return 1;
      case COMM_ERROR:
        return 2;
      case OPENED_MANUALLY:
        return 3;
      case NOT_CONNECTED:
        return 4;
      case SHORTED:
        return 6;
    }
    return 0;
  }

}
