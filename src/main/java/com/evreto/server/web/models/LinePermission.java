/*
 * Its constructor hands serial, target name and expression to TargetPermission and adds nothing.
 */
package com.evreto.server.web.models;

public class LinePermission extends TargetPermission
{
   public LinePermission(int serial, String targetName, String expression)
   {
      super(serial, targetName, expression);
   }
}
