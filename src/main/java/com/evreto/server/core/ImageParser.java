/*
 * Parses an image stream into a Container and builds a StateUpdateEvent for a device ID and path;
 * both calls may throw DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.Container;
import com.evreto.commons.types.ID;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.InputStream;

public interface ImageParser {

	public Container parseImage(InputStream imageStream) throws DreamException;
	
	public StateUpdateEvent createUpdateEvent(ID deviceId, String path) throws DreamException;
	
}
