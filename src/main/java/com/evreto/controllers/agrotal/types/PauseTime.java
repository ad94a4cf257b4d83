/*
 * Turns a pause choice into a number of minutes; only TODAY depends on the current time and the
 * given zone.
 */
package com.evreto.controllers.agrotal.types;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public enum PauseTime {
    UNTIL_RESUMED, MIN30, H1, H2, H4, H8, TODAY;

    public int toMinutes(TimeZone tz) {
        switch (this) {
            case MIN30:
                return 30;
            case H1:
                return 60;
            case H2:
                return 120;
            case H4:
                return 240;
            case H8:
                return 480;
            case TODAY:
                // Minutes left until the next midnight in the given zone, rounded down by integer
                // division: at 23:30:45 this gives 29.
                DateTime midnight = new DateTime(DateTimeZone.forTimeZone(tz)).withTimeAtStartOfDay().plusDays(1);
                return (int) ((midnight.getMillis() - System.currentTimeMillis()) / 60000);
        }
        // UNTIL_RESUMED lands here and gets 5999 minutes, one short of 100 hours.
        return 100 * 60 - 1;
    }
}
