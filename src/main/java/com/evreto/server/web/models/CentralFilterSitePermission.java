/*
 * Holds no state of its own; the constructor passes all three values to TargetPermission.
 */
package com.evreto.server.web.models;

public class CentralFilterSitePermission extends TargetPermission
{
   public CentralFilterSitePermission(int serial, String targetName, String expression)
   {
      super(serial, targetName, expression);
   }
}
