/*
 * Serializable sample of server counters taken at one time: memory, thread counts, target and user
 * session counts, target flows and thread pool figures. It is a plain holder in which every field
 * starts at 0 and each setter stores its argument unchecked, so callers must set the time and each
 * counter they record.
 */
package com.evreto.server.core.data;

import java.io.Serializable;

public class PerformanceCounter implements Serializable{
	/**
	 * Time the counters were sampled; nothing in this class fills it in.
	 */
	private long time;
	/**
	 * Counters are plain longs with no unit or range checks, so a negative value is stored as
	 * given.
	 */
	private long memoryUsed, threads, targetSessions, userSessions, targetsInfow, targetsOutflow;
	private long jettyPoolThreads, jettyIdleThreads, jettyJobQueue;
	
	public long getMemoryUsed() {
		return memoryUsed;
	}
	public void setMemoryUsed(long memoryUsed) {
		this.memoryUsed = memoryUsed;
	}
	public long getTargetSessions() {
		return targetSessions;
	}
	public void setTargetSessions(long targetSessions) {
		this.targetSessions = targetSessions;
	}
	public long getUserSessions() {
		return userSessions;
	}
	public void setUserSessions(long userSessions) {
		this.userSessions = userSessions;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getTargetsInfow() {
		return targetsInfow;
	}
	public void setTargetsInfow(long targetsInfow) {
		this.targetsInfow = targetsInfow;
	}
	public long getTargetsOutflow() {
		return targetsOutflow;
	}
	public void setTargetsOutflow(long targetsOutflow) {
		this.targetsOutflow = targetsOutflow;
	}
	public long getThreads() {
		return threads;
	}
	public void setThreads(long threads) {
		this.threads = threads;
	}
	
	public long getJettyPoolThreads() {
		return jettyPoolThreads;
	}
	public void setJettyPoolThreads(long jettyPoolThreads) {
		this.jettyPoolThreads = jettyPoolThreads;
	}
	public long getJettyIdleThreads() {
		return jettyIdleThreads;
	}
	public void setJettyIdleThreads(long jettyIdleThreads) {
		this.jettyIdleThreads = jettyIdleThreads;
	}
	public long getJettyJobQueue() {
		return jettyJobQueue;
	}
	public void setJettyJobQueue(long jettyJobQueue) {
		this.jettyJobQueue = jettyJobQueue;
	}
}
