/*
 * Builds a push notification request as a JsonBag holding a token list, delivery options, a
 * notification map and a data map. The constructor fills every option with a default. The chained
 * setters return this and edit either the bag's options or the two maps kept as fields, which were
 * appended into the bag at construction. toString renders the bag, while the test flag and the
 * destination stay outside it and are read only through their getters.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.utils.JsonBag;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Represents a generic push message.
 */

public class PushMessage implements Serializable
{
  /**
   * Channel names and sound file names usable with setChannel and setSound.
   */
  public static final String CHANNEL_ALARM  = "spot3-alarm";
  public static final String CHANNEL_INFO   = "spot3-info";
  public static final String CHANNEL_SILENT = "spot3-silent";
  
  public static final String SOUND_ALARM = "alarm.wav";
  public static final String SOUND_INFO  = "squeak.wav";
  
  private Map<String, Object> notification;
  private Map<String, Object> data;
  private JsonBag bag;
  private boolean test;

  /**
   * Static and shared by every instance, and static fields are not serialized, so IDs restart at 1
   * in each new JVM.
   */
  private static long counter;
  
  private long id;
  private String destination = "";
  
  //------------------------------------------------------------------------
  
  public PushMessage()
  {
    // Pre-increment makes the first message's ID 1, the next 2, and so on.
    id = ++counter;
    bag = new JsonBag();
    bag.append("registration_ids", Lists.newArrayList()); // Provide token list
    bag.append("priority", "high");
    // Written as a long, 14400 seconds; setTimeToLive replaces it with the caller's value.
    bag.append("time_to_live", 4 * 3600L); // 4 hours
    bag.append("dry_run", false);
    bag.append("restricted_package_name", ""); // No restriction
    
    notification = Maps.newHashMap();
    notification.put("title", "Spot notification");
    notification.put("body", "");
    notification.put("click_action", "FCM_PLUGIN_ACTIVITY");
    notification.put("icon", "fcm_push_icon");
    notification.put("color", "#3a5a7a");
    // The setters edit these field maps after they are appended here.
    bag.append("notification", notification);

    data = Maps.newHashMap();
    bag.append("data", data);
  }
  
  // --------------------------------------------------------------------
  
  public String toString()
  {
    return bag.toString();
  }

  // --------------------------------------------------------------------
  
  public PushMessage setTest(boolean test)
  {
    this.test = test;
    return this;
  }
  
  // --------------------------------------------------------------------
  
  public PushMessage addTokens(Collection<String> tokens)
  {
    // Writes the caller's collection under the same key the constructor set to an empty list;
    // getTokens reads that key back.
    bag.append("registration_ids", tokens);
    return this;
  }

  // --------------------------------------------------------------------
  
  public PushMessage setHighPriority(boolean high)
  {
    // false gives "normal" rather than dropping the key.
    bag.append("priority", high ? "high" : "normal");
    return this;
  }

  // --------------------------------------------------------------------

  public PushMessage setTimeToLive(long secs)
  {
    bag.append("time_to_live", secs);
    return this;
  }

  // --------------------------------------------------------------------

  public PushMessage setDryRun(boolean dry)
  {
    bag.append("dry_run", dry);
    return this;
  }
  
  // --------------------------------------------------------------------

  public PushMessage setRestrictedPackage(String pack)
  {
    bag.append("restricted_package_name", pack);
    return this;
  }

  // --------------------------------------------------------------------
  
  public PushMessage setTitle(String title)
  {
    notification.put("title", title);
    return this;
  }
  
  // --------------------------------------------------------------------
  
  public PushMessage setBody(String body)
  {
    notification.put("body", body);
    return this;
  }
  
  // --------------------------------------------------------------------

  public PushMessage setSound(String sound)
  {
    // No sound key exists until this is called.
    notification.put("sound", sound);
    return this;
  }

  // --------------------------------------------------------------------

  public PushMessage setChannel(String channel)
  {
    // Sets android_channel_id, which the constructor leaves unset.
    notification.put("android_channel_id", channel);
    return this;
  }
  
  // --------------------------------------------------------------------
  
  public PushMessage setClickAction(String action)
  {
    notification.put("click_action", action);
    return this;
  }

  // --------------------------------------------------------------------

  public PushMessage setParam(String key, Object value)
  {
    // Data entries sit apart from the notification map; setting the same key again replaces its
    // value.
    data.put(key, value);
    return this;
  }

  // --------------------------------------------------------------------
  
  public PushMessage setDestination(String destination)
  {
    // Null becomes an empty string, so getDestination never returns null.
    this.destination = (destination != null) ? destination : "";
    return this;
  }
  
  // --------------------------------------------------------------------
  
  public boolean isTest()
  {
    return test;
  }
  
  // --------------------------------------------------------------------
  
  public long getID()
  {
    return id;
  }
  
  // --------------------------------------------------------------------
  
  public String getMessage()
  {
    // Reads the body back from the notification map; it is an empty string until setBody is
    // called.
    return (String)notification.get("body");
  }

  // --------------------------------------------------------------------

  public String getTitle()
  {
    return (String)notification.get("title");
  }
  
  // --------------------------------------------------------------------
  
  @SuppressWarnings("unchecked")
  public Collection<String> getTokens()
  {
    // Unchecked cast of the value stored under registration_ids.
    return (Collection<String>)bag.get("registration_ids");
  }
  
  // --------------------------------------------------------------------

  public String getDestination()
  {
    return destination;
  }
}
