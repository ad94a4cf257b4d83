/*
 * Turns device, program and schedule states into CSS color classes, Font Awesome markup and
 * localized text for web pages. Most HTML helpers pass the state name through state2color, which
 * maps it by regex to a color word, and state2fg or state2badge then wrap that word as a text- or
 * bg- class. Localized labels come from the SystemLocalizer injected with setI18n, which must be
 * set before any method that localizes is called. Program helpers add a countdown for programs
 * between cycles, and humanizeSchedule joins the start mode with either a day-cycle text or a
 * per-day run list.
 */
package com.evreto.server.web.models;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.TimeFormat;
import com.evreto.commons.utils.SystemLocalizer;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.server.core.Device;
import com.evreto.server.core.Target;

import java.util.List;
import java.util.Locale;

import org.springframework.util.StringUtils;

/**
 * This class supplies convenient methods for decorating states into user friendly texts.
 */
public class Decorator
{
   private SystemLocalizer i18n;

   public void setI18n(SystemLocalizer i18n)
   {
      this.i18n = i18n;
   }

   /** Returns the RSS icon class colored by the given state */
   public String state2rtuImage(String state)
   {
      // Yields the RSS icon plus a text- color class, e.g. state "ERROR" gives "fa-rss
      // text-danger".
      return String.format("fa-rss %s", state2fg(state));
   }

   /** Translate common operational state into the equivalent color and state */
   public String state2html(Object state, Locale locale)
   {
      // The color comes from the state's toString while the label is localized from the state
      // object itself.
      return String.format("<span class='strong %s'>%s</span>",
         state2fg(state.toString()), i18n.getState(state, locale));
   }

   /** Translate common operational state into an html icon and colored text */
   public String state2html(Object state, String icon, Locale locale)
   {
      return String.format(
         "<i class='fa fa-%s'></i> <span class='strong %s'>%s</span>",
         icon, state2fg(state.toString()), i18n.getState(state, locale));
   }

   /** Translate custom string state into its color and state */
   public String state2html(String state, String text)
   {
      return String.format("<span class='strong %s'>%s</span>",
         state2fg(state.toString()), text);
   }

   /** Translate custom string state into html icon and color text  */
   public String state2html(String state, String icon, String text)
   {
      return String.format(
         "<i class='fa fa-%s'></i> <span class='strong %s'>%s</span>",
         icon, state2fg(state.toString()), text);
   }

   /** Prepend a FA icon to the provided text */
   public String iconize(String text, String icon)
   {
      // The icon is used as the whole class attribute, not prefixed with fa fa-, and a null icon
      // returns the text unchanged.
      return icon != null ? String.format("<i class='%s'></i>&nbsp;&nbsp;%s", icon, text) : text;
   }

   /** Returns the battery voltage with colored state */
   public String battery2html(Device device, Locale locale)
   {
      // Voltage is shown with one decimal, so 12.46 renders as 12.5 V; this String.format call
      // takes the decimal separator from the JVM default locale, not from the locale argument.
      return String.format("<span class='%s'>%.1f V</span>",
         state2fg(device.getBatteryState().name()), device.getBatteryVoltage());
   }

   /** Return decorated message for alarms notification  if there any */
   public String alarms2html(boolean alarms)
   {
      return alarms ? "<i class='fa fa-bell text-danger'></i>&nbsp;" : "";
   }

   /** Translate state into its corresponding color text */
   public String state2color(String state)
   {
      // Patterns are tried in order with String.matches, which must match the whole name, and the
      // first match wins, so a state listed in two groups gets the earlier group's color. Matching
      // is case-sensitive: "RUNNING" is blue but "running" falls through to idle. WAIT.* and
      // SCHEDULED.* cover any name with those prefixes.
      if (state.matches("NONE|IDLE|UNUSED|NOT_READY|NOT_CONNECTED|CLOSED|AFTER|FINISHED"))
         return "muted";
      else if (state.matches("RUNNING|IRRIGATING|IRR_NO_FERT|FLOW|WORKING|FLUSHING|OPENED|OPEN|OPENED_BY_PROGRAM|WB|WA|ALONE|ALONE_WB|ALONE_WA|WATER_BEFORE|WATER_AFTER"))
         return "blue";
      else if (state.matches("OK|FINISHED|ACTIVE|FERT|FERTIGATING|FERTIGATION|ALONE_FERT"))
         return "primary";
      else if (state.matches(
         "DISABLED|LOWBATT|LOW|INCOMPLETE|LOOPING|FINISHED_WITH_LEFT" +
            "|WAIT.*|BETWEEN|LOW_PRESSURE|BETWEEN_CYCLES|OPENED_MANUALLY|LOW_FLOW|NO_FLOW" +
            "|FINISHED_WITH_PROBELMS|DP_FLUSHING|MAIN_DELAY|SUSPEND_PRESSURE"))
         return "orange";
      else if (state.matches(
         "FERT_FAILURE|FERT_LEAKAGE|NO_FERT_PULS|NO_PULSES|RESET|ALARM" +
            "|DEADBATT|MEASUREMENT_ERROR|INTF_ERROR|COMM_ERROR|ERROR|FROZEN|LOOPING" +
            "|RUNNING_WITH_PROBLEMS|CYCLING_ERROR|FLUSHING_WITH_ALARMS" +
            "|IRRIGATING_WITH_ALARMS|IDLE_WITH_ALARMS|HIGH_FLOW|UNRESPONSIVE_ON" +
            "|UNRESPONSIVE_OFF|DP_CYCLING|NO_FERT|SUSPEND_FLUSH|WATER_BURST|FERT_BURST" +
            "|ECPH_ALARM|SHORTED"))
         return "danger";
      else if (state.matches("SCHEDULED.*"))
         return "magenta";
      else if (state.matches("READY_CONDITION"))
         return "info";
      else
         return "idle";
   }

