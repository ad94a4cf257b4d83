/*
 * Holds a retention period in days for each observation type, with five presets running from each
 * type's maximum down to zero. setRetention clamps values to getMaxDays and drops the entry for
 * zero or negative days, so a missing key and a zero both read back as 0 through getRetention.
 * getRemoveTime turns the stored days into a cutoff timestamp measured back from the current
 * clock. equals also compares through getRetention, so a missing key matches an explicit zero.
 */
package com.evreto.server.core;

import com.google.common.collect.Maps;
import com.evreto.controllers.dream.types.ObservationType;

import java.io.Serializable;
import java.util.Map;

public class DataRetentionPolicy implements Serializable
{
	public static final int MAX_DAYS_ACCS = 730;
	public static final int MAX_DAYS_ANALOG = 730;
	public static final int MAX_DAYS_DIGITAL = 90;
	public static final int MAX_DAYS_EVENTS = 60;
	public static final int MAX_DAYS_COMM_RROR = 7;
	
	/**
	 * Holds only the values setRetention kept, which are positive except for types whose maximum
	 * is 0; a type with no key has no retention.
	 */
	private Map<ObservationType, Integer> retention = Maps.newHashMap();
	
	/**
	 * Sets each type to exactly its getMaxDays value, so no clamping happens here.
	 */
	public static DataRetentionPolicy full()
	{
		DataRetentionPolicy policy = new DataRetentionPolicy();
		policy.setRetention(ObservationType.SYSTEM_EVENT, MAX_DAYS_EVENTS);
		policy.setRetention(ObservationType.WATER_ACC, MAX_DAYS_ACCS);		
		policy.setRetention(ObservationType.WATER_TIME_ACC, MAX_DAYS_ACCS);
		policy.setRetention(ObservationType.FERT_ACC, MAX_DAYS_ACCS);
		policy.setRetention(ObservationType.RAD_ACC, MAX_DAYS_ACCS);
		policy.setRetention(ObservationType.DIGITAL, MAX_DAYS_DIGITAL);
		policy.setRetention(ObservationType.COMM_RROR, MAX_DAYS_COMM_RROR);
		policy.setRetention(ObservationType.ANALOG, MAX_DAYS_ANALOG);
		return policy;
	}
	
	public static DataRetentionPolicy normal() {
		DataRetentionPolicy policy = new DataRetentionPolicy();
		policy.setRetention(ObservationType.SYSTEM_EVENT, 14);
		policy.setRetention(ObservationType.WATER_ACC, 180);		
		policy.setRetention(ObservationType.WATER_TIME_ACC, 180);
		policy.setRetention(ObservationType.FERT_ACC, 180);
		policy.setRetention(ObservationType.RAD_ACC, 180);
		policy.setRetention(ObservationType.DIGITAL, 30);
		policy.setRetention(ObservationType.COMM_RROR, 7);
		policy.setRetention(ObservationType.ANALOG, 30);
		return policy;
	}
	
	public static DataRetentionPolicy compact() {
		DataRetentionPolicy policy = new DataRetentionPolicy();
		policy.setRetention(ObservationType.SYSTEM_EVENT, 7);
		policy.setRetention(ObservationType.WATER_ACC, 90);		
		policy.setRetention(ObservationType.WATER_TIME_ACC, 90);
		policy.setRetention(ObservationType.FERT_ACC, 90);
		policy.setRetention(ObservationType.RAD_ACC, 90);
		policy.setRetention(ObservationType.DIGITAL, 14);
		policy.setRetention(ObservationType.COMM_RROR, 7);
		policy.setRetention(ObservationType.ANALOG, 14);
		return policy;
	}
	
	/**
	 * One day for every type, still below every cap.
	 */
	public static DataRetentionPolicy strict() {
		DataRetentionPolicy policy = new DataRetentionPolicy();
		policy.setRetention(ObservationType.SYSTEM_EVENT, 1);
		policy.setRetention(ObservationType.WATER_ACC, 1);		
		policy.setRetention(ObservationType.WATER_TIME_ACC, 1);
		policy.setRetention(ObservationType.FERT_ACC, 1);
		policy.setRetention(ObservationType.RAD_ACC, 1);
		policy.setRetention(ObservationType.DIGITAL, 1);
		policy.setRetention(ObservationType.COMM_RROR, 1);
		policy.setRetention(ObservationType.ANALOG, 1);
		return policy;		
	}
	
