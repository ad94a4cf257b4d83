/*
 * Builds an editable view of a project. The constructor copies id, name, country, access type,
 * target type and tags from the Project, and callers then add user and target bindings whose
 * labels are composed here. Affiliate, editable, root and impersonator are not set by the
 * constructor and keep their defaults until set. The tags map is stored as the project returns it,
 * without being copied here.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.DeviceType;
import com.evreto.server.core.AccessType;
import com.evreto.server.core.Project;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;

import java.util.Collection;
import java.util.Map;

import org.springframework.util.StringUtils;

public class ProjectEntry
{
   private String id = "";

   private String impersonator = ""; // Used during user impersonation

   private String name = "";

   private String affiliate = "";

   private String country = "";

   private boolean editable;

   private boolean root;

   private AccessType accessType = AccessType.NONE;

   private DeviceType targetType = DeviceType.UNKNOWN;

   /**
    * Users and targets are plain lists with no duplicate check, so adding the same id twice yields
    * two entries.
    */
   private Collection<Binding> users = Lists.newArrayList();

   private Collection<Binding> targets = Lists.newArrayList();

   private Map<String, String> tags = Maps.newHashMap();

   public ProjectEntry(Project project)
   {
      setId(project.getId());
      setName(project.getName());
      setCountry(project.getCountry());
      setAccessType(project.getAccessType());
      setTargetType(project.getTargetType());
      setTags(project.getTags());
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

   public AccessType getAccessType()
   {
      return accessType;
   }

   public void setAccessType(AccessType accessType)
   {
      this.accessType = accessType;
   }

   public Collection<Binding> getUsers()
   {
      return users;
   }

   public void addUser(User user, boolean bound)
   {
      if (user != null)
      {
         // The label is the username followed by the lowercased role and access type names, e.g.
         // access NONE shows as none; a null user is ignored.
         String name = String.format("%s (%s, %s)",
            user.getUsername(), user.getRole().name().toLowerCase(), user.getAccessType().name().toLowerCase());
         users.add(new Binding(name, user.getId(), bound));
      }
   }

   public Collection<Binding> getTargets()
   {
      return targets;
   }

   public void addTarget(Target target)
   {
      if (target == null)
         return;
      // A blank target name falls back to the device type name, and the serial goes first, e.g.
      // serial 1001 with no name and type UNKNOWN gives "1001 - UNKNOWN"; targets added here are
      // always bound.
      String name = StringUtils.hasText(target.getName()) ? target.getName() : target.getDeviceType().name();
      name = String.format("%s - %s", target.getSerial(), name);
      targets.add(new Binding(name, target.getId(), true));
   }

   public void addTargets(Collection<Target> targets)
   {
      // Null elements are skipped by addTarget, but the collection itself must not be null.
      for (Target target : targets)
         addTarget(target);
   }

   public boolean isEditable()
   {
      return editable;
   }

   public void setEditable(boolean editable)
   {
      this.editable = editable;
   }

   public DeviceType getTargetType()
   {
      return targetType;
   }

   public void setTargetType(DeviceType targetType)
   {
      this.targetType = targetType;
   }

   public String getImpersonator()
   {
      return impersonator;
   }

   public void setImpersonator(String aid)
   {
      this.impersonator = aid;
   }

   public Map<String, String> getTags()
   {
      return tags;
   }

   public void setTags(Map<String, String> tags)
   {
      this.tags = tags;
   }

   public boolean isRoot()
   {
      return root;
   }

   public void setRoot(boolean root)
   {
      this.root = root;
   }
}
