/*
 * Stores options as strings in a HashMap keyed by Key constant names. Typed setters serialize each
 * value and getters parse it back, falling back to a default. Lists are written as comma-joined
 * text and split again on read, so an item that contains a comma comes back as two. The String-key
 * overloads reach the same entries when given a constant's name.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.IDUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.springframework.util.StringUtils;

@SuppressWarnings("serial")
public class OptionsBag extends HashMap<String, String> {

	public enum Key {
		ids,
		users,
		subject,
		message,
		type,
		observationType,
		objectType,
		dataFormat,
		rate,
		waterVolume,
		waterTime,
		perArea,
		npk,
		totals,
		locale,
		url,
		severity,
		facility,
		context,
		subcontext,
		test,
		sid,
		planned,
		reasons,
		cycleDetails
	}

	/**
	 * Stores o.toString(), so a null o throws NullPointerException.
	 */
	public void setObject(Key key, Object o) {
		put(key.name(), o.toString());
	}

	public void setString(Key key, String value) {
		put(key.name(), value);
	}

	public void setBoolean(Key key, boolean b) {
		put(key.name(), Boolean.toString(b));
	}

	public void setInt(Key key, int value) {
		put(key.name(), Integer.toString(value));
	}

	public void setStrings(Key key, Collection<String> items) {
		put(key.name(), StringUtils.collectionToDelimitedString(items, ","));
	}

	public void setIds(Key key, Collection<ID> items) {
		put(key.name(), IDUtils.toString(items));
	}

	public String getString(Key key, String def) {
		String value = get(key.name());
		return (value != null) ? value : def;
	}

	public String getString(String key, String def) {
		String value = get(key);
		return (value != null) ? value : def;
	}

	/**
	 * Boolean.parseBoolean never throws: any text other than a case-insensitive "true" reads as
	 * false, and only an absent key yields def.
	 */
	public boolean getBoolean(Key key, boolean def) {
		String value = get(key.name());
		try {
			return value != null ? Boolean.parseBoolean(value) : def;
		}
		catch (Exception e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String value = get(key);
		try {
			return value != null ? Boolean.parseBoolean(value) : def;
		}
		catch (Exception e) {
			return def;
		}
	}

	public boolean getBoolean(Key key) {
		return getBoolean(key, false);
	}

	/**
	 * Unparseable text such as "12a" yields def, just as an absent key does.
	 */
	public int getInt(Key key, int def) {
		String value = get(key.name());
		try {
			return value != null ? Integer.parseInt(value) : def;
		}
		catch (Exception e) {
			return def;
		}
	}

	public int getInt(String key, int def) {
		String value = get(key);
		try {
			return value != null ? Integer.parseInt(value) : def;
		}
		catch (Exception e) {
			return def;
		}
	}

	/**
	 * Spring's tokenizer trims tokens and drops empty ones, so "a, b,,c" gives [a, b, c], and an
	 * absent key gives an empty list.
	 */
	public List<String> getStrings(Key key) {
		String value = get(key.name());
		try {
			return Lists.newArrayList(StringUtils.tokenizeToStringArray(value, ","));
		}
		catch (Exception e) {
			return Lists.newArrayList();
		}
	}

	public List<Integer> getInts(Key key) {
		List<Integer> ints = Lists.newArrayList();
		String value = get(key.name());
		try {
			// Parsing stops at the first bad token, so "1,2,x,4" gives [1, 2].
			for (String s : StringUtils.tokenizeToStringArray(value, ","))
				ints.add(Integer.parseInt(s));
		}
		catch (Exception e) {
			// keep the values parsed so far
		}
		return ints;
	}

	public List<ID> getIDs(Key key) {
		return IDUtils.fromStrings(get(key.name()));
	}

	/**
	 * Changes the parsed entries in place, then writes the whole list back under the same key.
	 */
	public void replaceSerial(Key key, int oldIdd, int newIdd) {
		List<ID> ids = getIDs(key);
		for (ID id : ids)
			if (id.getDeviceID().getIddIndex() == oldIdd)
				id.getDeviceID().setIddIndex(newIdd);
		setIds(key, ids);
	}

	public Locale getLocale() {
		return LocaleUtils.toLocale(getString(Key.locale, "en_US"));
	}

	/**
	 * Passes the name so that HashMap.remove(Object) is called; remove(key) would resolve to this
	 * overload and recurse.
	 */
	public void remove(Key key) {
		remove(key.name());
	}
}
