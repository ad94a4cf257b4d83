/*
 * Holds what a target's state box shows: identity, firmware, link, image and a list of labelled
 * state values. States are kept in insertion order and read back by index, from 0 to getNofState()
 * minus one.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.Pair;

import java.util.List;

public class TargetStateEntry
{
   private String name;

   private String serial;

   private boolean online;

   private String firmware;

   private String link;

   private String backgrounColor = "#fff"; // Default background for state box 

   private String image;

   private List<Pair<String, String>> states = Lists.newArrayList();

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getSerial()
   {
      return serial;
   }

   public void setSerial(String serial)
   {
      this.serial = serial;
   }

   public boolean isOnline()
   {
      return online;
   }

   public void setOnline(boolean online)
   {
      this.online = online;
      // Setting online also resets the background, so a custom color set earlier is overwritten;
      // call setBackgrounColor after setOnline to keep it.
      setBackgrounColor(online ? "#fff" : "#f9f9f9"); // Dimmed background when offline
   }

   public String getLink()
   {
      return link;
   }

   public void setLink(String link)
   {
      this.link = link;
   }

   public String getBackgrounColor()
   {
      return backgrounColor;
   }

   public void setBackgrounColor(String backgrounColor)
   {
      this.backgrounColor = backgrounColor;
   }

   public String getImage()
   {
      return image;
   }

   public void setImage(String image)
   {
      this.image = image;
   }

   public String getFirmware()
   {
      return firmware;
   }

   public void setFirmware(String firmware)
   {
      this.firmware = firmware;
   }

   public int getNofState()
   {
      return states.size();
   }

   public String getStateName(int index)
   {
      // The index must be below getNofState(); otherwise List.get throws
      // IndexOutOfBoundsException.
      return states.get(index).getFirst();
   }

   public String getStateValue(int index)
   {
      return states.get(index).getSecond();
   }

   public void addState(String name, String value)
   {
      // Duplicate names are kept as separate entries.
      states.add(new Pair<String, String>(name, value));
   }
}
