/*
 * Time-ordered series of observations for one observed object. add appends entries and inserts a
 * marker when the gap since the last entry is too large. extrapolateEdges pins the series to a
 * requested range, and the first element decides the series type.
 */
package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;

import java.io.Serializable;
import java.util.List;

public class Observations implements Serializable{
	private ID observed;
	private long discontinuity;
	private List<Observation> observations = Lists.newArrayList();
	
	public Observations(ID observed) {
		// Long.MAX_VALUE makes the gap test in add never fire, so no markers are inserted.
		this(observed, Long.MAX_VALUE);
	}
	
	public Observations(ID observed, long discontinuity) {
		this.observed = observed;
		this.discontinuity = discontinuity;
	}
	
	public long getLastTime(){
		if (observations.isEmpty()) return -1;
		return observations.get(observations.size() - 1).getTime();
	}
	
	public long getFirstTime(){
		if (observations.isEmpty()) return -1;
		return observations.get(0).getTime();
	}
	
	public void add(Observation observation){
		long prevTime = getLastTime();
		
		long currentTime = observation.getTime(); 
		// Entries must arrive in time order, because the last element is taken as the latest. With
		// threshold 60000, last time 1000 and new time 70000, 70000 minus 60000 is more than 1000,
		// so a marker goes in at 1001.
		if (prevTime > 0 && currentTime - discontinuity > prevTime){
			observations.add(Observation.makeDiscontinuity(prevTime + 1, observation.getDeviceID(), observation.getObjectID()));
		}
		
		observations.add(observation);
	}

	/**
	 * Does nothing on an empty series or null edges. Edges that are given are retimed in place; a
	 * missing left edge becomes a zero copy of the first reading, and a missing right edge a copy
	 * of the last reading that keeps its value.
	 */
	public void extrapolateEdges(Pair<Observation, Observation> edges, long fromTime, long toTime){
		if (!observations.isEmpty() && edges != null){
			Observation left = edges.getFirst();
			Observation right = edges.getSecond();
			
			if (left != null){
				left.setTime(fromTime);
				observations.add(0, left);
			}
			else{
				left = observations.get(0).clone();
				left.setValue(0);
				left.setTime(fromTime);
				observations.add(0, left);
			}
			
			if (right != null){
				right.setTime(toTime);
				observations.add(right);
			}
			else{
				right = observations.get(observations.size() - 1).clone();
				right.setTime(toTime);
				observations.add(right);
			}
		}
	}
	
	public List<Observation> getDataset(){
		return observations;
	}
	
	public ID getObserved() {
		return observed;
	}
	
	public ObservationType getType(){
		if (observations.isEmpty()) return ObservationType.UNKNOWN;
		return observations.get(0).getType();
	}
	
	/**
	 * A COMM_RROR series counts as digital unless the observed object is a modem; a null observed
	 * object gives false.
	 */
	public boolean isDigital(){
		switch (getType()){
		case DIGITAL:
			return true;
			
		case COMM_RROR:
			return observed != null && !observed.isTypeOf(ObjectType.MODEM);
			
		default:
			return false;
		}
	}
}
