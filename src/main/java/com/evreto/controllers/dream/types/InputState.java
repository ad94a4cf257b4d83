/*
 * Maps an input's IDD code to OPENED, CLOSED, COMM_ERROR or NOT_CONNECTED and back, and answers
 * the GenericState queries. canOpen and canClose always return false, while isOpened, isConnected,
 * isEnabled and isError follow the state.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum InputState implements GenericState {
  OPENED, CLOSED, COMM_ERROR, NOT_CONNECTED;

  /**
   * Code 0 is OPENED and 1 is CLOSED. Every code from 3 up, and every negative code, falls to the
   * default and becomes NOT_CONNECTED, which toIDD writes back as 3.
   */
  public static InputState fromIDD(final int state) {
    switch (state) {
      case 0:
        return OPENED;
      case 1:
        return CLOSED;
      case 2:
        return COMM_ERROR;
      default:
        return NOT_CONNECTED;
    }
  }

  @Override
  public boolean isOpened() {
    return this == OPENED;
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
    return this != NOT_CONNECTED;
  }

  @Override
  public boolean isEnabled() {
    return isConnected();
  }

  @Override
  public boolean isError() {
    return this == COMM_ERROR;
  }

  @SuppressWarnings("boxing")
  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    for (final InputState state : InputState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    switch (this) {
      case OPENED:
        return 0;
      case CLOSED:
        return 1;
      case COMM_ERROR:
        return 2;
      default:
        return 3;
    }
  }
}