	/**
	 * Every call passes 0, which removes the key, so the map ends up empty and isNone returns
	 * true.
	 */
	public static DataRetentionPolicy none() {
		DataRetentionPolicy policy = new DataRetentionPolicy();
		policy.setRetention(ObservationType.SYSTEM_EVENT, 0);
		policy.setRetention(ObservationType.WATER_ACC, 0);		
		policy.setRetention(ObservationType.WATER_TIME_ACC, 0);
		policy.setRetention(ObservationType.FERT_ACC, 0);
		policy.setRetention(ObservationType.RAD_ACC, 0);
		policy.setRetention(ObservationType.DIGITAL, 0);
		policy.setRetention(ObservationType.COMM_RROR, 0);
		policy.setRetention(ObservationType.ANALOG, 0);
		return policy;		
	}

	/**
	 * Compares the keys present in either map, so the result is the same in both directions;
	 * hashCode is not overridden to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataRetentionPolicy))
			return false;
		DataRetentionPolicy other = (DataRetentionPolicy)o;
		// getRetention returns a primitive int, so != compares values, and a type present on only
		// one side compares against 0.
		for (ObservationType type : retention.keySet())
			if (getRetention(type) != other.getRetention(type))
				return false;
		for (ObservationType type : other.retention.keySet())
			if (getRetention(type) != other.getRetention(type))
				return false;
		return true;
	}

	@Override
	public String toString() {
		// The map is a HashMap, so line order is not fixed; each type gets one line.
		StringBuffer buff = new StringBuffer();
		for (ObservationType type : retention.keySet())
			buff.append(String.format("%s : %d days%n", type, retention.get(type)));
		return buff.toString();
	}

	/**
	 * Zero or negative removes the type; anything larger is capped, e.g. DIGITAL with 120 stores
	 * 90 and ANALOG with 100 stores 100.
	 */
	public void setRetention(ObservationType type, int days) {
		if (days <= 0)
			retention.remove(type);
		else {
			int max = getMaxDays(type);
			retention.put(type, days>max? max:days);
		}
	}

	public int getRetention(ObservationType type) {
		if (retention.containsKey(type))
			return retention.get(type);
		return 0;
	}
	
	/**
	 * Returns the live map, so changes made through it skip the clamping in setRetention.
	 */
	public Map<ObservationType, Integer> getRetention() {
		return retention;
	}
	
	/**
	 * Merges rather than replaces: each entry goes through the clamping setter, and types absent
	 * from the argument keep their current values.
	 */
	public void setRetention(Map<ObservationType, Integer> retention) {
		for (ObservationType type : retention.keySet())
			setRetention(type, retention.get(type));
	}
	
	public long getRemoveTime(ObservationType type) {
		// The cast to long comes before the multiply; 730*24*3600000 is 63,072,000,000, past the
		// int range. Seven days gives now minus 604,800,000 ms, and 0 days gives now.
		return System.currentTimeMillis() - (long)getRetention(type)*24*3600000L;
	}
	
	public int getMaxDays(ObservationType type) {
		switch (type) {
		case SYSTEM_EVENT:
			return MAX_DAYS_EVENTS;
		case ANALOG:
			return MAX_DAYS_ANALOG;
		case DIGITAL:
			return MAX_DAYS_DIGITAL;
		case WATER_ACC:
		case WATER_TIME_ACC:
		case FERT_ACC:
		case RAD_ACC:
			return MAX_DAYS_ACCS;
		case COMM_RROR:			
			return MAX_DAYS_COMM_RROR;
		// Types not listed fall through to 0, so setRetention stores 0 for them whatever positive
		// value is asked.
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * True for an empty map and also for a map holding only zeros, which the capped-to-0 case can
	 * produce.
	 */
	public boolean isNone() 
	{
		if (retention.isEmpty())
			return true;
		for (int d : retention.values())
			if (d != 0)
				return false;
		return true;
	}
}
