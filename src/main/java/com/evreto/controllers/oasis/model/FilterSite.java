/*
 * Models a filter site of an Oasis device: a list of outputs plus flushing settings, counters and
 * a state bitmask stored in numbered image fields. Incoming updates pass through detectEvents,
 * which compares the new value of field 9 (state) or field 16 (looping) with the stored one and
 * pulses a system event on a change. They also pass through postProcessUpdate, which announces a
 * flushing state change for those same two fields. getRtuState and getAlarms summarise the
 * outputs' RTUs and the looping flag, and save exports everything as a JsonBag.
 */
package com.evreto.controllers.oasis.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.StateType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.oasis.types.FilterSiteState;
import com.evreto.controllers.oasis.types.FlushingMode;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.BitSet;
import java.util.List;

public class FilterSite extends DeviceObject
{
	/**
	 * Public and replaced wholesale by setOutputs; the order of this list sets the order of
	 * getOutputIndexes.
	 */
	public List<Output> outputs = Lists.newArrayList();

    public FilterSite(ID id)
    {
        super(id);
    }
    
    @Override
    public boolean isSettings(int index)
    {
        // The flushing fields the user sets, with their countdowns, are settings; the state,
        // counters and looping flag are not.
        switch (index)
        {
        case 2:  // flushing mode
        case 3:  // interval cycle
        case 4:  // interval valve
        case 5:  // flush time
        case 10: // interval left
        case 11: // interval valve left
        case 12: // flush left
        case 15: // flush during fill
            return true;
        default:
            return false;
        }
    }

    @Override
    public String getDisplayString()
    {
        return "Filter site";
    }
    
    @Override
    public String getName()
    {
        return getDisplayString();
    }

    @Override
    public DeviceObject getLocation()
    {
        return (DeviceObject)device;
    }
    
    @Override
    public List<AlarmType> getAlarmTypes()
    {
        return Lists.newArrayList(AlarmType.DP_LOOPING);
    }
    
    /**
     * Returns only the alarms active now, a subset of getAlarmTypes: DP_LOOPING when field 16
     * equals 1, otherwise an empty list.
     */
    public List<AlarmType> getAlarms()
    {
        List<AlarmType> list = Lists.newArrayList();
        if(isLooping())
            list.add(AlarmType.DP_LOOPING);
        return list;
    }
    
    /**
     * Outputs without an RTU are skipped. A communication error on any RTU is returned at once,
     * even over a low battery found earlier; e.g. RTUs [low battery, comm error] give COMM_ERROR.
     * If no output has an RTU, including an empty list, the result is NOT_CONNECTED; otherwise it
     * is LOWBATT if any RTU was low, else OK.
     */
    public SimpleState getRtuState()
    {
        boolean lowbat = false;
        int rtus = 0;
        for(Output output : outputs) 
        {
            Rtu rtu = output.getRtu();
            if (rtu == null)
                continue;
            rtus++;
            if(rtu.isCommError())
                return SimpleState.COMM_ERROR;
            if (rtu.isLowBattery())
                lowbat = true;
        }
        if(rtus == 0)
            return SimpleState.NOT_CONNECTED;
        return lowbat ? SimpleState.LOWBATT : SimpleState.OK;
    }
    
    /**
     * Both the state and the looping flag feed the flushing state, so a change to either pulses a
     * DeviceStateEvent for FLUSHING; other fields do nothing here.
     */
    @Override
    public void postProcessUpdate(StateUpdateEvent update) throws DreamException
    {
        switch (update.getFieldIndex())
        {
        case 9: // STATE
        case 16: // LOOPING
            Events.pulse(new DeviceStateEvent(id, StateType.FLUSHING));
            break;
        }
    }

    @Override
    public boolean detectEvents(StateUpdateEvent update)
    {
        switch (update.getFieldIndex())
        {
        // The new value is a decimal integer turned into a bitmask, and only a change in
        // isFlushing counts, so a transition is seen only while field 9 still holds the old value.
        // A non-numeric value makes parseInt throw NumberFormatException.
        case 9: // STATE
        {
            BitSet bits = Utils.mask(Integer.parseInt(update.getFieldValue()));
            FilterSiteState newState = FilterSiteState.fromIDD(bits);
            FilterSiteState curState = getState();
            if(newState.isFlushing() != curState.isFlushing())
            {
                pulseEvent((newState.isFlushing() ? SystemEventType.START_FLUSH : SystemEventType.END_FLUSH), id.toString());
                return true;
            }
        }
            break;
        case 16: // LOOPING
        {
            // Only the rising edge from not looping to looping raises DP_LOOP; clearing the flag,
            // or receiving 1 again while already looping, returns false.
            boolean newState = Integer.parseInt(update.getFieldValue()) == 1;
            if(newState && !isLooping())
            {
                pulseEvent(SystemEventType.DP_LOOP, id.toString());
                return true;
            }
        }
            break;
        }
        return false;
    }
    
    /**
     * Builds a SystemEvent stamped with the current time and this object's device ID, typed as
     * OASIS, and publishes it on the DEVICE_EVENT topic; a null params becomes an empty string.
     */
    private void pulseEvent(SystemEventType type, String params)
    {
        SystemEvent event = new SystemEvent(type, id.toString());
        event.setTime(System.currentTimeMillis());
        event.setDeviceID(id.getDeviceID().toString());
        event.setDeviceType(DeviceType.OASIS);
        event.setParams(params != null ? params : "");
        Events.pulse(ServiceTopic.DEVICE_EVENT, event);
    }

