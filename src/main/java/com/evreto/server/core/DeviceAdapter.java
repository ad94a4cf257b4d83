/*
 * Declares device operations keyed by ID: activation with a polling rate, disconnect, reload and
 * raw command exchange; image download and upload; reading and writing image fields, as field
 * objects or text lines; data collection over a time range; time sync for one device or all;
 * data-flow counters and session counts; and signature and polling-rate queries.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PollingRate;
import com.evreto.commons.utils.Pair;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

public interface DeviceAdapter extends Initializable
{
	public void activate(ID id, PollingRate pollingRate);
	public void disconnect(ID id);
	public void reload(ID id) throws DreamException;
	public String sendAndReceive(ID id, String command) throws DreamException;
	public boolean isConnected(ID id);
	public String getConnectionString(ID id);

	public File downloadImage(ID id) throws DreamException;
	/**
	 * Upload and the two save methods take waitForDone, so the caller chooses whether the call
	 * blocks.
	 */
	public void uploadImage(ID id, InputStream in, boolean waitForDone) throws DreamException;
	public Collection<String> getUpdates(ID id) throws DreamException;
	public void executeCommand(DeviceCommand command) throws DreamException;
	/**
	 * Unlike saveFields, returns an int and declares no checked exception.
	 */
	public int safeUpdate(ID id, Collection<ImageField> fields);
	public void saveFields(ID id, Collection<ImageField> fields, boolean waitForDone) throws DreamException;
	public void saveFieldsAsText(ID id, Collection<String> lines, boolean waitForDone) throws DreamException;
	public Collection<String> readFields(ID id, Collection<ImageField> fields) throws DreamException;
	public String readValue(ID id, String field) throws DreamException;
	
	/**
	 * from and to bound the collected range, and the result is a File.
	 */
	public File collectData(ID id, long from, long to, boolean dataOnly) throws DreamException;
	public void syncTime(ID id) throws DreamException;
	public void syncTime() throws DreamException;
	/**
	 * The reset flag lets one call read and clear a device's counter; resetTargetDataFlow clears
	 * it without reading.
	 */
	public long getTargetDataFlow(ID id, boolean reset);
	public long getTargetDataFlow(ID id);
	public void resetTargetDataFlow(ID id);
	/**
	 * Reads the counter across all devices, with the same optional reset.
	 */
	public long getTotalDataFlow(boolean reset);
	public Pair<Integer, Integer> getNofSessions();
	
	public DeviceSignature getTargetSignature(ID id);
	public void updatePollingRates(Collection<ID> ids);
	public PollingRate getPollingRate(ID id);
}
