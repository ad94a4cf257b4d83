/*
 * Interface for a connection to one device. It covers time sync, image download into a folder and
 * image upload, polling, reading and saving blocks, collecting a line range into a folder, and
 * running commands or raw sends. It also reports connection state, uptime, the remote address, the
 * polling rate and the Target it serves. Most operations throw DreamException, which is a
 * RuntimeException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.PollingRate;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.TimeZone;

public interface DeviceSession extends Initializable {

	public void syncTime(TimeZone tz) throws DreamException;

	public void getImage(File folder) throws DreamException;

	public void uploadImage(InputStream inputStream, boolean longString) throws DreamException;

	public Collection<String> poll() throws DreamException;

	public Collection<String> read(Collection<String> blocks) throws DreamException;

	public void save(Collection<String> block) throws DreamException;

	public void collect(long tillLine, long fromLine, boolean ldata, File folder) throws DreamException;

	public void execute(DeviceCommand command) throws DreamException;

	public void sendAndReceive(String cmd, OutputStream os) throws DreamException;

	public void send(String cmd) throws DreamException;

	public String decorate(String command);

	public boolean isPolling();

	public DeviceSignature getDeviceSignature();

	public boolean isConnected();

	public long getUptime();

	/**
	 * The flag picks the incoming or outgoing counter; handleDataFlow uses the same flag to add a
	 * size, and resetDataFlow clears the counters.
	 */
	public long getDataFlow(boolean incoming);

	public void resetDataFlow();

	public void handleDataFlow(int size, boolean incoming);

	public String getRemoteAddress();

	public void activate(PollingRate rate);

	public void setPollingRate(PollingRate pollingRate);

	public PollingRate getPollingRate();

	public void setTarget(Target device);

	public boolean isDelayedOffline();

	public boolean isTimeToDie();

	public void handleError(String msg, Throwable th, int code);

	public void kick();
}
