/*
 * Models a valve group whose member list lives in field 1 as a comma-separated string of 1-based
 * valve numbers. getValveIndexes parses that string. getValves turns each number into the valve
 * object at index number minus one. setValves writes the string back from 0-based indexes.
 */
package com.evreto.controllers.agrotal.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.util.List;

import org.springframework.util.StringUtils;

public class ValveGroup extends DeviceObject {
  public ValveGroup(ID id) {
    super(id);
    
    // The short id G plus the 1-based number is the form Program.add parses for groups.
    id.setSid(String.format("G%d", getPosition() + 1));
  }
  
  @Override
  public boolean isSettings(int index) {
    return false;
  }
  
  @Override
  public int getPosition() {
    return id.getIddIndex();
  }
  
  public List<Integer> getValveIndexes() {
    List<Integer> list = Lists.newArrayList();
    
    ImageField field = fields.getField(1);
    if (field == null) {
      return list;
    }
    
    String[] arr = StringUtils.tokenizeToStringArray(field.getValue().toString(), ",");
    for (String string : arr) {
      try {
        // Tokens that are not integers are skipped without error.
        list.add(Integer.parseInt(string.trim()));
      }
      catch (NumberFormatException e) {
      }
    }
    
    return list;
  }
  
  public List<Valve> getValves() {
    List<Valve> valves = Lists.newArrayList();
    
    DeviceImage image = device.getImage();
    
    for (int vid : getValveIndexes()) {
      Valve valve = (Valve)image.getObject(3, vid - 1);
      valves.add(valve);
    }

    return valves;
  }
  
  public void setValves(List<String> list) {
    List<Integer> valves = Lists.newArrayList();
    
    if (list != null) {
      // A group holds at most eight valves.
      if (list.size() > 8) {
        throw new IllegalArgumentException("too many valves");
      }
      
      for (String string : list) {
        // Input is 0-based, so "0" and "4" are stored as "1,5". A null list stores an empty
        // string, and a non-numeric entry throws NumberFormatException.
        valves.add(Integer.parseInt(string) + 1);
      }
    }
    
    setFieldValue(1, StringUtils.collectionToCommaDelimitedString(valves));
  }
}
