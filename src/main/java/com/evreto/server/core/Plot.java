/*
 * A container of plot elements; clone copies the identifying fields and deep-copies each
 * SeasonedItem into a fresh list.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;

/** Plot (standalone) 
 * 
 * Container of plot elements
 *
 */
  
public class Plot extends Seasoned
{
  public Plot()
  {
    // cls records the runtime class name, so a subclass records its own name.
    cls = getClass().getName();
  }

  public Plot(int id, String name)
  {
    cls = getClass().getName();
    this.did = id;
    this.name = name;
  }

  public ObjectType getType() { return ObjectType.PLOT; }
  
  public Plot clone()
  {
    Plot copy = new Plot();
    copy.cls = cls;
    copy.did = did;
    copy.id = id;
    copy.name = name;
    copy.items = Lists.newArrayList();
    for (SeasonedItem item: items)
      copy.items.add(item.clone());
    return copy;
  }
}
