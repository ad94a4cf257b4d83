/*
 * Reads comma-separated controller log lines and turns each into a program log, a sequence (valve)
 * log attached to its program, a system event or an observation, collecting them in a TypedLists
 * keyed by record class. process reads a file and stores full batches to the datalog as it goes,
 * then stores the remainder and copies the file to the archive directory; parse returns the
 * records without storing them. Options given to init live in a ThreadLocal, so init must run on
 * the same thread before process or parse, or batch size and virtual-sensor handling fall back to
 * 5000 and false. A sequence line is matched only against program logs still held in the pending
 * result, so its program line must come first.
 */
package com.evreto.controllers.dream.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.TypedLists;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.server.core.Datalog;
import com.evreto.server.core.LogParser;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;
import com.evreto.server.core.data.SystemEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class DreamLogParser implements LogParser {

	private Logger 					log 			= Logger.getLogger(getClass());

	/**
	 * Per-thread options: a thread that never called init sees null here, which the getters below
	 * turn into defaults through their catch blocks.
	 */
	private ThreadLocal<OptionsBag>		options 		= new ThreadLocal<OptionsBag>();
	
	@Autowired
	private SystemEventsFactory		sysEventFactory;

	@Autowired
	private Datalog					datalog;

	@Autowired
	private ImageHelper				imageHelper;

	@Override
	public void init(OptionsBag options) {
		this.options.set(options);
	}
	
	/**
	 * Parse data lines, store the parsed records to datalog in batches and return the amount of records stored.
	 */
	@Override
	public int process(ID did, File file) throws Exception {
		int					total 		= 0;
		int					batchSize	= getBatchSize();
		BufferedReader		reader 		= null;
		
		TypedLists			result		= new TypedLists();
		
		try {
			InputStream is = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			int lines = 0;
			while ( (line = reader.readLine()) != null) {
				parseLine(did, line, result);

				if (++lines > batchSize) {
					total += commit(result, false);
					lines = 0;
				}
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		
		// The final flush stores every list whatever its size, so records left over from the loop
		// are always written, and the returned total counts observations after reduce.
		total += commit(result, true);
		
		// archive file (copy)
		if (FileUtils.sizeOf(file) > 0) {
			File archive = new File(String.format("%s%s%s",
				Environment.getCollectionArchiveDirectoryName(),
				File.separator, file.getName()
			));
			FileUtils.copyFile(file, archive);
		}

		return total;
	}
	
	/**
	 * Stores each record list that is full, or every list when flush is set, and returns how many
	 * records were written. The lists are the live lists inside result, so clearing them after
	 * storing starts the next batch empty; reduce therefore only sees one batch at a time.
	 */
	private int commit(TypedLists result, boolean flush) throws Exception {
		int		total 		= 0;
		int		batchSize	= getBatchSize();
		
		if (flush || result.size(Observation.class) >= batchSize) {
			List<Observation> observations = result.get(Observation.class);
			reduce(observations);
			datalog.storeObservations(observations);
			total += observations.size();
			observations.clear();
		}

		if (flush || result.size(SystemEvent.class) >= batchSize) {
			List<SystemEvent> events = result.get(SystemEvent.class);
			datalog.storeSystemEvents(events);
			total += events.size();
			events.clear();
		}

		if (flush || result.size(ProgramLog.class) >= batchSize) {
			List<ProgramLog> events = result.get(ProgramLog.class);
			datalog.storeIrrigationLog(events);
			total += events.size();
			events.clear();
		}
		
		return total;
	}

	/**
	 * Parse data lines and return the parsed records.
	 */
	@Override
	public TypedLists parse(ID did, InputStream is) throws Exception {
		// Unlike process, a read failure here is logged and not rethrown, so the caller gets
		// whatever lines were parsed before the error.
		TypedLists				result		= new TypedLists();

		BufferedReader bis = new BufferedReader(new InputStreamReader(is));

		String line = null;
		try {
			while ( (line = bis.readLine()) != null) {
				parseLine(did, line, result);
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			bis.close();
		}
		
		reduce(result.get(Observation.class));

		return result;
	}
	
	/**
	 * Parse a single dream log line.
	 */
	private void parseLine(ID did, String line, TypedLists result) {
		// log line format:
		//	time,type,object id,value
		line = line.trim();
		if (line.isEmpty()) {
			return;
		}

		// Empty tokens are kept so columns stay positional: "10,a,,5" yields four tokens with an
		// empty third one, not three.
		String[] split = StringUtils.splitPreserveAllTokens(line, ",");
		if (split != null && split.length >= 3) {
			for (int i=0; i<split.length; i++) {
				split[i] = split[i].trim();
			}
			
			try {
				// The second column picks the handler; a line whose handler throws, for example
				// because it is too short for a fixed column index or is an orphaned sequence
				// entry, is logged by the catch below and parsing continues with the next line.
				switch(ObservationType.fromIDD(split[1])) {
				case UNKNOWN:
					log.warn(String.format("unexpected observation type in line [%s], target [%d]",
						line, did.getIddIndex()
					));
					break;

				case PROGRAM_LOG:
					handleProgramLog(did, split, result);
					break;

				case SVALVE_LOG:
					handleSequenceLog(did, split, result);
					break;
					
				case SYSTEM_EVENT:
					// System events are built from the whole trimmed line rather than from the
					// split tokens.
					addSystemEvent(did, line, result);
					break;
					
				default:
					addObservation(did, split, result);
					break;
				}
			} catch (Exception e) {
				log.error(String.format("failed processing log line: '%s'", line), e);
			}
		} else {
			log.warn(String.format(
				"log line [%s] is unexpected in target [%d], expected at 3 tokens seprated by comma",
				line, did.getIddIndex()
			));
		}
	}
	
	/**
	 * Needs at least nine tokens: end time, type, program index, cycle, start reason, stop reason,
	 * start time, state and sequence. NumberUtils returns 0 for a non-numeric column instead of
	 * failing, and both times go from seconds to milliseconds, so an end time of 60 becomes 60000.
	 */
	private void handleProgramLog(ID did, String[] split, TypedLists context) {
		ProgramLog 			program 	= new ProgramLog();
		// times in the log are in seconds
		program.setProgramID(new ID(did, 32, NumberUtils.toInt(split[2])));
		program.setStartTime(1000 * NumberUtils.toLong(split[6]));
		program.setCycle(NumberUtils.toInt(split[3]));
		program.setStartReason(StartReason.fromIDD(NumberUtils.toInt(split[4])));
		program.setStopReason(StopReason.fromIDD(NumberUtils.toInt(split[5])));
		program.setEndTime(1000 * NumberUtils.toLong(split[0]));
		program.setState(ProgramState.fromIDD(NumberUtils.toInt(split[7])));
		program.setSequence(split[8]);
		
		context.add(program);
	}
	
	/**
	 * Finds the program log with the same end time and program index by a linear scan and attaches
	 * the entry to the first match. Fertilizer columns are read only when at least 16 tokens
	 * exist, and the EC and pH columns only when at least 22 exist.
	 */
	private void handleSequenceLog(ID deviceID, String[] split, TypedLists context) throws Exception {
		// the sequence entry belongs to the program log with the same end time and program index
		long endTime = 1000 * NumberUtils.toLong(split[0]);
		long pid = NumberUtils.toLong(split[2]);
		SequenceLog 	slog = new SequenceLog();
		for (ProgramLog program : context.get(ProgramLog.class)) {
			if (program.getEndTime() == endTime && program.getProgramID().getIddIndex() == pid) {
			
				slog.setVid(NumberUtils.toInt(split[3]));
				slog.setStartTimePlanned(1000 * NumberUtils.toLong(split[4]));
				slog.setEndTimePlanned(1000 * NumberUtils.toLong(split[5]));
				slog.setStartTimeActual(1000 * NumberUtils.toLong(split[6]));
				slog.setEndTimeActual(1000 * NumberUtils.toLong(split[7]));
				slog.setState(SequenceValveState.fromIDD(NumberUtils.toInt(split[8])));
				slog.setWaterPlannedAndMode(split[9]);
				slog.setWaterActual(NumberUtils.toLong(split[10]));
				slog.setWaterNominal(NumberUtils.toLong(split[11]));
				
				if (split.length > 15) {
					slog.setFertPlanned(false, split[12]);
					slog.setFertActual(false, split[13]);
					slog.setFertPlanned(true, split[14]);
					slog.setFertActual(true, split[15]);
				}
				
				if (split.length > 21) {
					slog.setEcPlanned (NumberUtils.toLong(split[16]));
					slog.setEcActual  (NumberUtils.toLong(split[17]));
					slog.setEcScale   (NumberUtils.toLong(split[18]));
					slog.setPhPlanned (NumberUtils.toLong(split[19]));
					slog.setPhActual  (NumberUtils.toLong(split[20]));
					slog.setPhScale   (NumberUtils.toLong(split[21]));
				}

				program.addSequenceLog(slog);
				return;
			}
		}

		throw new Exception("orphaned sequence log entry, no program found");
	}

	private void addObservation(ID deviceID, String[] split, TypedLists result) {
		Observation observation = new Observation();
		
		// time
		int multiplier = (split[0].length() == 10) ? 1000 : 1;
		observation.setTime(NumberUtils.toLong(split[0]) * multiplier);

		// device id
		observation.setDeviceID(deviceID.getUid());
		
		// observation type and ID
		observation.setType(ObservationType.fromIDD(split[1]));
		
		// Raw values are divided by a per-type scale: 1 for digital, communication and water-time
		// values, 1000 for analog, radiation, water and fertilizer values, so "2500" on an analog
		// channel becomes 2.5. Where a value column is optional, a line without it gets NaN.
		switch (observation.getType()) {
		case DIGITAL:
		case COMM_RROR:
			observation.setObjectID(split[2]);
			observation.setValue((split.length == 4) ? getSafeFloat(split[3], 1) : Float.NaN);
			break;
			
		case ANALOG:
			ID oid = IDUtils.makeID(deviceID, split[2]);
			// Virtual sensors are dropped unless the handleVirtualSensors option is on.
			if (imageHelper.isVirtualSensor(oid) && !handleVirtualSensors()) {
				return;
			}

			observation.setObjectID(split[2]);
			observation.setValue((split.length == 4) ? getSafeFloat(split[3], 1000) : Float.NaN);
			break;
		
		case RAD_ACC:
			observation.setObjectID(split[2]);
			observation.setValue((split.length == 4) ? getSafeFloat(split[3], 1000) : Float.NaN);
			break;
		
		case WATER_ACC:
			observation.setObjectID(split[2]);
			// no NaN
			observation.setValue(getSafeFloat(split[3], 1000));
			break;
			
		case WATER_TIME_ACC:
			observation.setObjectID(split[2]);
			// no NaN
			observation.setValue(getSafeFloat(split[3], 1));
			break;
		
		case FERT_ACC:
			// With five tokens the object id joins the third and fourth columns, for example
			// "3/2", and the value comes from the fifth.
			if (split.length == 5) {
				observation.setObjectID(String.format("%s/%s", split[2], split[3]));
				observation.setValue(getSafeFloat(split[4], 1000));
			}
			else if (split.length == 4) {
				observation.setObjectID(split[2]);
				observation.setValue(getSafeFloat(split[3], 1000));
			}
			else {
				log.warn("wrong number of arguments: " + Arrays.toString(split));
				return;
			}
			break;
			
		default:
			log.warn("observation type not supported: " + observation.getType());
			return;
		}
		
		List<Observation> collection = result.get(Observation.class);
		// contains relies on Observation.equals and scans the whole pending batch for each new
		// observation.
		if (!collection.contains(observation)) {
			collection.add(observation);
		} else {
			log.trace("duplicated observation: " + observation);
		}
	}

	/**
	 * Divides the parsed number by the scale and returns NaN for text that is not a number, so one
	 * bad value does not drop the line.
	 */
	private float getSafeFloat(String string, int precision) {
		try {
			return Float.parseFloat(string) / precision;
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	/**
	 * A line the factory cannot turn into an event is logged and skipped; an event equal to one
	 * already in the batch is not added again.
	 */
	private void addSystemEvent(ID deviceID, String string, TypedLists result) {
		try {
			SystemEvent event = sysEventFactory.makeEvent(deviceID, string);
			List<SystemEvent> list = result.get(SystemEvent.class);
			if (!list.contains(event)) {
				list.add(event);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Does nothing unless the com.evreto.server.collectReduce setting is true. Observations are
	 * grouped by type and object id in arrival order, and whenever the last three in a group are
	 * equal the middle one is removed, so a run of equal values shrinks to its first and last:
	 * 5,5,5,5 ends as 5,5. NaN never equals itself, so NaN runs are kept whole. The input list is
	 * rebuilt group by group in HashMap order, not in its original order.
	 */
	private void reduce(List<Observation> input) {
		if (input == null || input.isEmpty()) {
			return;
		}
		
		if (!Environment.getBoolean("com.evreto.server.collectReduce", false)) {
			return;
		}
		
		Map<String, List<Observation>> map = Maps.newHashMap();
		
		// first build a map of list per sensor
		for (Observation o : input) {
			String key = String.format("%s.%s", o.getType(), o.getObjectID());
			List<Observation> list = map.get(key);
			if (list == null) {
				list = Lists.newArrayList();
				map.put(key, list);
			}
			
			list.add(o);
			
			// of three equal values in a row, drop the middle one
			int size = list.size();
			
			if (size >= 3) {
				if (list.get(size-3).getValue() == list.get(size-2).getValue()
				 && list.get(size-3).getValue() == list.get(size-1).getValue()) {
					list.remove(size-2);
				}
			}
		}
		
		// now clean input and add each list to it
		int before = input.size();
		input.clear();
		for (List<Observation> list : map.values()) {
			input.addAll(list);
		}
		
		// The earlier empty check keeps before above zero; 10 observations reduced to 4 log as
		// 60%.
		log.trace(String.format(
			"reduced amount of observations by %d%%",
			100 - (input.size() * 100 / before)
		));
	}
	
	/**
	 * Falls back to 5000 when the option is absent or when init was not called on this thread.
	 */
	private int getBatchSize() {
		try {
			return options.get().getInt("batchSize", 5000);
		} catch (Exception e) {
			return 5000;
		}
	}

	private boolean handleVirtualSensors() {
		try {
			return options.get().getBoolean("handleVirtualSensors", false);
		} catch (Exception e) {
			return false;
		}
	}
}