   /** Translate common operational state into text foreground color */
   public String state2fg(String state)
   {
      return String.format("text-%s", state2color(state));
   }

   /** Translate common operational state into text with background color */
   public String state2badge(String state, String text)
   {
      return String.format("<span class='badge bg-%s'>%s</span>",
         state2color(state), text);
   }

   /** Translate common operational state into text with background color */
   public String state2badge(Object state, Locale locale)
   {
      return state2badge(state.toString(), i18n.getState(state, locale));
   }

   /** Build readable text for current program state and display it with suitable fg */
   public String state2badge(Program program, Locale locale)
   {
      String state = i18n.getState(program.getState(), locale);
      switch (program.getState())
      {
      case BETWEEN_CYCLES:
         // The remaining time is in seconds and is turned into milliseconds before being split
         // into hours, minutes and seconds: 3725 gives 3725000 ms, so 01:02:05. The product stays
         // within int range for up to 2147483 seconds.
         int time = program.getLeftBetweenCycles() * 1000;
         String left = String.format("%02d:%02d:%02d",
            time / 3600000, time / 60000 % 60, time / 1000 % 60);
         // Programs between cycles use the warning background here instead of the color from
         // state2color.
         return String.format("<span class='badge bg-warning'>%s %s</span>", state, left);
      default:
         return String.format("<span class='badge bg-%s'>%s</span>",
            state2color(program.getState().name()), state);
      }
   }

   /** Returns the file name of suitable target state */
   public String state2icon(Target target)
   {
      // The file name is the lowercased device type name plus on or off, e.g. type UNKNOWN while
      // offline gives unknown-off.png.
      return String.format("%s-%s.png", target.getDeviceType().name().toLowerCase(), target.isOnline() ? "on" : "off");
   }

   /** Returns the file name of suitable target state */
   public String state2icon(DeviceType dtype, boolean online)
   {
      return String.format("%s-%s.png", dtype.name().toLowerCase(), online ? "on" : "off");
   }

   /**
    * Returns the Font Awesome spin class for the five listed states and an empty string for every
    * other state, so the result can be appended to any icon class.
    */
   public String getSpinning(SimpleState state)
   {
      switch (state)
      {
      case FLUSHING_WITH_ALARMS:
      case IRRIGATING_WITH_ALARMS:
      case ACTIVE:
      case FLUSHING:
      case IRRIGATING:
         return "fa-spin";
      default:
         return "";
      }
   }

   public String state2html(Program program, Locale locale)
   {
      String state = i18n.getState(program.getState(), locale);
      // Same countdown as in state2badge, but here the color still comes from state2color, so
      // BETWEEN_CYCLES text gets the orange class.
      if (program.getState() == ProgramState.BETWEEN_CYCLES)
      {
         int time = program.getLeftBetweenCycles() * 1000;
         String left = String.format("%02d:%02d:%02d",
            time / 3600000, time / 60000 % 60, time / 1000 % 60);
         state = String.format("%s %s", state, left);
      }

      return String.format("<span class='strong %s'>%s</span>",
         state2fg(program.getState().name()), state);
   }

   /** Returns the color to use according to the action type */
   public String schedule2fg(ScheduleAction action)
   {
      switch (action)
      {
      case IRRIGATION:
         return "text-info";
      case FERTIGATION:
         return "text-primary";
      case SINGLE_ACTIVATION:
         return "text-danger";
      default:
         return "text-muted";
      }
   }

