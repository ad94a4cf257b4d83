/*
 * Declares upkeep operations on the data log: rebuilding, compacting, rolling off old data by
 * timestamp or by a device's DataRetentionPolicy, removal by ID, and size, count and liveness
 * queries.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.util.Collection;

public interface DatalogManager extends Initializable
{
	public void recreate() throws DreamException;
	public void compact() throws DreamException;
	/**
	 * Both roll variants return an int count.
	 */
	public int roll(long removeThreshold) throws DreamException;
	public int roll(ID deviceId, DataRetentionPolicy retention) throws DreamException;
	public void remove(Collection<ID> ids) throws DreamException;
	public void replace(int from, int to) throws DreamException;
	public long getStorageSize(boolean detailed) throws DreamException;
	public long count(boolean detailed) throws DreamException;
	public boolean isAlive();
}
