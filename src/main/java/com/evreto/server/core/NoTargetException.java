/*
 * Exception signalling that a required target is absent, built on DreamException; the numeric
 * constructors put the target index after the text "no target", and the others pass a message or
 * cause straight through.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

public class NoTargetException extends DreamException
{
  //======================== Constructors ========================================

  public NoTargetException()
  {
    super("no target");
  }

  //-------------------------------------------------

  public NoTargetException(ID id)
  {
    // A null ID yields "no target 0", the same message as new NoTargetException(0).
    super("no target " + (id != null ? id.getIddIndex() : 0));
  }

  public NoTargetException(int index)
  {
    super("no target " + index);
  }

  //-------------------------------------------------

  public NoTargetException(Throwable cause)
  {
    super(cause);
  }

  //-------------------------------------------------

  public NoTargetException(String message)
  {
    super(message);
  }

  //-------------------------------------------------

  public NoTargetException(String message, Throwable cause)
  {
    super(message, cause);
  }

  //---------------------------------------------------
}
