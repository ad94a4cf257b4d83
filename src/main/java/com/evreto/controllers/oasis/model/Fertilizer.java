/*
 * Models a fertilizer unit attached to an Oasis device, reading its settings from numbered image
 * fields 1 to 6 and linking it to at most one Output. Getters fall back to a fixed default when a
 * field is absent, and setters write through setFieldValue. save gathers these values plus the
 * linked output's position and state into a JsonBag. setOutput makes the output point back at this
 * unit as its location.
 */
package com.evreto.controllers.oasis.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.oasis.types.DosageMode;
import com.evreto.controllers.oasis.types.FertMode;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

public class Fertilizer extends DeviceObject
{
	private Output output;

	public Fertilizer(ID id)
	{
		super(id);
	}

	@Override
	public String getDisplayString()
	{
		return "Fertilizer";
	}

	@Override
	public DeviceObject getLocation()
	{
		return (DeviceObject)device;
	}

	/**
	 * Fields 4 and 6 switch between two units depending on the owning Oasis device's isUsaUnits
	 * flag, field 5 is Units.SEC, and any other index has no unit; the cast assumes device is an
	 * Oasis.
	 */
	@Override
	public Units getUnits(int index) {
        switch (index)
        {
        case 4:
            return ((Oasis)device).isUsaUnits() ? Units.GP : Units.LP;
        case 5:
            return Units.SEC;
        case 6:
            return ((Oasis)device).isUsaUnits() ? Units.G : Units.L;
        }
        return Units.NONE;
	}
	
	public int getOutputNumber() {
        ImageField field = fields.getField(1);
		if(field == null)
			return 0;
		return field.getIntValue();
	}

	public Output getOutput()
	{
		return output;
	}

	/**
	 * Stores the output and, unless it is null, sets this fertilizer as its location so
	 * Output.getLocation returns it; passing null clears the link only on this side, and the old
	 * output keeps this fertilizer as its location.
	 */
	public void setOutput(Output output)
	{
		this.output = output;
		if(output != null)
		this.output.setLocation(this);
	}

	public FertMode getInjectorMode()
	{
		ImageField field = fields.getField(2);
		if(field == null)
			return FertMode.BULK;
		return FertMode.fromIDD(field.getIntValue());
	}
	
	public void setInjectorMode(FertMode mode) {
		setFieldValue(2, mode.toIDD());
	}
	
	public DosageMode getDosageMode()
	{
		ImageField field = fields.getField(3);
		if(field == null)
			return DosageMode.VOLUME;
		return DosageMode.fromIDD(field.getIntValue());
	}
	
	public void setDosageMode(DosageMode mode) {
		setFieldValue(3, mode.toIDD());
	}

	public float getRatio()
	{
		ImageField field = fields.getField(4);
		if(field == null)
			return 0;
		return field.getFloatValue();
	}
	
	public void setRatio(float value) {
		setFieldValue(4, value);
	}

	public int getHoldTime()
	{
		ImageField field = fields.getField(5);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	public void setHoldTime(int value) {
		setFieldValue(5, value);
	}
	
	public long getLeakAcc()
	{
		ImageField field = fields.getField(6);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	public void setLeakAcc(long value) {
		setFieldValue(6, value);
	}

	@Override
    public String getPath(Object... context) {
        return "fert";
    }

    @Override
    public JsonBag save(PassFilter filter)
    {
        // A missing output is saved as position 0 and state 0.
        return new JsonBag()
                .append("output", output != null ? output.getPosition() : 0)
                .append("injectorMode", getInjectorMode().toIDD())
                .append("dosageMode", getDosageMode().toIDD())
                .append("ratio", getRatio())
                .append("holdTime", getHoldTime())
                .append("leackAcc", getLeakAcc())
                .append("state", output != null ? output.getState().toIDD() : 0)
                ;
    }
	
}
