/*
 * Represents a battery's state as OK (code 0) or ERROR (code 1) and fits it to the GenericState
 * interface; any other code is read as OK.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum BatteryState implements GenericState
  {
  OK, ERROR;

  public static BatteryState fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return OK;
        
      case 1:
        return ERROR;
        
      default:
        return OK;
      }
    }
  

  @Override
  public int toIDD()
    {
    switch (this)
      {
      case OK:
        return 0;

      case ERROR:
        return 1;
        
      default:
        return 0;
      }
    }
  

  /**
   * A battery cannot be opened or closed, so isOpened, canClose and canOpen always return false.
   */
  @Override
  public boolean isOpened()
    {
    return false;
    }
  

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
   * The connection and enable checks always succeed, so only isError separates the two states.
   */
  @Override
  public boolean isConnected()
    {
    return true;
    }
  

  @Override
  public boolean isEnabled()
    {
    return true;
    }

  
  @Override
  public boolean isError()
    {
    return (this == ERROR);
    }
  
  
  @Override
  public List<GenericState> list()
    {
    List<GenericState> list = Lists.newArrayList();
    for (BatteryState s : values())
      {
      list.add(s);
      }
    return list;
    }
  
  } // End of BatteryState
