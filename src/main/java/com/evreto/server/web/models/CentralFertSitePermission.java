/*
 * Adds nothing to TargetPermission; its constructor forwards serial, target name and expression
 * unchanged.
 */
package com.evreto.server.web.models;

public class CentralFertSitePermission extends TargetPermission
{
   public CentralFertSitePermission(int serial, String targetName, String expression)
   {
      super(serial, targetName, expression);
   }
}