	public int getFirstOutputNumber() {
        ImageField field = fields.getField(1);
		if(field == null)
			return 0;
		return field.getIntValue();
	}

	public List<Integer> getOutputIndexes()
	{
		List<Integer> list = Lists.newArrayList();
		for (Output o : outputs)
            list.add(o.getPosition());
		return list;
	}
	
	public List<Output> getOutputs()
	{
		return outputs;
	}

	/**
	 * Keeps the given list itself, not a copy, and sets this site as every output's location; null
	 * is stored as is and skips the loop.
	 */
	public void setOutputs(List<Output> outputs)
	{
		this.outputs = outputs;
		if(outputs == null)
		    return;
		for(Output output : outputs)
			output.setLocation(this);
	}

	@Override
	public Units getUnits(int index) {
        switch (index)
        {
        case 7:
            return Units.NONE;
        }
        return Units.NONE;
	}
	
	/**
	 * Field 9 holds bits, not an enum index: Utils.mask splits its integer into a BitSet and
	 * FilterSiteState.fromIDD decodes it; with no field the site reads as CLOSED.
	 */
	public FilterSiteState getState()
	{
        ImageField field = fields.getField(9);
		if(field == null)
			return FilterSiteState.CLOSED;
        BitSet data = Utils.mask(field.getIntValue());
		return FilterSiteState.fromIDD(data);
	}
	
	/**
	 * Returns -1 rather than 0 when field 14 is absent, so a missing field differs from a stored
	 * 0.
	 */
	public int getCurrentFilter() {
        ImageField field = fields.getField(14);
		return field != null ? field.getIntValue() : -1;
	}

	public FlushingMode getFlsuhingMode()
	{
        ImageField field = fields.getField(2);
		if(field == null)
			return FlushingMode.STOP;
		return FlushingMode.fromIDD(field.getIntValue());
	}
	
	public void setFlsuhingMode(FlushingMode value) {
        setFieldValue(2, value.toIDD());
	}

	public int getIntervalCycle()
	{
		ImageField field = fields.getField(3);
		return field != null ? field.getIntValue() : 0;
	}

	public void setIntervalCycle(int value)
	{
		setFieldValue(3, value);
	}
	
	public int getIntervalLeft()
	{
		ImageField field = fields.getField(10);
		return field != null ? field.getIntValue() : 0;
	}

	public void setIntervalLeft(int value)
	{
		setFieldValue(10, value);
    }

    public int getIntervalValve()
    {
        ImageField field = fields.getField(4);
        return field != null ? field.getIntValue() : 0;
    }

    public void setIntervalValve(int value)
    {
        setFieldValue(4, value);
    }

    public int getIntervalValveLeft()
    {
        ImageField field = fields.getField(11);
        return field != null ? field.getIntValue() : 0;
    }

    public void setIntervalValveLeft(int value)
    {
        setFieldValue(11, value);
    }

    public int getFlushLeft()
    {
        ImageField field = fields.getField(12);
        return field != null ? field.getIntValue() : 0;
    }

    public void setFlushLeft(int value)
    {
        setFieldValue(12, value);
    }

    public int getFlushTime()
	{
		ImageField field = fields.getField(5);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	public void setFlushTime(int value) {
		setFieldValue(5, value);
	}
	
	/**
	 * Stored as a long, 1 or 0 by the setter; any positive value reads as true.
	 */
	public boolean isFlushDuringFill() {
        ImageField field = fields.getField(15);
		return field != null ? field.getLongValue() > 0 : false;
    }

    public void setFlushDuringFill(boolean value) {
        setFieldValue(15, value ? 1L : 0L);
    }

	public int getAcc() {
        ImageField field = fields.getField(7);
		if(field == null)
			return 0;
		return field.getIntValue();
	}

	public int getMaxLoops() {
        ImageField field = fields.getField(8);
        if(field == null)
            return 0;
        return field.getIntValue();
    }

    public boolean isLooping() {
        ImageField field = fields.getField(16);
        if (field == null)
            return false;
        return field.getIntValue() == 1;
    }

	@Override
    public String getPath(Object... context) {
        return "filter";
    }

    @Override
    public JsonBag save(PassFilter filter)
    {
        // Keys differ from method names: dwellTime and dwellLeft carry the interval valve fields 4
        // and 11, and loopsLeft reads field 13 directly through getIntValue.
        return new JsonBag()
                .append("outputs", getOutputIndexes())
                .append("state", getState().toIDD())
                .append("currentFilter", getCurrentFilter())
                .append("mode", getFlsuhingMode().toIDD())
                .append("flushDuringFill", isFlushDuringFill())
                .append("intervalCycle", getIntervalCycle())
                .append("intervalLeft", getIntervalLeft())
                .append("flushTime", getFlushTime())
                .append("flushLeft", getFlushLeft())
                .append("dwellTime", getIntervalValve())
                .append("dwellLeft", getIntervalValveLeft())
                .append("acc", getAcc())
                .append("looping", isLooping())
                .append("maxLoops", getMaxLoops())
                .append("loopsLeft", getIntValue(13))
                ;
    }
    
    /**
     * An absent field gives def. For the state field, the decoded state's IDD value is returned
     * instead of the raw entry at pos; every other field is delegated to
     * ImageField.getUserValueAt.
     */
    @Override
    public Object getUserValueAt(int index, int pos, String def)
    {
        ImageField field = fields.getField(index);
        if(field == null)
            return def;
        switch (index)
        {
        case 9: // STATE
            return getState().toIDD();
        }
        return field.getUserValueAt(pos);
    }

}
