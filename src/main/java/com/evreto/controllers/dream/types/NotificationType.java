/*
 * Lists the notification channels and parses one from its constant name. Matching uses
 * String.equals, so it is exact and case-sensitive, and null, "sms" or any unknown string yields
 * DISABLED.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum NotificationType implements Serializable {
  DISABLED, SMS, EMAIL, BOTH;

  public static NotificationType convert(final String string) {
    if (DISABLED.toString().equals(string)) {
      return DISABLED;
    } else if (SMS.toString().equals(string)) {
      return SMS;
    } else if (EMAIL.toString().equals(string)) {
      return EMAIL;
    } else if (BOTH.toString().equals(string)) {
      return BOTH;
    }

    return DISABLED;
  }
}
