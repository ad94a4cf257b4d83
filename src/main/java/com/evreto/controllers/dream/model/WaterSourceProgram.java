package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * This class represents the water source program, which controls water source stages.
 */
public class WaterSourceProgram extends DeviceObject
  {
  /**
   * Holds exactly six stages once setFields has run; empty before that, so index checks below
   * return defaults rather than failing.
   */
  private final List<WaterSourceStage> stages;

  /**
   * Constructor.
   * @param id - the ID of this water source program.
   */
  public WaterSourceProgram(ID id)
    {
    super(id);
    stages = Lists.newArrayList();
    }

  /**
   * Initiates fields.
   * @param imageFields - the list of fields.
   */
  @Override
  public void setFields(Collection<ImageField> imageFields)
    {
    // Cleared first so a repeated call replaces the six stages instead of appending six more.
    stages.clear();
    fields.setFields(imageFields);
    
    // Stage IDs run 1 to 6 while list indexes run 0 to 5; handleStateUpdate subtracts one to map
    // back.
    for (int i = 0; i < 6; i++)
      {
      WaterSourceStage stage = new WaterSourceStage(new ID(getDeviceID(), 10, i + 1));

      // Initiate mask field.
      ImageField field = new ImageField(10, 103, 1, Long.class, true, false);
      // Signature example: with IDD index 3 and the first stage this gives "9:3.10:1.103", the
      // same dotted form handleStateUpdate splits.
      String signature = String.format("%d:%d.%d:%d.%d", 9, id.getIddIndex(), 10, i + 1, 103);
      field.setSignature(signature);
      stage.setField(field);
      
      // Initiate stage limit field.
      field = new ImageField(10, 104, 1, Long.class, true, false);
      // The stage limit is read and written as a float, scaled by this resolution.
      field.setResolution(1000);
      signature = String.format("%d:%d.%d:%d.%d", 9, id.getIddIndex(), 10, i + 1, 104);
      field.setSignature(signature);
      stage.setField(field);
    
      stages.add(stage);
      }
    }

  /**
   * Saves this water source and all its stages.
   * @param os - the data output stream to which all the data will be written.
   * @throws Exception
   */
  @Override
  public void save(OutputStream os) throws Exception
    {
    // Program fields are written before the stages, in list order; a reader of this stream depends
    // on that order.
    fields.save(os);
    for (WaterSourceStage stage : stages)
      {
      stage.save(os);
      }
    }
  
  /**
   * Returns the high flow delay.
   * @return the high flow delay.
   */
  public long getHighFlowDelay()
    {
    // Returns 0 when the field is absent, so 0 can't tell an unset delay from a real zero.
    ImageField f = fields.getField(100);
    if (f == null)
      {
      return 0;
      }
    return f.getIntValue();
    }
  
  /**
   * Sets high flow delay value.
   * @param val - the value.
   */
  public void setHighFlowDelay(long val)
    {
    // Silently ignored when the field is absent; listeners are notified only after the value
    // changes.
    ImageField f = fields.getField(100);
    if (f != null)
      {
      f.setValue(val);
      FieldNotifier.notify(f);
      }
    }
  
  /**
   * Returns the low flow delay.
   * @return the low flow delay.
   */
  public long getLowFlowDelay()
    {
    ImageField f = fields.getField(101);
    if (f == null)
      {
      return 0;
      }
    return f.getIntValue();
    }
  
  /**
   * Sets low flow delay value.
   * @param val - the value.
   */
  public void setLowFlowDelay(long val)
    {
    ImageField f = fields.getField(101);
    if (f != null)
      {
      f.setValue(val);
      FieldNotifier.notify(f);
      }
    }
  
  /**
   * Returns the stage limit.
   * @param stageIndex - the index of the stage.
   * @return the stage limit.
   */
  public float getStageLimit(int stageIndex)
    {
    // Out-of-range indexes read as 0 instead of throwing, the same as an absent field.
    if ((stageIndex < 0) || (stageIndex >= stages.size()))
      {
      return 0;
      }
    
    WaterSourceStage stage = stages.get(stageIndex);
    return stage.getStageLimit();
    }
  
  /**
   * Sets the stage limit.
   * @param stageIndex - the index of the stage.
   * @param value - the value.
   */
  public void setStageLimit(int stageIndex, float value)
    {
    // Out-of-range indexes are ignored without error.
    if ((stageIndex < 0) || (stageIndex >= stages.size()))
      {
      return;
      }
    
    WaterSourceStage stage = stages.get(stageIndex);
    stage.setStageLimit(value);
    }
  
  /**
   * Enables/disables pump at a specific stage.
   * @param stageIndex - the index of the stage.
   * @param pumpIndex - the index of the pump.
   * @param enable - <code>true</code> for enable, <code>false</code> for disable.
   */
  public void enableStagePump(int stageIndex, int pumpIndex, boolean enable)
    {
    if ((stageIndex < 0) || (stageIndex >= stages.size()))
      {
      return;
      }
    
    WaterSourceStage stage = stages.get(stageIndex);
    stage.enableStagePump(pumpIndex, enable);
    }
  
  /**
   * Checks if a pump is enabled at a specific stage.
   * @param stageIndex - the index of the stage.
   * @param pumpIndex - the index of the pump.
   * @return <code>true</code> if a pump is enabled, <code>false</code> otherwise.
   */
  public boolean isStagePumpEnabled(int stageIndex, int pumpIndex)
    {
    if ((stageIndex < 0) || (stageIndex >= stages.size()))
      {
      return false;
      }
    
    WaterSourceStage stage = stages.get(stageIndex);
    return stage.isStagePumpEnabled(pumpIndex);
    }

  /**
   * Sets the pump map of a stage.
   * @param stageIndex - the index of the stage.
   * @param mask - the mask of pumps.
   */
  public void setPumpMap(int stageIndex, long mask)
    {
    // Unlike enableStagePump, the stage does not notify listeners for a whole-mask change.
    if ((stageIndex < 0) || (stageIndex >= stages.size()))
      {
      return;
      }
    
    WaterSourceStage stage = stages.get(stageIndex);
    stage.setPumpMap(mask);
    }

  /**
   * Returns the stage.
   * @param index - the index of the stage.
   * @return the stage.
   */
  public WaterSourceStage getStage(int index)
    {
    // Returns null for an out-of-range index; handleStateUpdate relies on this to detect a bad
    // stage number.
    if ((index < 0) || (index >= stages.size()))
      {
      return null;
      }
    
    return stages.get(index);
    }
  
  /**
   * Returns the number of stages.
   * @return the number of stages.
   */
  public int getNofStages()
    {
    return stages.size();
    }

  /**
   * Handles the state update.
   * @param event - the state update event.
   */
  @Override
  public void handleStateUpdate(StateUpdateEvent event) throws DreamException
    {
    // Get the field signature.
    String fieldSignature = event.getFieldSignature();
    
    // Tokenize the fields by dot.
    String[] tokens = StringUtils.tokenizeToStringArray(fieldSignature, ".");
    
    // If this state update is needed for this water source (2 levels), then set the field.
    if (tokens.length == 2)
      {
      // Two dot-separated tokens address a field of the program itself.
      super.handleStateUpdate(event);
      return;
      }
    else if (tokens.length == 3)   // This goes to a stage.
      {
      // Get the stage index.
      String stageTokens[] = StringUtils.split(tokens[1], ":");
      // The stage number is the second colon token of the middle part, one-based; for
      // "9:3.10:2.104" the middle part is "10:2", giving index 1.
      int stageIndex = Integer.parseInt(stageTokens[1]) - 1;
      
      // Get the stage.
      WaterSourceStage stage = getStage(stageIndex);
      if (stage == null)
        {
        // A stage number outside 1..6 rejects the update rather than dropping it silently.
        throw new DreamException(event + " is wrong, stage is no found for index " + stageIndex);
        }
      
      // Handle state update in this stage.
      stage.handleStateUpdate(event);
      return;
      }
    
    // If wrong, then throw an exception.
    throw new DreamException(event + " is discarded because it doesn't fit model");
    }

  } // End of WaterSourceProgram
