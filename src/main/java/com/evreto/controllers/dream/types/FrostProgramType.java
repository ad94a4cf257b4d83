/*
 * Holds frost program types in two parallel sets, C0 to C3 and F0 to F3, with NONE shared by both.
 * fromIDD and values pick the F set when us is true and the C set otherwise. toIDD maps both sets
 * onto the same codes 1 to 4.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public enum FrostProgramType implements Serializable {
  NONE, C0, C1, C2, C3, F0, F1, F2, F3;

  public static FrostProgramType fromIDD(final int type, final boolean us) {
    switch (type) {
      case 1:
        return us ? F0 : C0;
      case 2:
        return us ? F1 : C1;
      case 3:
        return us ? F2 : C2;
      case 4:
        return us ? F3 : C3;
    }
    return NONE;
  }

  /**
   * Returns five entries: NONE first, then the selected set in code order. For example, us=false
   * gives NONE, C0, C1, C2, C3.
   */
  public static List<FrostProgramType> values(final boolean us) {
    final List<FrostProgramType> ret = Lists.newArrayList();
    ret.add(NONE);
    ret.add(us ? F0 : C0);
    ret.add(us ? F1 : C1);
    ret.add(us ? F2 : C2);
    ret.add(us ? F3 : C3);
    return ret;
  }

  public long toIDD() {
    switch (this) {
      case C0:
      case F0:
        return 1;
      case C1:
      case F1:
        return 2;
      case C2:
      case F2:
        return 3;
      case C3:
      case F3:
        return 4;
    }

    return 0;
  }
}
