/*
 * Holds a project's identity strings, its access and target types, the user and device IDs
 * belonging to it, and free-form string tags. Equality and hashing use the four identity strings
 * only. clone copies every field into a new instance with its own collections. Tag edits go
 * through updateTag, which renames, deletes or sets a tag in one call.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.DeviceType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Project implements Identifiable, Serializable 
{
  private String id;              // project ID
  private String cls;             // POJO class
  private String name;            // project name
  private String affiliate;       // optional affiliated organization
  private String country;         // country
  private AccessType accessType;  // access type
  private DeviceType targetType;  // target type
  
  /**
   * These start as sets, so adding the same ID twice keeps one entry; setUsers and setTargets may
   * swap in any collection type.
   */
  private Collection<String> users ;   // list of users IDs that have access to the project
  private Collection<String> targets ; // list of device IDs belonging to the project
  
  // tagged project information
  private Map<String,String> tags ;

  public Project()
  {
    super();
    // Every string field starts empty, not null, so equals and hashCode have values to compare on
    // a new project.
    id = "";
    cls = getClass().getName();
    name = "";
    affiliate = "";
    country = "";
    accessType = AccessType.NONE;
    targetType = DeviceType.UNKNOWN;
    
    users = Sets.newHashSet();
    targets = Sets.newHashSet();
    // A tree map keeps tags sorted by name.
    tags = Maps.newTreeMap();
  }

  public boolean equals(Object obj)
  {
    // Compares only id, name, affiliate and country; users, targets, tags, access and target type
    // are ignored. hashCode uses the same fields.
    if (! (obj instanceof Project)) return false;
    Project project = (Project)obj;
    return id.equals(project.id) && name.equals(project.name) && affiliate.equals(project.affiliate) && country.equals(project.country);
  }

  public int hashCode()
  {
    return Arrays.hashCode(new Object[] { id, name, affiliate, country });
  }

  public Project clone()
  {
    Project project = new Project();
    project.accessType = accessType;
    project.affiliate = affiliate;
    project.cls = cls;
    project.country = country;
    project.id = id;
    project.name = name;
    // Users and targets become new lists and tags go into the copy's own tree map, so changing the
    // copy's collections leaves the original alone.
    project.targets = Lists.newArrayList(targets);
    project.users = Lists.newArrayList(users);
    project.targetType = targetType;
    project.tags.putAll(tags);
    return project;
  }

  public String toString()
  {
    return name;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getAffiliate()
  {
    return affiliate;
  }

  public void setAffiliate(String affiliate)
  {
    this.affiliate = affiliate;
  }

  public String getCountry()
  {
    return country;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public Collection<String> getUsers()
  {
    return users;
  }

  public void addUser(String uid)
  {
    users.add(uid);
  }
  
  public void removeUser(String uid)
  {
    users.remove(uid);
  }

  public void setUsers(Collection<String> users)
  {
    // Keeps the caller's collection itself, so later changes made through either reference are
    // shared.
    this.users = users;
  }

  public Collection<String> getTargets()
  {
    return targets;
  }

  public void setTargets(Collection<String> targets)
  {
    this.targets = targets;
  }

  public void addTarget(String tid)
  {
    targets.add(tid);
  }
  
  public void removeTarget(String tid)
  {
    targets.remove(tid);
  }
  
  public String getCls()
  {
    return cls;
  }
  
  public void setCls(String cls)
  {
    this.cls = cls;
  }
  
  public AccessType getAccessType()
  {
    return accessType;
  }

  public void setAccessType(AccessType p)
  {
  	accessType = p;
  }
  
  public DeviceType getTargetType()
  {
    return targetType;
  }

  public void setTargetType(DeviceType p)
  {
  	targetType = p;
  }
  
  public Map<String, String> getTags() {
    // Returns the live map; edits by the caller change this project's tags.
    return tags;
  }

  public void setTags(Map<String, String> tags) {
    this.tags = tags;
  }
  
  public Map<String, String> updateTag(String newName, String oldName, String value)
  {
    // A null name on either side leaves the tags untouched.
    if ((newName == null) || (oldName == null)) return tags;
    // Renaming drops the old key first; e.g. updateTag("site", "farm", "north") removes "farm" and
    // stores "site" = "north".
    if (!newName.equals(oldName)) tags.remove(oldName);
    // A null value deletes the tag under the new name, which after a rename removes both keys. A
    // value longer than 128 characters is cut by abbreviate to its first 125 characters plus
    // "...", exactly 128 in all.
    if (value == null) tags.remove(newName);
    else tags.put(newName, StringUtils.abbreviate(value, 128));
    return tags;
  }
}
