/*
 * Resolves a path string to an object of a device's image. find first turns bracket notation into
 * slash-separated segments, then asks each matcher in list order and returns the first non-null
 * result. An empty path maps to the device itself, and a bare collection name maps to that
 * collection.
 */
package com.evreto.commons.idd;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceObjectBag;
import com.evreto.server.core.ImageMatcher;
import com.evreto.server.core.ImagePathMapper;

import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

public class ImageMapper implements ImagePathMapper {

	/**
	 * Order matters: an empty path must reach DeviceMatcher before any other matcher.
	 */
	protected List<ImageMatcher> matchers = Lists.newArrayList();

	/**
	 * Read only when TypeMatcher compiles its pattern in the constructor, so changing it later has
	 * no effect.
	 */
	protected int flags = java.util.regex.Pattern.CASE_INSENSITIVE;

	public ImageMapper() {
		matchers.add(new DeviceMatcher());
		matchers.add(new TypeMatcher());
	}

	@Override
	public DeviceObject find(Device device, String path) {
		if (device == null || path == null) {
			return null;
		}
		// Convert bracket/dot notation into a slash-separated path
		if (path.contains("[") || path.contains("]")) {
			// "valves[2].name" becomes "valves/2/name"; a trailing "/", as from "valves[2]", is
			// trimmed. Dots are rewritten only when brackets are present.
			path = path.replaceAll("\\]\\.", "/");
			path = path.replaceAll("\\[", "/");
			path = path.replaceAll("\\]", "/");
			path = path.replaceAll("\\.", "/");
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
		}

		DeviceImage image = device.getImage();

		for (ImageMatcher matcher : matchers) {
			DeviceObject object = matcher.match(image, path);
			if (object != null) {
				return object;
			}
		}

		return null;
	}

	class DeviceMatcher implements ImageMatcher {

		@Override
		public DeviceObject match(DeviceImage image, String path) {
			// Matches only a blank or whitespace-only path.
			return StringUtils.hasText(path) ? null : (DeviceObject) image.getDevice();
		}
	}

	class TypeMatcher implements ImageMatcher {
		private Pattern pattern;

		public TypeMatcher() {
			// The anchors admit only a bare name matched case-insensitively, so "Valves" matches
			// but "valves/2" does not.
			pattern = Pattern.compile(
					"^(?<type>"
							+ "sources|lines|mainvalves|valves|programs|groups|sensors|satellites|wms|vwms|contacts|conditions|aouts|outputs|rtus|alarms|battery|weather"
							+ ")$", flags);
		}

		@Override
		public DeviceObject match(DeviceImage image, String path) {
			try {
				Matcher matcher = pattern.matcher(path);
				if (matcher.find()) {
					ObjectType type  = ObjectType.fromString(matcher.group("type"));
					// Programs and groups get a contiguous list, battery returns its object at
					// index 1, and any other empty collection yields null; exceptions also yield
					// null.
					switch (type) {
					case PROGRAM:
					case VALVEGROUP:
						return new DeviceObjectBag(image.makeContiguousListOf(type));
					case BATTERY:
						return image.getObject(type.toIDD(), 1);
					default:
						Set<DeviceObject> set = image.getObjects(type);
						return set.isEmpty() ? null : new DeviceObjectBag(set);
					}
				}
			}
			catch (Exception e) {
				return null;
			}

			return null;
		}
	}
}
