/*
 * Records one program run: its times, cycle, start and stop reasons, state, a sequence string and
 * per-valve SequenceLog entries. split() groups those entries into units by walking the sequence
 * string, where '>' separates units and '+' joins valves within one unit, and it matches each
 * entry to a position by its vid. Water and fertilizer totals, durations and deviation flags are
 * recomputed from the entries on every call rather than stored, so save() reflects the list as it
 * is at that moment. toIDD writes one header line followed by one line per entry.
 */
package com.evreto.server.core.data;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ProgramLog implements Serializable, Persistent {
	private ID 						programID 	= new ID();
	
	/**
	 * Kept ordered by vid when entries go through addSequenceLog; setSequenceLog stores the given
	 * list without sorting it.
	 */
	private List<SequenceLog>		sequenceLog	= Lists.newArrayList();
	
	private ProgramState			state		= ProgramState.NOT_READY;
	private StartReason				startReason	= StartReason.NONE;
	private StopReason				stopReason	= StopReason.NONE;
	
	/**
	 * Both times are divided by 1000 when written by toIDD.
	 */
	private long					startTime;
	private long					endTime;
	private int						cycle;
	
	/**
	 * Valve positions separated by '>' between units and '+' within a unit; it is trimmed before
	 * parsing.
	 */
	private String					sequence	= "";
	
	public void save(OutputStream os) throws Exception {
		// getBytes() uses the platform default charset.
		os.write(toIDD().getBytes());
	}
	
	public JsonBag save() {
		Pair<Float, Float> water = getWaterVolumes();
		Pair<Float, Float> fert = getFertVolumes();
		Pair<Long, Long> durations = getDurations();
		
		// The id here is the IDD index minus one, while toIDD writes the index unshifted; the
		// summary fields are computed at this moment.
		return new JsonBag().append("id", programID.getIddIndex() - 1)
				.append("diviated", isDiviated())
				.append("cycle", cycle)
				.append("startTime", startTime)
				.append("endTime", endTime)
				.append("startReason", startReason.toIDD())
				.append("stopReason", stopReason.toIDD())
				.append("state", state.toIDD())
				.append("waterPlanned", water.getFirst())
				.append("waterActual", water.getSecond())
				.append("fertPlanned", fert.getFirst())
				.append("fertActual", fert.getSecond())
				.append("fertMode", getFertMode().toIDD())
				.append("durationPlanned", durations.getFirst())
				.append("durationActual", durations.getSecond())
				.append("sequence", sequence)
				.append("sequenceLog", sequenceLog);
	}
	
	public JsonBag save(PassFilter filter) {
		// The filter is ignored, so the output matches save().
		return save();
	}
	
	public String toIDD() {
		StringBuffer buffer = new StringBuffer();
		// Integer division drops the sub-thousand part, e.g. 1500 becomes 1; the header line ends
		// with the sequence and %n, the platform line separator.
		buffer.append(String.format("%d,", endTime / 1000));
		buffer.append(String.format("%s,", ObservationType.PROGRAM_LOG.toIDD()));
		buffer.append(String.format("%d,", programID.getIddIndex()));
		buffer.append(String.format("%d,", cycle));
		buffer.append(String.format("%d,", startReason.toIDD()));
		buffer.append(String.format("%d,", stopReason.toIDD()));
		buffer.append(String.format("%d,", startTime / 1000));
		buffer.append(String.format("%d,", state.toIDD()));
		buffer.append(String.format("%s%n", sequence));
		
		for (SequenceLog slog : sequenceLog)
			buffer.append(String.format("%s%n", slog.toIDD(this)));

		return buffer.toString();
	}
	
	public List<SequenceLog> getSequenceLog() {
		return sequenceLog;
	}
	
	public void setSequenceLog(List<SequenceLog> valves) {
		this.sequenceLog = valves;
	}
	
	/**
	 * Re-sorting after each add keeps the list in ascending vid order.
	 */
	public void addSequenceLog(SequenceLog entry) {
		this.sequenceLog.add(entry);
		sortSequenceLog();
	}
	
	public void sortSequenceLog() {
		Collections.sort(sequenceLog, new Comparator<SequenceLog>() {
			@Override
			public int compare(SequenceLog v1, SequenceLog v2) {
				return v1.getVid() - v2.getVid();
			}
		});
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public int getCycle() {
		return cycle;
	}
	
	public void setCycle(int cycle) {
		this.cycle = cycle;
	}
	
	public String getSequence() {
		return sequence;
	}
	
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	
	public ProgramState getState() {
		return state;
	}
	
	public void setState(ProgramState state) {
		this.state = state;
	}
	
	public StartReason getStartReason() {
		return startReason;
	}
	
	public void setStartReason(StartReason startType) {
		this.startReason = startType;
	}
	
	public StopReason getStopReason() {
		return stopReason;
	}
	
	public void setStopReason(StopReason stopReason) {
		this.stopReason = stopReason;
	}
	
	public ID getProgramID() {
		return programID;
	}
	
	public void setProgramID(ID programID) {
		this.programID = programID;
	}
	
	/**
	 * Every '>' and '+' counts as a separator, and adjacent separators yield no empty token, so
	 * for "a>b+c" position 2 gives "c"; an out-of-range position or any other exception returns
	 * "".
	 */
	public String getSequenceValveAt(int position) {
		try {
			String[] split = StringUtils.split(sequence.trim(), ">+");
			return split[position].trim();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * The index counts valve positions across the whole sequence, and an entry lands in a unit
	 * only where its vid equals that position; for "a>b+c" the result is [vid 0], [vid 1, vid 2].
	 * A missing vid leaves its unit shorter or empty, and of two entries sharing a vid the later
	 * one in the list wins.
	 */
	public List<List<SequenceLog>> split() {
		Map<Integer, SequenceLog> mapped = Maps.newHashMap();
		
		for (SequenceLog entry : sequenceLog)
			mapped.put(entry.getVid(), entry);
		
		List<List<SequenceLog>> outer = Lists.newArrayList();
		
		String[] split = StringUtils.split(sequence.trim(), ">");

		int index = 0;
		
		for (String string : split) {
			List<SequenceLog> inner = Lists.newArrayList();
			if (string.contains("+")) {
				String[] split2 = StringUtils.split(string.trim(), "+");
				for (int i = 0; i < split2.length; i++) {
					if (mapped.containsKey(index)) {
						inner.add(mapped.get(index));
					}
					++index;
				}
			} else {
				if (mapped.containsKey(index))
					inner.add(mapped.get(index));
				// A token with no '+' still takes exactly one position.
				++index; // increment vid always
			}
			outer.add(inner);
		}
		
		return outer;
	}
	
	/**
	 * With start true the result is the earliest nonzero time, zeros ignored, e.g. 0, 200, 150
	 * gives 150; with start false it is the latest time. An empty list gives 0.
	 */
	public long getSequenceTimeOf(boolean start, boolean planned) {
		long ret = 0L;
		for (SequenceLog entry : sequenceLog) {
			long time = entry.getTime(start, planned);
			if (start && time != 0L && (time <= ret || ret == 0L)) {
				ret = time;
			} else if (!start && (time >= ret)) {
				ret = time;
			}
		}
		return ret;
	}
	
	public Pair<Long, Long> getDurations() {
		Pair<Long, Long> durations = new Pair<Long, Long>(0L, 0L);
		// Each duration is the latest end minus the earliest start, first with planned times and
		// then with actual ones.
		durations.setFirst(getSequenceTimeOf(false, true) - getSequenceTimeOf(true, true));
		durations.setSecond(getSequenceTimeOf(false, false) - getSequenceTimeOf(true, false));
		return durations;
	}
	
	public Pair<Float, Float> getWaterVolumes() {
		Pair<Float, Float> volumes = new Pair<Float, Float>(0.0f, 0.0f);
		// Only entries that split() places are summed, so an entry whose vid has no position in
		// the sequence is left out.
		List<List<SequenceLog>> units = split();
		for (List<SequenceLog> unit : units) {
			for (SequenceLog valve : unit) {
				volumes.setFirst(volumes.getFirst() + valve.getWaterVolume(true));	
				volumes.setSecond(volumes.getSecond() + valve.getWaterVolume(false));
			}
		}
		return volumes;
	}
	
	public Pair<Float, Float> getFertVolumes() {
		Pair<Float, Float> volumes = new Pair<Float, Float>(0.0f, 0.0f);
		
		// Time-based and volume-based doses cannot be added together, so both totals stay 0 when
		// the modes are mixed.
		if (!canSummarizeFerts())
			return volumes;
		
		List<List<SequenceLog>> units = split();
		for (List<SequenceLog> unit : units) {
			for (SequenceLog valve : unit) {
				Pair<Float, Float> fert = valve.getTotalFertDosage();
				volumes.setFirst(volumes.getFirst() + fert.getFirst());	
				volumes.setSecond(volumes.getSecond() + fert.getSecond());
			}
		}
		return volumes;
	}
	
	/**
	 * Walks each mode of each placed entry, the false list before the true list, and returns false
	 * as soon as one mode's time-based flag differs from the mode before it; no modes at all gives
	 * true.
	 */
	public boolean canSummarizeFerts() {
		List<List<SequenceLog>> units = split();
		FertDosageMode prevMode = null;
		for (List<SequenceLog> unit : units) {
			for (SequenceLog valve : unit) {
				Collection<FertDosageMode> fertModes = valve.getFertModes(false);
				for (FertDosageMode mode : fertModes) {
					if (prevMode != null && mode.isTimeBased() != prevMode.isTimeBased()) {
						return false;
					}
					prevMode = mode;
				}
				fertModes = valve.getFertModes(true);
				for (FertDosageMode mode : fertModes) {
					if (prevMode != null && mode.isTimeBased() != prevMode.isTimeBased()) {
						return false;
					}
					prevMode = mode;
				}
			}
		}
		return true;
	}
	
	/**
	 * The first mode found in sequence order decides; false when no entry has any mode.
	 */
	public boolean isTimeBasedFertilization() {
		List<List<SequenceLog>> units = split();
		for (List<SequenceLog> unit : units) {
			for (SequenceLog valve : unit) {
				FertDosageMode mode = Iterables.getFirst(valve.getFertModes(false), null);
				if (mode != null) {
					return mode.isTimeBased();
				}
				mode = Iterables.getFirst(valve.getFertModes(true), null);
				if (mode != null) {
					return mode.isTimeBased();
				}
			}
		}
		return false;
	}
	
	public FertDosageMode getFertMode() {
		// SEC_MIN only when all modes agree and are time-based; mixed modes, or none, give
		// LITRE_M3.
		return canSummarizeFerts() && isTimeBasedFertilization() ? FertDosageMode.SEC_MIN : FertDosageMode.LITRE_M3;
	}
	
	public boolean isDiviated() {
		Pair<Float, Float> water = getWaterVolumes();
		Pair<Float, Float> fert = getFertVolumes();
		// Float equals requires exact equality, so any difference between planned and actual
		// totals counts as a deviation.
		return !water.getFirst().equals(water.getSecond()) || !fert.getFirst().equals(fert.getSecond()) || isEcphDiviated(); 
	}
	
	public boolean isEcphDiviated() {
		for (SequenceLog valve : sequenceLog) {
			// Scans the whole list rather than split() units, and flags any entry whose two
			// dosages differ between a second argument of true and false, for either value of the
			// first argument.
			if (valve.getEcphDosage(true, true) != valve.getEcphDosage(true, false)) {
				return true;
			}
			if (valve.getEcphDosage(false, true) != valve.getEcphDosage(false, false)) {
				return true;
			}
		}
		return false;
	}
	
	public long getStartTimeDiviation() {
		// If no entry has a nonzero actual start, the sequence start is 0 and the result equals
		// startTime.
		return startTime - getSequenceTimeOf(true, false);
	}
	
	public boolean isFuture() {
		// A run counts as future only while neither reason is set and the state is NOT_READY or
		// SCHEDULED.
		return startReason.isNone() && stopReason.isNone() && (state.equals(ProgramState.NOT_READY) || state.equals(ProgramState.SCHEDULED));
	}
	
	/**
	 * The flag is passed to each current entry only; entries added later do not receive it.
	 */
	public void setUsaUnits(boolean usaUnits) {
		for (SequenceLog slog : sequenceLog) {
			slog.setUsaUnits(usaUnits);
		}
	}
}
