/*
 * A TargetPermission with no extra state; serial, target name and expression go to the superclass.
 */
package com.evreto.server.web.models;

public class FreeWaterMeterPermission extends TargetPermission
{
   public FreeWaterMeterPermission(int serial, String targetName, String expression)
   {
      super(serial, targetName, expression);
   }
}
