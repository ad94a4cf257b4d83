package com.evreto.commons.utils;

import com.evreto.commons.types.ID;
import com.evreto.server.core.DreamException;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Static helpers shared by the server parts.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Every field marked @CheckInitialized, in the class and its superclasses, must be non-null.
	 */
	public static void checkFieldsInitialized(Object object) throws DreamException {
		// Walks up to Object, so inherited fields are checked too, private ones included.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!field.isAnnotationPresent(CheckInitialized.class)) {
					continue;
				}
				// Needed to read private fields; without it field.get throws
				// IllegalAccessException.
				field.setAccessible(true);
				try {
					if (field.get(object) == null) {
						throw new DreamException(String.format("%s: field '%s' is not initialized", object.getClass().getName(), field.getName()));
					}
				} catch (IllegalAccessException e) {
					throw new DreamException(e);
				}
			}
		}
	}

	/**
	 * Parses the XML resource on the class path and returns its root element.
	 */
	public static Element readResourceDocument(String resource) throws Exception {
		// ClassLoader resource names take no leading '/', so "/a.xml" and "a.xml" find the same
		// resource.
		InputStream in = Utils.class.getClassLoader().getResourceAsStream(StringUtils.removeStart(resource, "/"));
		if (in == null) {
			throw new DreamException(String.format("resource '%s' not found", resource));
		}
		try {
			return new SAXReader().read(in).getRootElement();
		} finally {
			// Closed whether or not parsing succeeds.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Bit i of the set is bit i of the value.
	 */
	public static BitSet mask(long value) {
		// Example: mask(5) sets bits 0 and 2.
		return BitSet.valueOf(new long[] { value });
	}

	public static long unmask(BitSet bits) {
		long[] words = bits.toLongArray();
		// An empty set gives 0; bits above 63 are dropped.
		return words.length > 0 ? words[0] : 0L;
	}

	/**
	 * True if the value is in the range expression, e.g. 2 in "1-3,5"; an empty expression
	 * restricts nothing.
	 */
	public static boolean isInRange(int value, String expression) {
		if (StringUtils.isBlank(expression)) {
			return true;
		}
		for (String part : StringUtils.split(expression, ',')) {
			// A part without '-' is one number: "5" gives from and to both 5. A part with from
			// above to, such as "3-1", matches nothing.
			String[] bounds = StringUtils.split(part.trim(), '-');
			// A part that is not a number throws NumberFormatException.
			int from = Integer.parseInt(bounds[0].trim());
			int to = Integer.parseInt(bounds[bounds.length - 1].trim());
			if (value >= from && value <= to) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if every number of the range expression is at most count.
	 */
	public static boolean isRangeValid(int count, String expression) {
		// Both bounds of every part are checked, e.g. count 4 rejects "1-5". An empty expression
		// gives true; a null one throws NullPointerException.
		for (String part : StringUtils.split(expression, ",-")) {
			if (Integer.parseInt(part.trim()) > count) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns letters A-I into numbers 1-9, so "A-C,E" gives "1-3,5".
	 */
	public static String convertExpression(String expression) {
		if (expression == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : expression.toCharArray()) {
			// Each letter becomes one digit; letters after I, lower case and other characters are
			// kept as they are.
			sb.append(c >= 'A' && c <= 'I' ? String.valueOf(c - 'A' + 1) : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * "true"/"false", "yes"/"no", "on"/"off" and "1"/"0"; null when not recognised.
	 */
	public static Boolean string2boolean(String value) {
		// A null value counts as blank and gives null.
		String s = StringUtils.trimToEmpty(value).toLowerCase();
		if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1")) {
			return Boolean.TRUE;
		}
		if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0")) {
			return Boolean.FALSE;
		}
		return null;
	}

	public static String time2string(long time) {
		return time2string("YYYY-MM-DD hh:mm:ss", time);
	}

	/**
	 * The time in the default zone, in a date4j pattern.
	 */
	public static String time2string(String pattern, long time) {
		// time is in milliseconds since the epoch; the text depends on the server's default zone
		// and locale.
		return DateTime.forInstant(time, TimeZone.getDefault()).format(pattern, Locale.getDefault());
	}

	public static String abbreviate(String s, int maxWidth) {
		return StringUtils.abbreviate(s, maxWidth);
	}

	public static void sortIDs(List<ID> ids) {
		// Sorts in place by ID's natural order, so the list must be modifiable.
		Collections.sort(ids);
	}

	public static void resetMDC() {
		// Removes only these three keys; others put in the MDC stay.
		MDC.remove("user");
		MDC.remove("sessionID");
		MDC.remove("targetID");
	}

	/**
	 * Zips the files under dir, with paths relative to it.
	 */
	public static void zipDir(String zipFile, String dir) throws java.io.IOException {
		File root = new File(dir);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			// Recursive and with any extension; directories get no entries, so empty ones are not
			// kept.
			for (File file : FileUtils.listFiles(root, null, true)) {
				// Example: dir/a/b.txt is stored as "a/b.txt", with '/' on every platform.
				out.putNextEntry(new ZipEntry(root.toURI().relativize(file.toURI()).getPath()));
				InputStream in = new FileInputStream(file);
				try {
					IOUtils.copy(in, out);
				} finally {
					IOUtils.closeQuietly(in);
				}
				out.closeEntry();
			}
		} finally {
			// Closing writes the zip's central directory; without it the archive cannot be read.
			out.close();
		}
	}
}
