/*
 * Contract for a measured value with units, a minimum–maximum range and low and high thresholds.
 * The value and threshold setters return a boolean, while the range setters return nothing.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.types.Units;

public interface Measureable {
  public Units getUnits();

  public void setUnits(Units units);

  public float getCurrentValue();

  public boolean setCurrentValue(float value);

  public float getMinimum();

  public float getMaximum();

  public void setMinimum(float value);

  public void setMaximum(float value);

  public float getHighThreshold();

  public float getLowThreshold();

  public boolean setHighThreshold(float value);

  public boolean setLowThreshold(float value);
}
