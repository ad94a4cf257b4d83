/*
 * Pairs a display name with a target or user id and a bound flag for listing in forms. Equality
 * looks only at the id and ordering only at the name, so sorted lists and lookups use different
 * keys.
 */
package com.evreto.server.web.models;

public class Binding implements Comparable<Binding>
{
   private boolean bound;

   private String name = ""; // Name of target or user

   private String id = ""; // Target or user ID

   public Binding()
   {
   }

   public Binding(String name, String id, boolean bound)
   {
      this.name = name;
      this.id = id;
      this.bound = bound;
   }

   @Override
   public boolean equals(Object other)
   {
      if (other instanceof Binding)
         return id.equals(((Binding) other).id);
      return false;
   }

   @Override
   public int compareTo(Binding o)
   {
      // Ordering is by name alone and is case-sensitive, so "Zone" sorts before "area".
      return name.compareTo(o.name);
   }

   public boolean isBound()
   {
      return bound;
   }

   public void setBound(boolean bound)
   {
      this.bound = bound;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getId()
   {
      return id;
   }

   public void setId(String id)
   {
      this.id = id;
   }
}
