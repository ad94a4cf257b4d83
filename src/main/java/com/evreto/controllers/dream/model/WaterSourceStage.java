package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.DeviceObject;

import java.util.BitSet;

/**
 * This class represents stage of a water source program, which controls water stage.
 */
public class WaterSourceStage extends DeviceObject
  {

  /**
   * Constructor.
   * @param id - the ID of this stage.
   */
  public WaterSourceStage(ID id)
    {
    // Fields are attached later through setField by the owning program, not created here.
    super(id);
    }
  
  /**
   * Returns the stage limit.
   * @return the stage limit.
   */
  public float getStageLimit()
    {
    // Returns 0 when the field is absent.
    ImageField f = fields.getField(104);
    if (f == null)
      {
      return 0;
      }
    return f.getFloatValue();
    }
  
  /**
   * Sets stage limit value.
   * @param val - the value.
   */
  public void setStageLimit(float val)
    {
    ImageField f = fields.getField(104);
    if (f != null)
      {
      f.setFloatValue(val);
      FieldNotifier.notify(f);
      }
    }
  
  /**
   * Sets the pump map of a stage.
   * @param mask - the mask of pumps.
   */
  public void setPumpMap(long mask)
    {
    // Replaces the whole pump mask at once.
    ImageField field = fields.getField(103);
    if (field == null)
      {
      return;
      }
    field.setValue(mask);
    FieldNotifier.notify(field);
    }

  /**
   * Enables/disables pump at a specific stage.
   * @param pumpIndex - the index of the pump.
   * @param enable - <code>true</code> for enable, <code>false</code> for disable.
   */
  public void enableStagePump(int pumpIndex, boolean enable)
    {
    ImageField field = fields.getField(103);
    if (field == null)
      {
      return;
      }
    
    // Read-modify-write of the mask: only the bit for pumpIndex changes, other pumps keep their
    // state. For mask 5 and pumpIndex 1 enabled, the result is 7.
    BitSet bitset = Utils.mask(field.getIntValue());
    bitset.set(pumpIndex, enable);
    field.setValue(Utils.unmask(bitset));
    FieldNotifier.notify(field);
    }

  /**
   * Checks if a pump is enabled at a specific stage.
   * @param pumpIndex - the index of the pump.
   * @return <code>true</code> if a pump is enabled, <code>false</code> otherwise.
   */
  public boolean isStagePumpEnabled(int pumpIndex)
    {
    ImageField field = fields.getField(103);
    if (field == null)
      {
      return false;
      }
    
    // A field without the mask returns false for every pump.
    BitSet bitset = Utils.mask(field.getIntValue());
    return bitset.get(pumpIndex);
    }

  } // End of WaterSourceStage
