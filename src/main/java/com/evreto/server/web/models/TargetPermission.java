package com.evreto.server.web.models;

import java.io.Serializable;

/**
 * A user's restriction expression for one target, e.g. lines "1-3,5" of serial 1234.
 */
public abstract class TargetPermission implements Serializable
{
   /**
    * Set only in the constructor and final, so a permission never changes once built.
    */
   private final int serial;
   private final String targetName;
   private final String expression;

   protected TargetPermission(int serial, String targetName, String expression)
   {
      this.serial = serial;
      this.targetName = targetName;
      this.expression = expression;
   }
}
