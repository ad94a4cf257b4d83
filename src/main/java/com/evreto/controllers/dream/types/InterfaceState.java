/*
 * Maps an interface's IDD code (0 to 4) to one of five states and back, and answers the
 * GenericState queries. Only COMM_ERROR counts as a problem, and hence as an error. isConnected,
 * and through it isEnabled, along with isOpened, canOpen and canClose, always return false.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum InterfaceState implements GenericState {
  OK, COMM_ERROR, RTU_ERROR, LOWBATT, RF_TEST;

  public static InterfaceState fromIDD(final int state) {
    switch (state) {
      case 0:
        return OK;
      case 1:
        return COMM_ERROR;
      case 2:
        return RTU_ERROR;
      case 3:
        return LOWBATT;
      case 4:
        return RF_TEST;
    }
    return OK;
  }

  public boolean hasProblem() {
    switch (this) {
      case COMM_ERROR:
        return true;
      default:
        return false;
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
    return isConnected();
  }

  @Override
  public boolean isError() {
    return hasProblem();
  }

  @Override
  public boolean isOpened() {
    return false;
  }

  @SuppressWarnings("boxing")
  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    for (final InterfaceState state : InterfaceState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    // The code is the declaration index, which matches fromIDD for 0 to 4; reordering or inserting
    // constants would change the codes written out.
    return ordinal();
  }
}
