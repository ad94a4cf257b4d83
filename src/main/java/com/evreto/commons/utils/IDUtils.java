package com.evreto.commons.utils;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;
import com.evreto.server.core.Device;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that make IDs from their text forms. An object is written "container:index"
 * within its device; the full text form of an ID, "TYPE:serial:container:index", also holds the
 * device. A data source reads "SITETYPE:siteID:moniker".
 */
public class IDUtils {

	private IDUtils() {
	}

	/**
	 * "container:index" in the given device; null for null, blank or malformed text.
	 */
	public static ID makeID(ID deviceId, String uid) {
		if (deviceId == null || StringUtils.isBlank(uid)) {
			return null;
		}
		// StringUtils.split drops empty tokens, so "3::4" reads as container 3, index 4, and "3:"
		// has one token and gives null.
		String[] split = StringUtils.split(uid.trim(), ':');
		if (split.length != 2) {
			return null;
		}
		try {
			// A number too large for an int also throws NumberFormatException, so it gives null as
			// well.
			return new ID(deviceId, Integer.parseInt(split[0].trim()), Integer.parseInt(split[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static ID makeID(Device device, String uid) {
		return device == null ? null : makeID(device.getId(), uid);
	}

	/**
	 * The IDs of a comma separated list; malformed items are left out.
	 */
	public static List<ID> makeIDs(ID deviceId, String csv) {
		List<ID> ids = Lists.newArrayList();
		// A null or empty list gives an empty result, never null.
		for (String uid : StringUtils.split(StringUtils.defaultString(csv), ',')) {
			ID id = makeID(deviceId, uid);
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * A device ID from a uid such as "1:1234".
	 */
	public static ID makeDeviceID(String uid) {
		// Unlike makeID this never returns null; text with no ':' or no number after it throws
		// NumberFormatException from extractIndex.
		return new ID(extractIndex(uid));
	}

	/**
	 * The number after ':', e.g. 1234 for "1:1234".
	 */
	public static int extractIndex(String uid) {
		// With no ':' substringAfter gives "", which parseInt rejects.
		return Integer.parseInt(StringUtils.substringAfter(uid, ":").trim());
	}

	/**
	 * Reads the text form that toString(ID) writes; null when it is malformed.
	 */
	public static ID fromString(String string) {
		String[] split = StringUtils.split(StringUtils.defaultString(string).trim(), ':');
		if (split.length != 4) {
			return null;
		}
		try {
			// An unknown type name makes valueOf throw IllegalArgumentException;
			// NumberFormatException is a subclass, so the one catch covers both.
			ID did = new ID(DeviceType.valueOf(split[0]), Integer.parseInt(split[1]));
			int container = Integer.parseInt(split[2]);
			int index = Integer.parseInt(split[3]);
			// Container 1 with the device's own index reads back as the device ID itself, not as
			// an object inside it.
			return container == 1 && index == did.getIddIndex() ? did : new ID(did, container, index);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static List<ID> fromStrings(String csv) {
		List<ID> ids = Lists.newArrayList();
		for (String string : StringUtils.split(StringUtils.defaultString(csv), ',')) {
			ID id = fromString(string);
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	public static String toString(ID id) {
		ID did = id.getDeviceID();
		return String.format("%s:%d:%d:%d", did.getDeviceType().name(), did.getIddIndex(), id.getIddContainer(), id.getIddIndex());
	}

	public static String toString(Collection<ID> ids) {
		List<String> strings = Lists.newArrayList();
		for (ID id : ids) {
			strings.add(toString(id));
		}
		// An empty collection gives "".
		return Joiner.on(',').join(strings);
	}

	/**
	 * The indexes of the IDs, e.g. "1,2,3".
	 */
	public static String ids2indexesCsv(Collection<ID> ids) {
		List<Integer> indexes = Lists.newArrayList();
		for (ID id : ids) {
			indexes.add(id.getIddIndex());
		}
		return Joiner.on(',').join(indexes);
	}

	/**
	 * A water source index as its letter: 0 gives "", 1 "A", 2 "B" and so on.
	 */
	public static String sourceIndex2String(int index) {
		// Only 1 to 26 map to the letters A to Z.
		return index <= 0 ? "" : String.valueOf((char) ('A' + index - 1));
	}

	public static SiteType getObjectSiteType(String dataSource) {
		return SiteType.fromString(part(dataSource, 0));
	}

	public static String getObjectSiteID(String dataSource) {
		return part(dataSource, 1);
	}

	public static String getDataSourceMoniker(String dataSource) {
		return part(dataSource, 2);
	}

	/**
	 * The ID of the site that the data source names, as Sensor.getSiteID makes it; null when it
	 * names no site.
	 */
	public static ID makeObjectSiteID(ID deviceId, String dataSource) {
		String siteID = getObjectSiteID(dataSource);
		// The index is the String hash of the site ID, so the same text always gives the same ID.
		return siteID.isEmpty() ? null : new ID(deviceId, 1002, siteID.hashCode());
	}

	private static String part(String dataSource, int index) {
		// Empty fields are kept so each part stays at its position: "A::m" gives the parts "A", ""
		// and "m".
		String[] split = StringUtils.splitPreserveAllTokens(StringUtils.defaultString(dataSource), ':');
		// A missing part is "", which makes makeObjectSiteID return null.
		return split.length > index ? split[index].trim() : "";
	}
}
