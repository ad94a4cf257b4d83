/*
 * Records one valve run within a program: planned and actual start and end times, water amount and
 * dosage mode, per-injector local and central fertilizer amounts with their modes, and EC and pH
 * values. Values are stored as raw integers and scaled only on output. save() builds a JSON bag
 * that adds derived durations, flows, dosages and a deviation flag, while toIDD writes a
 * comma-separated record of raw values with "value@mode" tokens. setWaterPlannedAndMode,
 * setFertPlanned and setFertActual parse that same token format back. Each fertilizer mode list is
 * kept parallel by index to its planned list and is rebuilt with defaults if null.
 */
package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SequenceLog implements Serializable, Persistent
{
	private int vid;
	private long startTimePlanned;
	private long endTimePlanned;
	private long startTimeActual;
	private long endTimeActual;
	private long waterPlanned;
	private long waterActual;
	private long waterNominal;
	private long ecPlanned;
	private long ecActual;
	private long phPlanned;
	private long phActual;
	private long ecScale;
	private long phScale;
	private SequenceValveState state = SequenceValveState.CLOSED;
	private ValveDosageMode waterMode = DEFAULT_WATER_MODE;
	/**
	 * Entry i is the dosage mode of localFertPlanned entry i; getFertModes rebuilds this list if
	 * it is null.
	 */
	private List<FertDosageMode> localFertModes = Lists.newArrayList();
	private List<FertDosageMode> centralFertModes = Lists.newArrayList();
	/**
	 * Fertilizer amounts are raw integers, divided by 1000 on output unless the injector's mode is
	 * time-based.
	 */
	private List<Long> localFertPlanned = Lists.newArrayList();
	private List<Long> centralFertPlanned = Lists.newArrayList();
	private List<Long> localFertActual = Lists.newArrayList();
	private List<Long> centralFertActual = Lists.newArrayList();

	private static final FertDosageMode DEFAULT_FERT_MODE = FertDosageMode.LITRE;
	private static final ValveDosageMode DEFAULT_WATER_MODE = ValveDosageMode.VOLUME;
	/**
	 * Switches the conversion factors used in getWaterVolume and getWaterFlow.
	 */
	private boolean isUsaUnits = false;
	
	///////////////////////////////////////////////////////////////////////////
	// Implement Persistent
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void save(OutputStream os) throws Exception
	{
		// getBytes() with no argument encodes with the platform default charset.
		os.write(save().toString().getBytes());
	}

	@Override
	public JsonBag save()
	{
		Pair<Long, Long> durations = getDurations();
		// Water amounts are emitted raw for time-based modes and otherwise divided by 1000, so a
		// volume of 2500 becomes 2.5.
		return new JsonBag().append("vid", vid)
			.append("diviated", isDiviated())
			.append("startTimePlanned", startTimePlanned)
			.append("endTimePlanned", endTimePlanned)
			.append("startTimeActual", startTimeActual)
			.append("endTimeActual", endTimeActual)
			.append("durationPlanned", durations.getFirst())
			.append("durationActual", durations.getSecond())
			.append("state", state.toIDD())
			.append("waterMode", getWaterMode().toIDD())
			.append("waterPlanned", getWaterMode().isTimeBased() ? waterPlanned : ((float) waterPlanned) / 1000)
			.append("waterActual", getWaterMode().isTimeBased() ? waterActual : ((float) waterActual) / 1000)
			.append("waterNominal", getNominalDosage())
			.append("flowPlanned", getWaterFlow(true))
			.append("flowActual", getWaterFlow(false))
			.append("localFertMode", fertModes2idd(false))
			.append("localFertPlanned", getFertDosage(false, true))
			.append("localFertActual", getFertDosage(false, false))
			.append("centralFertMode", fertModes2idd(true))
			.append("centralFertPlanned", getFertDosage(true, true))
			.append("centralFertActual", getFertDosage(true, false))
			.append("ecPlanned", getEcphDosage(true, true))
			.append("ecActual", getEcphDosage(true, false))
			.append("ecScale", getScaleDosage(true))
			.append("phPlanned", getEcphDosage(false, true))
			.append("phActual", getEcphDosage(false, false))
			.append("phScale", getScaleDosage(false));
	}

	/**
	 * The filter is not applied, so the output is the same as save().
	 */
	@Override
	public JsonBag save(PassFilter filter)
	{
		return save();
	}
	
	public String toIDD(ProgramLog p)
	{
		StringBuffer buffer = new StringBuffer();
		// p must be non-null, because its end time and program ID lead the record.
		buffer.append(String.format("%d,", p.getEndTime() / 1000));
		buffer.append(String.format("%s,", ObservationType.SVALVE_LOG.toIDD()));
		buffer.append(String.format("%d,", p.getProgramID().getIddIndex()));
		buffer.append(String.format("%d,", vid));
		buffer.append(String.format("%d,", startTimePlanned / 1000));
		buffer.append(String.format("%d,", endTimePlanned / 1000));
		buffer.append(String.format("%d,", startTimeActual / 1000));
		buffer.append(String.format("%d,", endTimeActual / 1000));
		buffer.append(String.format("%d,", state.toIDD()));
		buffer.append(String.format("%s,", getWaterPlannedAndMode()));
		buffer.append(String.format("%d,", waterActual));
		buffer.append(String.format("%d,", waterNominal));
		buffer.append(String.format("%s,", StringUtils.join(getFertPlannedAndMode(false), ";")));
		buffer.append(String.format("%s,", StringUtils.join(localFertActual, ";")));
		buffer.append(String.format("%s,", StringUtils.join(getFertPlannedAndMode(true), ";")));
		buffer.append(String.format("%s,", StringUtils.join(centralFertActual, ";")));
		buffer.append(String.format("%d,", ecPlanned));
		buffer.append(String.format("%d,", ecActual));
		buffer.append(String.format("%d,", ecScale));
		buffer.append(String.format("%d,", phPlanned));
		buffer.append(String.format("%d,", phActual));
		buffer.append(String.format("%d", phScale));
		
		return buffer.toString();
	}

	public int getVid()
	{
		return vid;
	}

	public void setVid(int vid)
	{
		this.vid = vid;
	}

	public long getStartTimePlanned()
	{
		return startTimePlanned;
	}

	public void setStartTimePlanned(long startTime)
	{
		this.startTimePlanned = startTime;
	}

	public long getEndTimePlanned()
	{
		return endTimePlanned;
	}

	public void setEndTimePlanned(long endTime)
	{
		this.endTimePlanned = endTime;
	}

	public long getStartTimeActual()
	{
		return startTimeActual;
	}

	public void setStartTimeActual(long startTimeActual)
	{
		this.startTimeActual = startTimeActual;
	}

	public long getEndTimeActual()
	{
		return endTimeActual;
	}

	public void setEndTimeActual(long endTimeActual)
	{
		this.endTimeActual = endTimeActual;
	}
	
	public long getTime(boolean start, boolean planned)
	{
		if (start)
			return planned ? startTimePlanned : startTimeActual;
		
		return planned ? endTimePlanned : endTimeActual;
	}

	/**
	 * Returns planned then actual duration in timestamp units; getWaterFlow turns these into hours
	 * by dividing by 3,600,000.
	 */
	public Pair<Long, Long> getDurations()
	{
		return new Pair<Long, Long>(endTimePlanned - startTimePlanned, endTimeActual - startTimeActual);
	}
	
	public SequenceValveState getState()
	{
		return state;
	}

	public void setState(SequenceValveState state)
	{
		this.state = state;
	}
	
	public ValveDosageMode getWaterMode()
	{
		// A null mode, for example after setWaterMode(null), reads as VOLUME.
		return waterMode != null ? waterMode : DEFAULT_WATER_MODE;
	}

	public void setWaterMode(ValveDosageMode mode)
	{
		this.waterMode = mode;
	}

	public long getWaterPlanned()
	{
		return waterPlanned;
	}

	public void setWaterPlanned(long waterPlanned)
	{
		this.waterPlanned = waterPlanned;
	}
	
	public String getWaterPlannedAndMode()
	{
		return String.format("%d@%d", waterPlanned, getWaterMode().toIDD());
	}
	
	public void setWaterPlannedAndMode(String string)
	{
		// "1500" sets the amount and the default mode, and "1500@m" sets the mode from code m. Any
		// other token count, such as an empty string or "1@2@3", leaves both fields unchanged.
		// Text that does not parse becomes 0.
		String[] split = StringUtils.split(string, "@");
		if (split.length == 1)
		{
			waterPlanned = NumberUtils.toLong(split[0]);
			waterMode = DEFAULT_WATER_MODE;
		}
		else if (split.length == 2)
		{
			waterPlanned = NumberUtils.toLong(split[0]);
			waterMode = ValveDosageMode.fromIDD(NumberUtils.toInt(split[1]));
		}
	}

	public long getWaterActual()
	{
		return waterActual;
	}

	public void setWaterActual(long waterActual)
	{
		this.waterActual = waterActual;
	}

	public long getWaterNominal()
	{
		return waterNominal;
	}

	public void setWaterNominal(long waterNominal)
	{
		this.waterNominal = waterNominal;
	}

	public long getEcPlanned()
	{
		return ecPlanned;
	}

	public void setEcPlanned(long ecPlanned)
	{
		this.ecPlanned = ecPlanned;
	}

	public long getEcActual()
	{
		return ecActual;
	}

	public void setEcActual(long ecActual)
	{
		this.ecActual = ecActual;
	}

	public long getPhPlanned()
	{
		return phPlanned;
	}

	public void setPhPlanned(long phPlanned)
	{
		this.phPlanned = phPlanned;
	}

	public long getPhActual()
	{
		return phActual;
	}

	public void setPhActual(long phActual)
	{
		this.phActual = phActual;
	}

	public List<Long> getLocalFertPlanned()
	{
		return localFertPlanned;
	}
	
	/**
	 * Both null lists are repaired on every call, whichever side is asked for, with one LITRE
	 * entry per planned value so that indexes line up. The stored list itself is returned, so
	 * changes made by callers such as setFertPlanned persist.
	 */
	public List<FertDosageMode> getFertModes(boolean central)
	{
		if (centralFertModes == null)
		{
			centralFertModes = Lists.newArrayList();
			for (long i : centralFertPlanned)
				centralFertModes.add(DEFAULT_FERT_MODE);
		}

		if (localFertModes == null)
		{
			localFertModes = Lists.newArrayList();
			for (long i : localFertPlanned)
				localFertModes.add(DEFAULT_FERT_MODE);
		}
		
		return central ? centralFertModes : localFertModes; 
	}
	
	public List<String> getFertPlannedAndMode(boolean central)
	{
		List<String> list = Lists.newArrayList();
		List<Long> values = central ? centralFertPlanned : localFertPlanned;
		List<FertDosageMode> modes = getFertModes(central); 
		
		for (int i = 0; i < values.size(); i++)
		{
			long value = values.get(i);
			// A mode list shorter than the values falls back to the default mode for the missing
			// indexes.
			FertDosageMode mode = i < modes.size() ? modes.get(i) : DEFAULT_FERT_MODE;
			list.add(String.format("%d@%d", value, mode.toIDD()));
		}
		
		return list;
	}

	public void setLocalFertPlanned(List<Long> localFertPlanned)
	{
		this.localFertPlanned = localFertPlanned;
	}

	public List<Long> getCentralFertPlanned()
	{
		return centralFertPlanned;
	}

	public void setCentralFertPlanned(List<Long> centralFertPlanned)
	{
		this.centralFertPlanned = centralFertPlanned;
	}

	public List<Long> getLocalFertActual()
	{
		return localFertActual;
	}

	public void setLocalFertActual(List<Long> localFertActual)
	{
		this.localFertActual = localFertActual;
	}
	
	public List<Long> getCentralFertActual()
	{
		return centralFertActual;
	}

	public void setCentralFertActual(List<Long> centralFertActual)
	{
		this.centralFertActual = centralFertActual;
	}
	
	/**
	 * The stored lists are cleared in place, so a list earlier passed to setLocalFertPlanned or
	 * setCentralFertPlanned is emptied too. Tokens are separated by ',' or ';', so "100@1;250"
	 * gives values [100, 250] and modes [fromIDD(1), LITRE]. A token with more than one '@' is
	 * skipped in both lists, which keeps them aligned.
	 */
	public void setFertPlanned(boolean central, String string)
	{
		List<Long> values = central ? centralFertPlanned : localFertPlanned;
		List<FertDosageMode> modes = getFertModes(central);
		
		values.clear();
		modes.clear();

		String[] vars = StringUtils.split(string, ",;");
		for (String var : vars)
		{
			String[] split = StringUtils.split(var, "@");
			if (split.length == 1)
			{
				values.add(NumberUtils.toLong(split[0]));
				modes.add(DEFAULT_FERT_MODE);
			}
			else if (split.length == 2)
			{
				values.add(NumberUtils.toLong(split[0]));
				modes.add(FertDosageMode.fromIDD(NumberUtils.toInt(split[1])));
			}
		}
	}
	
	/**
	 * Uses the same separators as setFertPlanned but has no modes; each unparseable token becomes
	 * 0.
	 */
	public void setFertActual(boolean central, String string)
	{
		List<Long> list = central ? centralFertActual : localFertActual;
		
		list.clear();
		String[] vars = StringUtils.split(string, ",;");
		for (String var : vars)
			list.add(NumberUtils.toLong(var));
	}
	
	/**
	 * In volume mode the result is the raw value / 1000. In time-based mode the value is divided
	 * by 3600 and multiplied by the nominal rate: 1800 with waterNominal 4000 gives 0.5 × 4.0 =
	 * 2.0, and with USA units 0.5 × (4.0 × 60 / 1000) = 0.12.
	 */
	public float getWaterVolume(boolean planned)
	{
		long value = planned ? waterPlanned : waterActual;
		
		if (getWaterMode().isTimeBased())
		{
			float hours = ((float) value) / 3600;
			float nominal = getNominalDosage();
			return hours * (isUsaUnits ? ((nominal * 60) / 1000) : nominal);
		}
		
		return  ((float) value) / 1000;
	}
	
	/**
	 * A zero duration returns 0 rather than dividing by zero. A volume of 2.0 over 1,800,000 gives
	 * 0.5 hours and a flow of 4.0; USA units multiply that by 1000/60.
	 */
	public float getWaterFlow(boolean planned)
	{
		float duration = planned ? getDurations().getFirst() : getDurations().getSecond();
		float hours = duration / ((float) 3600 * 1000);
		if (hours == 0)
			return 0;
		return getWaterVolume(planned) / hours * (isUsaUnits ? (1000f / 60) : 1);
	}

	/**
	 * waterNominal is stored multiplied by 1000, so 4000 reads as 4.0.
	 */
	public float getNominalDosage()
	{
		return ((float) waterNominal) / 1000;
	}
	
	private List<Long> fertModes2idd(boolean central)
	{
		List<Long> list = Lists.newArrayList();
		List<FertDosageMode> modes = getFertModes(central);
		
		for (FertDosageMode mode : modes)
			list.add(mode.toIDD());
		
		return list;
	}
	
	/**
	 * A negative or out-of-range injector, or an empty mode list, yields LITRE.
	 */
	public FertDosageMode getFertMode(boolean central, int injector)
	{
		List<FertDosageMode> modes = getFertModes(central);
		if (!modes.isEmpty() && injector >= 0 && injector < modes.size())
			return modes.get(injector);
		
		return DEFAULT_FERT_MODE;
	}

	/**
	 * The mode at index f comes from the mode list for both planned and actual values. A
	 * time-based value stays as is, while any other is divided by 1000, so 2500 becomes 2.5.
	 */
	public List<Float> getFertDosage(boolean central, boolean planned)
	{
		List<Float> out = Lists.newArrayList();
		List<Long> list = central ?
			planned ?
				centralFertPlanned : centralFertActual :
				planned ?
					localFertPlanned : localFertActual;
		
		for (int f = 0; f < list.size(); f++)
		{
			int divider = getFertMode(central, f).isTimeBased() ? 1 : 1000;
			out.add(((float) list.get(f)) / divider);
		}
		
		return out;
	}
	
	/**
	 * An out-of-range injector yields 0 rather than throwing.
	 */
	public Float getFertDosage(boolean central, boolean planned, int injector)
	{
		List<Float> values = getFertDosage(central, planned);
		return injector >= 0 && injector < values.size() ? values.get(injector) : 0f;
	}
	
	public int getNofFerts(boolean central)
	{
		if (central)
			return centralFertPlanned != null ? centralFertPlanned.size() : 0;
		else
			return localFertPlanned != null ? localFertPlanned.size() : 0;
	}
	
	/**
	 * The first value sums planned dosages and the second sums actual dosages, each over both
	 * central and local injectors.
	 */
	public Pair<Float, Float> getTotalFertDosage()
	{
		Pair<Float, Float> pair = new Pair<>(0f, 0f);
		for (float f : getFertDosage(true, true))
			pair.setFirst(pair.getFirst() + f);
		
		for (float f : getFertDosage(false, true))
			pair.setFirst(pair.getFirst() + f);

		for (float f : getFertDosage(true, false))
			pair.setSecond(pair.getSecond() + f);

		for (float f : getFertDosage(false, false))
			pair.setSecond(pair.getSecond() + f);
		
		return pair;
	}
	
	/**
	 * Any mismatch between planned and actual values returns true. Water compares raw integers,
	 * fertilizer compares the totals, and EC and pH compare their scaled values.
	 */
	public boolean isDiviated()
	{
		// Water
		if (waterPlanned != waterActual)
			return true;
		
		// Fertilizers
		Pair<Float, Float> fert = getTotalFertDosage();
		// Float.equals needs an exact match, so totals differing only by rounding still count as
		// deviated.
		if (!fert.getFirst().equals(fert.getSecond()))
			return true;

		// EC/PH
		if (getEcphDosage(true, true) != getEcphDosage(true, false))
			return true;

		if (getEcphDosage(false, true) != getEcphDosage(false, false))
			return true;
		
		return false;
	}
	
	/**
	 * EC and pH are stored multiplied by 10, so 65 reads as 6.5.
	 */
	public float getEcphDosage(boolean ec, boolean planned)
	{
		long value = planned ? ec ? ecPlanned : phPlanned : ec ? ecActual : phActual;
		return ((float) value) / 10;
	}

	public long getEcScale()
	{
		return ecScale;
	}

	public void setEcScale(long ecScale)
	{
		this.ecScale = ecScale;
	}

	public long getPhScale()
	{
		return phScale;
	}

	public void setPhScale(long phScale)
	{
		this.phScale = phScale;
	}
	
	/**
	 * The scales use the same ×10 storage as EC and pH.
	 */
	public float getScaleDosage(boolean ec)
	{
		return ((float) (ec ? ecScale : phScale)) / 10;
	}

	public void setUsaUnits(boolean usaUnits)
	{
		this.isUsaUnits = usaUnits;
	}

	public boolean isUsaUnits()
	{
		return this.isUsaUnits;
	}
}
