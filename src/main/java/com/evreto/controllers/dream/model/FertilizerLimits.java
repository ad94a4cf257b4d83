/*
 * Holds a serializable record of fertilizer limits for one valve ID: a start date as a long, a
 * free-text note, and two maps from IDs to float limits, one local and one central. Only plain
 * accessors are defined. The setters store the maps they are given as-is, and every field stays
 * null or 0 until it is set.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.Map;

public class FertilizerLimits implements Serializable {
	
	private ID valve;
	private long startDate;
	private String note;
	/**
	 * Keyed by ID with float limits. It holds whatever map was passed to setLocalLimits, and
	 * centralLimits works the same way.
	 */
	private Map<ID, Float> localLimits;
	private Map<ID, Float> centralLimits;
	
	public ID getValve() {
		return valve;
	}
	
	public void setValve(ID valve) {
		this.valve = valve;
	}
	
	public long getStartDate() {
		return startDate;
	}
	
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public Map<ID, Float> getLocalLimits() {
		return localLimits;
	}
	
	public void setLocalLimits(Map<ID, Float> localLimits) {
		this.localLimits = localLimits;
	}
	
	public Map<ID, Float> getCentralLimits() {
		return centralLimits;
	}
	
	public void setCentralLimits(Map<ID, Float> centralLimits) {
		this.centralLimits = centralLimits;
	}
	

}
