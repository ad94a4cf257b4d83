/*
 * Creates a Device with no ID, with an ID, or from an ID and an image stream, and saves a Device;
 * every call may throw DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.io.InputStream;

public interface ImageBuilder {

	public Device createDevice() throws DreamException;

	public Device createDevice(ID deviceId) throws DreamException;

	public Device createDevice(ID deviceId, InputStream imageStream) throws DreamException;

	public void saveDevice(Device device) throws DreamException;

}
