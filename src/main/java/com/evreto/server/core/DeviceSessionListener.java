/*
 * Callbacks for connection and disconnection by session or device ID, data-flow byte counts, and
 * polling data per device.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.util.Collection;

public interface DeviceSessionListener {
	public void handleConnection(DeviceSession session);

	public void handleDisconnection(DeviceSession session);

	public void handleDisconnection(ID did);

	public void handleFlowCount(final ID did, final boolean incoming, final int size);

	public void handlePollingData(ID did, Collection<String> content);
}
