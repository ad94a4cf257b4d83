/*
 * Models the main valve of an Oasis device: a mode and a delay held in image fields 2 and 3, plus
 * at most one linked Output whose state stands for the valve's state. setOutput links the output
 * back to this valve, and save exports the position, mode, delay and state as a JsonBag.
 */
package com.evreto.controllers.oasis.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.oasis.types.MainValveMode;
import com.evreto.controllers.oasis.types.OutputState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

public class MainValve extends DeviceObject
{
	private Output output;
	
    public MainValve(ID id)
    {
        super(id);
    }

    @Override
    public String getDisplayString()
    {
        return "Main valve";
    }

    @Override
    public DeviceObject getLocation()
    {
        return (DeviceObject)device;
    }
	
    /**
     * Only the delay in field 3 carries a unit, Units.SEC.
     */
    @Override
    public Units getUnits(int index) {
        switch (index)
        {
        case 3:
            return Units.SEC;
        }
        return Units.NONE;
    }
	
    public int getOutputNumber() {
        ImageField field = fields.getField(1);
        if(field == null)
            return 0;
        return field.getIntValue();
    }
	
	public int getDelay() {
        ImageField field = fields.getField(3);
        if(field == null)
            return 0;
        return field.getIntValue();
	}

    public void setDelay(int value)
	{
		setFieldValue(3, value);
	}

    /**
     * A missing field 2 reads as NO_DELAY.
     */
    public MainValveMode getMode()
	{
        ImageField field = fields.getField(2);
        if(field == null)
            return MainValveMode.NO_DELAY;
        return MainValveMode.fromIDD(field.getIntValue());
	}

	public void setMode(MainValveMode value)
	{
		setFieldValue(2, value.toIDD());
	}

	/**
	 * With no linked output the valve reads as CLOSED, which save then exports.
	 */
	public OutputState getOutputState()
	{
		return output != null ? output.getState() : OutputState.CLOSED;
	}

	public Output getOutput()
	{
		return output;
	}
	
	/**
	 * A null output clears only this side of the link; the old output keeps this valve as its
	 * location.
	 */
	public void setOutput(Output output)
	{
		this.output = output;
		if(output != null)
		    this.output.setLocation(this);
	}

	@Override
    public String getPath(Object... context) {
        return "mainValve";
    }

    @Override
    public JsonBag save(PassFilter filter)
    {
        // With no output, the position is saved as 0.
        return new JsonBag()
                .append("output", output != null ? output.getPosition() : 0)
                .append("mode", getMode().toIDD())
                .append("delay", getDelay())
                .append("state", getOutputState().toIDD())
                ;
    }
	
}