   /** Convert the current action to a narrow text */
   private String dayAction2string(ScheduleAction action, boolean current)
   {
      // The current day is wrapped in brackets and other days are padded with spaces, so every
      // marker is three characters wide and the columns line up.
      switch (action)
      {
      case IRRIGATION:
         return current ? "[W]" : " W ";
      case FERTIGATION:
         return current ? "[F]" : " F ";
      case SINGLE_ACTIVATION:
         return current ? "[S]" : " S ";
      default:
         return current ? "[-]" : " - ";
      }
   }

   /** Build readable schedule text */
   public String humanizeSchedule(Dream device, Program program, Locale locale)
   {
      StringBuffer buffer = new StringBuffer();
      String comment = "";
      String start = "";
      // The start text is chosen by priority: a positive start time wins, then a start condition,
      // and only when both are zero or less is the manual-start text used.
      if (program.getStartTime() > 0)
         start = String.format(i18n.get("web.sch.3", locale), TimeFormat.HM.toMidnight(program.getStartTime(), false));
      else if (program.getStartCondition() > 0)
         start = i18n.get("web.sch.14", locale);
      else
         start = i18n.get("web.sch.15", locale); // Manual start

      // Calculate the day cycle
      int daysCycle = program.getDaysCycle();
      // A positive days cycle is described by its count plus the days left, with separate keys for
      // 0 and 1 day left and a formatted count otherwise, e.g. 3 left uses web.sch.6 with 3.
      if (daysCycle > 0)
      {
         if (daysCycle == 1)
            comment = i18n.get("web.sch.9", locale);
         else
            comment = String.format(i18n.get("web.sch.2", locale), daysCycle, getNumericPrefix(daysCycle, locale));
         comment += ", ";
         switch (program.getLeftCycleDays())
         {
         case 0:
            comment += i18n.get("web.sch.7", locale);
            break;
         case 1:
            comment += i18n.get("web.sch.8", locale);
            break;
         default:
            comment += String.format(i18n.get("web.sch.6", locale), program.getLeftCycleDays());
            break;
         }
      }
      else
      {
         // Current day is used to show its decoration
         StringBuffer buff = new StringBuffer();
         List<ScheduleAction> actions = program.getRunList();
         // The device's current day is 1-based while the run list is 0-based, so day 2 highlights
         // index 1.
         int currentDay = device.getRlistCurrentDay() - 1;
         int listSize = device.getRlistSize();

         if (!actions.isEmpty())
         {
            buff.append("<span dir='ltr'>");
            // Only days within both the device run-list size and the program's list are drawn;
            // e.g. actions IRRIGATION, FERTIGATION with current day 2 render as " W " followed by
            // a bold "[F]". An empty list leaves the comment empty, so only the start text is
            // returned.
            for (int i = 0; i < listSize && i < actions.size(); i++)
            {
               ScheduleAction action = actions.get(i);
               boolean today = (i == currentDay);
               String day = dayAction2string(action, today);
               String color = schedule2fg(action);
               buff.append(String.format("%s<span class='%s'>%s</span>%s",
                  today ? "<b>" : "", color, day, today ? "</b>" : ""));
            }
            buff.append("</span>");
            comment = buff.toString();
         }
      }

      if (StringUtils.hasText(start))
         buffer.append(start);

      if (StringUtils.hasText(comment))
      {
         // The separator is added only when start text was written, so a missing start does not
         // leave a leading comma.
         if (!buffer.toString().isEmpty())
            buffer.append(" , ");
         buffer.append(comment);
      }

      return buffer.toString();
   }

   public String humanizeConditions(Program program, Locale locale)
   {
      // Any nonzero condition value counts as set; labels are joined in the fixed order start,
      // stop, enable, disable, with commas only between present items, and no conditions yields an
      // empty string.
      boolean start = program.getStartCondition() != 0;
      boolean stop = program.getStopCondition() != 0;
      boolean enable = program.getEnableCondition() != 0;
      boolean disable = program.getDisableCondition() != 0;

      StringBuffer buf = new StringBuffer();

      if (start)
         buf.append(i18n.get("web.cond.start", locale));

      if (stop)
      {
         if (buf.length() > 0)
            buf.append(", ");
         buf.append(i18n.get("web.cond.stop", locale));
      }

      if (enable)
      {
         if (buf.length() > 0)
            buf.append(", ");
         buf.append(i18n.get("web.cond.enable", locale));
      }

      if (disable)
      {
         if (buf.length() > 0)
            buf.append(", ");
         buf.append(i18n.get("web.cond.disable", locale));
      }

      return buf.toString();
   }

   /** Constructs the numeric prefix for days cycle */
   private String getNumericPrefix(int value, Locale locale)
   {
      // Values above 3 share one key and smaller values map to web.sch.9 plus the value;
      // humanizeSchedule only passes 2 or more, so keys 11, 12 or 13 are used.
      String resource = value > 3 ? "web.sch.13" : String.format("web.sch.%d", 9 + value);
      return i18n.get(resource, locale);
   }
}
