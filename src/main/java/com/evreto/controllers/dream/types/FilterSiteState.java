/*
 * Maps a filter site's IDD code (0 to 3) to CLOSED, FLUSHING, IRRIGATING or LOOPING and back, and
 * answers the GenericState queries. Any state but CLOSED reports isOpened, and isFlushing singles
 * out FLUSHING. The remaining queries always return false, so isEnabled is false as well.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum FilterSiteState implements GenericState {
  CLOSED, FLUSHING, IRRIGATING, LOOPING;

  /**
   * Codes outside 0 to 3 fall back to CLOSED, so a value of 4 round-trips to 0.
   */
  public static FilterSiteState fromIDD(final int state) {
    switch (state) {
      case 0:
        return CLOSED;
      case 1:
        return FLUSHING;
      case 2:
        return IRRIGATING;
      case 3:
        return LOOPING;
    }

    return CLOSED;
  }

  public boolean isFlushing() {
    return equals(FLUSHING);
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
    return !equals(CLOSED);
  }

  @SuppressWarnings("boxing")
  @Override
  public List<GenericState> list() {
    final List<GenericState> list = Lists.newArrayList();

    // Each call builds a new list in declaration order, so a caller may modify it without
    // affecting other callers.
    for (final FilterSiteState state : FilterSiteState.values()) {
      list.add(state);
    }

    return list;
  }

  @Override
  public int toIDD() {
    switch (this) {
      case CLOSED:
        return 0;
      case FLUSHING:
        return 1;
      case IRRIGATING:
        return 2;
      case LOOPING:
        return 3;
    }
    return 0;
  }

}
