/*
 * Finds the DeviceObject at a string path within a Device.
 */
package com.evreto.server.core;

public interface ImagePathMapper {

	public DeviceObject find(Device device, String path);

}
