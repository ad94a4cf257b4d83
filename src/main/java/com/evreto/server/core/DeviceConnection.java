/*
 * Declares one link to a device: initialize binds it to a DeviceSession, terminate ends it, and
 * commands go out either with an OutputStream for the reply or without one, with a read timeout
 * and a data-flow counter.
 */
package com.evreto.server.core;

import java.io.OutputStream;

public interface DeviceConnection
{
	public void initialize(DeviceSession session);
	public void terminate();
	public void sendAndReceive(String command, OutputStream os) throws TargetNetworkException;
	public void send(String command) throws TargetNetworkException;
	
	public String getRemoteAddress();
	public void setReadTimeout(int readTimeout);
	public long getDataFlow(boolean reset);
	public void resetDataFlow();
}
