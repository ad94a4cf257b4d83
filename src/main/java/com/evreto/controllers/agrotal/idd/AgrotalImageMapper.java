package com.evreto.controllers.agrotal.idd;

import com.google.common.collect.Lists;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ImageMatcher;
import com.evreto.server.core.ImagePathMapper;

import java.util.List;

/**
 * Resolves a path to a device object with the first matcher that returns a non-null result;
 * matcher order therefore decides which one wins.
 */
public class AgrotalImageMapper implements ImagePathMapper {
	
	/**
	 * The list starts empty and nothing here adds to it, so find returns null until matchers are
	 * put in.
	 */
	private List<ImageMatcher> matchers = Lists.newArrayList();

	/** try over all matchers */
	@Override
	public DeviceObject find(Device device, String path) {
		if (device == null) {
			return null;
		}
		DeviceImage image = device.getImage();
		for (ImageMatcher matcher: matchers) {
			DeviceObject object = matcher.match(image, path);
			if (object != null) {
				return object;
			}
		}
		return null;
	}

}
