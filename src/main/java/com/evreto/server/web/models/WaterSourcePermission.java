/*
 * A TargetPermission with no extra state; the constructor passes all three values to the
 * superclass.
 */
package com.evreto.server.web.models;

public class WaterSourcePermission extends TargetPermission
{
   public WaterSourcePermission(int serial, String targetName, String expression)
   {
      super(serial, targetName, expression);
   }
}
