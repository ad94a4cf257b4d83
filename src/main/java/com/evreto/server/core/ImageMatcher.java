/*
 * Resolves a string path within a DeviceImage to a DeviceObject.
 */
package com.evreto.server.core;

public interface ImageMatcher {

	public DeviceObject match(DeviceImage image, String path);

}
