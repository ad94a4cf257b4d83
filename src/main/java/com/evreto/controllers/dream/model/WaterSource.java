/*
 * Models a water source site that owns a list of pump slots, an optional water meter and an
 * optional WaterSourceProgram holding staging settings. Mode, max flow, pump count, enabled-pump
 * mask, meter index, flow delay and state live in numbered image fields. Stage limits and high/low
 * flow delays are delegated to the program and read as 0 or false when none is set. setFields
 * sizes the pump list from the pump count, after which setPump fills slots by each pump's position
 * and links the pump back. Flow is the sum of the pump readings, and consumers are found by
 * scanning irrigating programs in the device image.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.WaterSourceMode;
import com.evreto.controllers.dream.types.WaterSourceState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.PassFilterIDD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class WaterSource extends DeviceObject
{
	/**
	 * One slot per pump position, with null for empty slots. setFields replaces the whole list, so
	 * pumps placed before a reload must be placed again.
	 */
	private List<WaterPump> pumps = Lists.newArrayList();
	private WaterMeter waterMeter;
	private WaterSourceProgram program;

	public WaterSource(ID id)
	{
		super(id);
	}
	
	@Override
	public boolean isSite()
	{
		return true;
	}
	
	@Override
	public int getPosition()
	{
		// The position is the zero-based form of the IDD index, e.g. index 1 gives 0; it drives
		// getPath and the display letter.
		return id.getIddIndex() - 1;
	}
	
	@Override
	public String getName()
	{
		ImageField field = fields.getField(106);
		if(field == null)
			return null;
		return (String)field.getValue();
	}
	
	@Override
	public void setName(String name)
	{
		ImageField field = fields.getField(106);
		if(field != null)
		{
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public JsonBag save(PassFilter filter)
	{
		// A filter that rejects this source yields an empty bag rather than partial data.
		if(filter != null && !filter.auth(this))
			return new JsonBag();
		List<String> consumers = Lists.newArrayList();
		for(Valve valve : getConsumingValves())
			consumers.add(filter instanceof PassFilterIDD ? valve.getId().toString() : valve.getPath());
		JsonBag retBag = super.save(filter);
		float value = getFlow();
		if(!Float.isNaN(value))
			retBag.append("flow", value);
		if(waterMeter != null)
			retBag.append("waterMeter", waterMeter);
		retBag.append("consumers", consumers);
		retBag.append("waterPumps", pumps);
		return retBag;
	}
	
	@Override
	public String getPath(Object...args)
	{
		return String.format("sources[%d]", getPosition());
	}

	@Override
	public ImageField getNameField()
	{
		return fields.getField(106);
	}
	
	@Override
	public void generateName()
	{
		setName(String.format("Water source %s", getDisplayString()));
	}
	
	@Override
	public String getDisplayString()
	{
		// The position is added to 'A', so position 0 gives "A" and position 2 gives "C".
		char c = 'A';
		c += getPosition();
		return String.format("%s", Character.valueOf(c));
	}
	
	@Override
	public void setFields(Collection<ImageField> fields)
	{
		super.setFields(fields);
		// The sid is reset to the display letter, and the pump list is rebuilt as getNofPumps null
		// slots, e.g. a count of 3 gives [null, null, null].
		id.setSid(getDisplayString());
		pumps = Lists.newArrayList();
		pumps.addAll(Arrays.asList(new WaterPump[getNofPumps()]));
	}
	
	@Override
	public GenericState getGenericState()
	{
		return getState();
	}

	@Override
	public Collection<ID> getAssociatedLines()
	{
		Set<ID> ids = Sets.newHashSet();
		// A line belongs to this source when its default water source equals this source's IDD
		// index; the set drops duplicate IDs.
		for(Line line : device.getImage().getIterable(Line.class))
			if(line.getDefaultWaterSource() == id.getIddIndex())
				ids.add(line.getId());
		return ids;
	}

	public List<WaterPump> getPumps()
	{
		return pumps;
	}
	
	public WaterPump getPump(int n)
	{
		// An out-of-range n returns null, the same as an empty slot.
		if(n >= 0 && n < pumps.size())
			return pumps.get(n);
		return null;
	}
	
	public List<ID> getPumpIDs()
	{
		List<ID> ret = new ArrayList<ID>();
		for(WaterPump pump : pumps)
			if(pump != null)
				ret.add(pump.getId());
		return ret;		
	}

	public void setPump(WaterPump pump)
	{
		if(pump == null)
			return;
		// The slot comes from the pump's own position; a pump outside 0 to nofPumps-1 is neither
		// stored nor linked.
		int n = pump.getPosition();
		if(n >= 0 & n < getNofPumps())
		{
			pumps.set(n, pump);
			// The back-link lets the pump's name, path and field 102 follow this source.
			pump.setWaterSource(this);
		}
	}

	public WaterMeter getWaterMeter()
	{
		return waterMeter;
	}

	public void setWaterMeter(WaterMeter waterMeter)
	{
		this.waterMeter = waterMeter;
		if(waterMeter != null)
		{
			// Also links the meter back to this source and stores its IDD index in field 103, or 0
			// when the meter is cleared.
			waterMeter.setLocation(this);
			setWaterMeterIndex(waterMeter.getId().getIddIndex());
		}
		else
			setWaterMeterIndex(0);
	}

	public WaterSourceMode getMode()
	{
		ImageField field = fields.getField(100);
		if(field == null)
			return null;
		return WaterSourceMode.fromIDD(field.getIntValue());
	}
	
	public void setMode(WaterSourceMode mode)
	{
		ImageField field = fields.getField(100);
		if(field != null)
		{
			// mode must not be null, because toIDD is called on it directly.
			field.setValue(mode.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public float getMaxFlow()
	{
		ImageField field = fields.getField(101);
		if(field == null)
			return 0.0f;
		return field.getFloatValue();
	}
	
	public void setMaxFlow(float maxFlow)
	{
		ImageField field = fields.getField(101);
		if(field != null)
		{
			field.setFloatValue(maxFlow);
			FieldNotifier.notify(field);
		}
	}
	
	public void enablePump(int n, boolean enable)
	{
		ImageField field = fields.getField(104);
		if(field == null)
			return;
		// Field 104 is expanded into a BitSet with Utils.mask; bit n is set or cleared, and the
		// result is written back with Utils.unmask and notified.
		BitSet bits = Utils.mask(field.getIntValue());
		bits.set(n, enable);
		field.setValue(Utils.unmask(bits));
		FieldNotifier.notify(field);
	}

	public boolean isPumpEnabled(int n)
	{
		ImageField field = fields.getField(104);
		if(field == null)
			return false;
		BitSet bits = Utils.mask(field.getIntValue());
		return bits.get(n);
	}
	
	public float getStageLimit(int n)
	{
		// With no program, stage and high/low delay getters return 0 or false, and the matching
		// setters do nothing.
		if(program == null)
			return 0.0f;
		return program.getStageLimit(n);
	}
	
	public void setStageLimit(int n, float limit)
	{
		if(program != null)
			program.setStageLimit(n, limit);
	}
	
	public void enableStagePump(int stage, int pump, boolean enable)
	{
		if(program != null)
			program.enableStagePump(stage, pump, enable);
	}
	
	public boolean isStagePumpEnabled(int stage, int pump)
	{
		if(program == null)
			return false;
		return program.isStagePumpEnabled(stage, pump);
	}
	
	public int getNofStages()
	{
		if(program == null)
			return 0;
		return program.getNofStages();
	}
	
	public long getActualFlowDelay()
	{
		// Unlike the high and low delays, the actual-flow delay is stored in field 105 of this
		// source rather than in the program.
		ImageField field = fields.getField(105);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	public void setActualFlowDelay(long delay)
	{
		ImageField field = fields.getField(105);
		if(field != null)
		{
			field.setValue(delay);
			FieldNotifier.notify(field);
		}
	}
	
	public long getHighFlowDelay()
	{
		if(program == null)
			return 0;
		return (int) program.getHighFlowDelay();
	}
	
	public void setHighFlowDelay(long delay)
	{
		if(program != null)
			program.setHighFlowDelay(delay);
	}
	
	public long getLowFlowDelay()
	{
		if(program == null)
			return 0;
		return (int) program.getLowFlowDelay();
	}
	
	public void setLowFlowDelay(long delay)
	{
		if(program != null)
			program.setLowFlowDelay(delay);
	}
	
	public int getNofPumps()
	{
		ImageField field = fields.getField(102);
		if(field == null)
			return 0;
		return field.getIntValue();
	}
	
	public void setNofPumps(int nof)
	{
		ImageField field = fields.getField(102);
		if(field != null)
			field.setValue(nof);
		// The list only grows. Lowering the count updates field 102 but keeps the extra slots, so
		// getPump bounds-checks against the list size, not the count.
		if(nof > pumps.size())
			pumps.addAll(Arrays.asList(new WaterPump[nof - pumps.size()]));
	}
	
	public int getWaterMeterIndex()
	{
		// Returns -1 when the field is absent; setWaterMeter writes 0 when no meter is attached.
		ImageField field = fields.getField(103);
		if(field == null)
			return -1;
		return field.getIntValue();
	}
	
	public void setWaterMeterIndex(int index)
	{
		ImageField field = fields.getField(103);
		if(field != null)
			field.setValue(index);
	}
	
	public int getProgramIndex()
	{
		ImageField field = fields.getField(108);
		if(field == null)
			return -1;
		return field.getIntValue();
	}

	@Override
	public void resetState()
	{
		// Field 107 holds the source state. An absent field reads as CLOSED, the same as the reset
		// value.
		ImageField field = fields.getField(107);
		if(field != null)
			field.setValue(WaterSourceState.CLOSED.toIDD());
	}

	public WaterSourceState getState()
	{
		ImageField field = fields.getField(107);
		if(field == null)
			return WaterSourceState.CLOSED;
		return WaterSourceState.fromIDD(field.getIntValue());
	}
	
	public boolean isWorking()
	{
		return getState().equals(WaterSourceState.WORKING);
	}
	
	public float getFlow()
	{
		float flow = 0.0f;
		// Pumps without a reading count as 0, e.g. readings 4.0, NaN and 1.5 sum to 5.5; with no
		// pumps the flow is 0.
		for(WaterPump pump : pumps)
			if(pump != null)
			{
				float f = pump.getFlow();
				flow += Float.isNaN(f) ? 0.0f : f;
			}
		return flow;
	}
	
	public Set<Valve> getConsumingValves()
	{
		Set<Valve> valves = Sets.newHashSet();
		// A valve counts as consuming when its program is irrigating and not waiting, the valve is
		// open, and its sequence entry names this source's IDD index; group entries expand to
		// every valve in the group.
		for(Program program : device.getImage().getIterable(Program.class))
			if(program.isIrrigating() && !program.getState().isWaiting())
				for(SequenceValve svalve : program.getSequenceValves())
				{
					if(svalve.isGroup())
					{
						for(Valve valve : svalve.getGroup().getValves())
							if(valve.isOpened() && id.getIddIndex() == svalve.getWaterSource())
								valves.add(valve);
					}
					else
					{
						Valve valve = svalve.getValve();
						if(valve.isOpened() && id.getIddIndex() == svalve.getWaterSource())
							valves.add(valve);
					}
				}
		return valves;
	}
	
	public String getConsumingValvesCsv()
	{
		Set<Valve> valves = getConsumingValves();
		if(valves.isEmpty())
			return "";
		StringBuffer buf = new StringBuffer();
		for(Valve valve : valves)
		{
			if(buf.length() > 0)
				buf.append(", ");
			buf.append(String.format("%d.%d", valve.getLineIndex(), valve.getPosition() + 1));
		}
		return buf.toString();
	}
	
	public WaterSourceProgram getProgram()
	{
		return program;
	}
	
	public void setProgram(WaterSourceProgram program)
	{
		this.program = program;
	}

}
