/*
 * Groups device objects under one site identity made of an ID plus a SiteType. Factory methods
 * build that identity from a PESSL station name, the fixed name Davis, a Sensor, or a data-source
 * string. add, remove and clear then manage the members, which are kept in a tree set. Queries
 * filter members by class, test membership by ID, or take the device ID from a member, and save
 * writes the site and its members to a JsonBag.
 */
package com.evreto.server.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.model.Sensor;

import java.util.List;
import java.util.Set;

/**********************************************************************
 * Object site is a container for the objects that belong to the site.
 * An object site is identified by its ID; for PESSL or DAVIS sites the
 * ID is built from the hash code of the station name. In order to
 * differentiate sites with the same IDs the site type is used.
 */

public class ObjectSite extends DeviceObject
{
  /**
   * A tree set orders members by their natural ordering and uses compareTo, not equals, to drop
   * duplicates and to find the member that remove takes out.
   */
  private Set<DeviceObject> objects;
  private SiteType type;
  private String name;

  //-------------------------------------------------------

  public ObjectSite(ID id, SiteType type, String name)
  {
    super(id);
    this.type = type;
    this.name = name;
    this.objects = Sets.newTreeSet();
  }

  //-------------------------------------------------------

  public static ObjectSite makePESSL(ID device, String stationName)
  {
    // A null station name throws NullPointerException at hashCode.
    int id = stationName.hashCode();
    ID oid = new ID(device, 1002, id);
    return new ObjectSite(oid, SiteType.PESSL, stationName);
  }

  //-------------------------------------------------------

  public static ObjectSite makeDAVIS(ID device)
  {
    int id = "Davis".hashCode();
    ID oid = new ID(device, 1002, id);
    return new ObjectSite(oid, SiteType.DAVIS, "Davis");
  }

  //-------------------------------------------------------
      
  public static ObjectSite fromSensor(Sensor sensor)
  {
    ID id = sensor.getSiteID();
    return new ObjectSite(id, sensor.getSiteType(), sensor.getSiteName());
  }
    
  //-------------------------------------------------------

  public static ObjectSite fromDataSource(ID devId, String dataSource)
  {
    // ID, type and name are all derived from the same data-source string by IDUtils.
    ID id = IDUtils.makeObjectSiteID(devId, dataSource);
    SiteType type = IDUtils.getObjectSiteType(dataSource);
    String name = IDUtils.getObjectSiteID(dataSource);
    return new ObjectSite(id, type, name);
  }

  //-------------------------------------------------------

  public <T> Iterable<T> getIterable(Class<T> type)
  {
    // Returns a lazy view, so it reflects later changes to the members; adding or removing while
    // iterating it fails with ConcurrentModificationException.
    return Iterables.filter(objects, type);
  }

  //-------------------------------------------------------

  public <T extends Comparable> List<T> getObjects(Class<T> type)
  {
    Iterable<T> iterable = getIterable(type);
    // Copies the filtered members into a new list, so later add or remove calls do not affect the
    // result.
    return Lists.newArrayList(iterable);
  }

  //-------------------------------------------------------

  public boolean equals(Object obj)
  {
    if (! (obj instanceof ObjectSite)) return false;
    ObjectSite site = (ObjectSite)obj;
    // Two sites with the same ID but different types are not equal.
    return id.equals(site.id) && type.equals(site.type);
  }

  //-------------------------------------------------------

  public String toString()
  {
    return String.format("%s.%s", type, id);
  }

  //-------------------------------------------------------

  public String getName() 
  { 
    return name; 
  }

  //-------------------------------------------------------

  public void setName(String name) 
  { 
    this.name = name; 
  }

  //-------------------------------------------------------
  
  public void add(DeviceObject obj)
  {
    objects.add(obj);
  }

  //-------------------------------------------------------

  /** 
   * Removes an object. To be used for objects whose parent or
   * container is this site object.
   */

  public void remove(DeviceObject object)
  {
    objects.remove(object);
  }

  //-------------------------------------------------------

  public void clear()
  {
    objects.clear();
  }

  //-------------------------------------------------------

  public boolean isEmpty()
  {
    return objects.isEmpty();
  }

  //-------------------------------------------------------

  public SiteType getType() 
  { 
    return type; 
  }

  //-------------------------------------------------------

  public ID getDeviceID()
  {
    if (objects.isEmpty()) return null;
    // An empty site gives null; otherwise the result comes from the member that sorts first in the
    // tree set.
    return objects.iterator().next().getDeviceID();
  }

  //-------------------------------------------------------

  public boolean contains(ID oid)
  {
    if (oid == null) return false;
    // Linear scan over all members comparing their IDs; a null ID matches nothing.
    for (DeviceObject dev: objects)
      if (dev.getId().equals(oid)) return true;
    return false;
  }

  //-------------------------------------------------------

  /**
   * Checks whether the given object is the only object of this site.
   */

  public boolean containsOnly(ID oid)
  {
    // A site with exactly one member whose ID is oid passes; an empty site or one with two members
    // never does.
    return objects.size() == 1 && contains(oid);
  }

  //-------------------------------------------------------

  public JsonBag save(PassFilter filter)
  {
    // The filter can reject the site; a rejected site is saved as an empty bag with no name, type
    // or members, and a null filter saves everything.
    if ((filter != null) && ! filter.auth(this)) return new JsonBag();
    JsonBag json = super.save(filter)
      .append("name", name)
      .append("type", type.ordinal());
    
    //--- Save contained objects: IDs for an IDD filter, paths otherwise.
    json.append("objects", Lists.newArrayList());
    for (DeviceObject obj: objects)
      json.push("objects", (filter instanceof PassFilterIDD) ? obj.getId().toString() : obj.getPath());
    return json;
  }

  //-------------------------------------------------
}
