/*
 * Represents a condition's truth value as FALSE (code 0) or TRUE (code 1), reads unknown codes as
 * FALSE, and fits it to GenericState.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum ConditionState implements GenericState
  {
  FALSE,
  TRUE;

  public static ConditionState fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return FALSE; 

      case 1:
        return TRUE; 
        
      default:
        return FALSE; 
      }
    }


  @Override
  public int toIDD()
    {
    switch (this)
      {
      case FALSE:
        return 0;

      case TRUE:
        return 1;
        
      default:
        return 0;
      }
    }


  /**
   * A condition cannot be opened or closed from here; both checks return false for either value.
   */
  @Override
  public boolean canClose()
    {
    return false;
    }
  

  @Override
  public boolean canOpen()
    {
    return false;
    }
  

  /**
   * A condition reports itself as not connected, and isEnabled follows this, so isEnabled is false
   * for both values.
   */
  @Override
  public boolean isConnected()
    {
    return false;
    }
  

  @Override
  public boolean isEnabled()
    {
    return isConnected();
    }

  
  @Override
  public boolean isError()
    {
    return false;
    }
  
  
  @Override
  public boolean isOpened()
    {
    return false;
    }


  @Override
  public List<GenericState> list()
    {
    List<GenericState> list = Lists.newArrayList();
    for (ConditionState s : values())
      {
      list.add(s);
      }
    return list;
    }

  } // End of ConditionState
