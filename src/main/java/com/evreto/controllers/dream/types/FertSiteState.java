/*
 * Maps a fertigation site's integer IDD code (0, 1, 2) to one of three states and back, and
 * answers the GenericState queries for it. Only isOpened depends on the state: any state other
 * than NOT_ACTIVE counts as opened. Every other query returns false, so isEnabled is false too.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FertSiteState implements GenericState {
  NOT_ACTIVE, WATER_BEFORE, FERTIGATION;

  /**
   * Unknown codes, such as 3 or -1, fall through the switch and become NOT_ACTIVE, so
   * toIDD(fromIDD(3)) yields 0 rather than 3.
   */
  public static FertSiteState fromIDD(final int value) {
    switch (value) {
      case 0:
        return NOT_ACTIVE;
      case 1:
        return WATER_BEFORE;
      case 2:
        return FERTIGATION;
    }

    return NOT_ACTIVE;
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
    return false;
  }

  @Override
  public boolean isOpened() {
    return !equals(NOT_ACTIVE);
  }

  @SuppressWarnings("boxing")
  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    for (final FertSiteState state : FertSiteState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    switch (this) {
      case FERTIGATION:
        return 2;
      case NOT_ACTIVE:
        return 0;
      case WATER_BEFORE:
        return 1;
    }
    return 0;
  }
}
