/*
 * Represents an alarm output's reported state, converting between integer codes and enum values
 * and answering the GenericState checks on opening, closing, connection and error. Codes 0 to 4
 * map in order and SHORTED uses code 6. Code 5 and any other unknown code are read as CLOSED.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

public enum AlarmState implements GenericState
  {
  CLOSED,
  OPENED,
  COMM_ERROR,
  OPENED_MANUALLY,
  NOT_CONNECTED,
  SHORTED;

  public static AlarmState fromIDD(int iddValue)
    {
    switch (iddValue)
      {
      case 0:
        return CLOSED; 

      case 1:
        return OPENED; 

      case 2:
        return COMM_ERROR; 

      case 3:
        return OPENED_MANUALLY; 

      case 4:
        return NOT_CONNECTED; 

      case 6:
        return SHORTED; 

      default:
        return CLOSED; 
      }
    }


  @Override
  public int toIDD()
    {
    switch (this)
      {
      case CLOSED:
        return 0;

      case OPENED:
        return 1;

      case COMM_ERROR:
        return 2;

      case OPENED_MANUALLY:
        return 3;

      case NOT_CONNECTED:
        return 4;

      case SHORTED:
        return 6;
        
      default:
        return 0;
      }
    }


  @Override
  public boolean isOpened()
    {
    return ((this == OPENED) || (this == OPENED_MANUALLY));
    }
  

  @Override
  public boolean canClose()
    {
    // Only a manually opened alarm can be closed through this state.
    return (this == OPENED_MANUALLY);
    }
  

  @Override
  public boolean canOpen()
    {
    // Opening is refused when the alarm is already open or not connected; the error states still
    // allow it.
    return ((this != OPENED) && (this != OPENED_MANUALLY) && (this != NOT_CONNECTED));
    }
  
  
  @Override
  public boolean isConnected()
    {
    return (this != NOT_CONNECTED);
    }
  

  @Override
  public boolean isEnabled()
    {
    return isConnected();
    }

  
  @Override
  public boolean isError()
    {
    // Both a communication error and a short count as errors.
    return ((this == COMM_ERROR) || (this == SHORTED));
    }
  
  
  @Override
  public List<GenericState> list()
    {
    List<GenericState> list = Lists.newArrayList();
    for (AlarmState s : values())
      {
      list.add(s);
      }
    return list;
    }
  
  } // End of AlarmState
