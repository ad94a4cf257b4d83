package com.evreto.commons.utils;

import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Ordered JSON object builder. A bag made with a list key holds a list under that key, and
 * append(Object) adds to it. Persistent values are saved with the bag's filter when the bag is
 * written or listed; nested bags are kept by reference.
 */
public class JsonBag implements Serializable {

	private final Map<String, Object> map = Maps.newLinkedHashMap();
	/**
	 * Not serialized: a deserialized bag has no filter, so append keeps every key and Persistent
	 * values are saved with null.
	 */
	private transient PassFilter filter;
	private String listKey;

	public JsonBag() {
	}

	public JsonBag(PassFilter filter) {
		this.filter = filter;
	}

	public JsonBag(String listKey) {
		this.listKey = listKey;
		// The list exists from the start, so list() never gives null in such a bag.
		map.put(listKey, Lists.newArrayList());
	}

	/**
	 * Re-appending a key replaces its value; a key the filter does not pass is left out.
	 */
	public JsonBag append(String key, Object value) {
		if (filter == null || filter.pass(key)) {
			map.put(key, value);
		}
		return this;
	}

	/**
	 * List mode: adds the item, or each item of a collection.
	 */
	public JsonBag append(Object item) {
		// Needs a list key; in a bag made without one list() gives null and this throws
		// NullPointerException.
		List<Object> list = list();
		if (item instanceof Collection) {
			// Collections are flattened into the list; an array is added as a single item.
			list.addAll((Collection<?>) item);
		} else {
			list.add(item);
		}
		return this;
	}

	/**
	 * Adds the value to the array under key, creating the array if absent.
	 */
	@SuppressWarnings("unchecked")
	public JsonBag push(String key, Object value) {
		Object list = map.get(key);
		if (!(list instanceof List)) {
			list = Lists.newArrayList();
			// Goes through append, so the filter applies; if the key is not passed the new list is
			// never stored and the value is lost. A value under the key that is not a List is
			// replaced.
			append(key, list);
		}
		((List<Object>) list).add(value);
		return this;
	}

	/**
	 * Bypasses the filter, unlike append.
	 */
	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public int getInt(String key, int def) {
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// A missing key gives null here, whose NullPointerException is caught, so def is
			// returned; " 12 " gives 12, "abc" gives def. Numbers are truncated by intValue, so
			// 2.9 gives 2.
			return Integer.parseInt(value.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public JsonBag getBag(String key) {
		return (JsonBag) map.get(key);
	}

	/**
	 * The list-mode items as bags, Persistent items saved with this bag's filter.
	 */
	public List<JsonBag> getList() {
		List<JsonBag> bags = Lists.newArrayList();
		for (Object item : list()) {
			// An item that is neither Persistent nor a JsonBag throws ClassCastException.
			bags.add(item instanceof Persistent ? ((Persistent) item).save(filter) : (JsonBag) item);
		}
		return bags;
	}

	public void setFilter(PassFilter filter) {
		this.filter = filter;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	@SuppressWarnings("unchecked")
	private List<Object> list() {
		return (List<Object>) map.get(listKey);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, this);
		return sb.toString();
	}

	private void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof JsonBag) {
			// Only the nested bag's map is written; Persistent values inside it are saved with
			// this bag's filter, not the nested one's.
			write(sb, ((JsonBag) value).map);
		} else if (value instanceof Persistent) {
			write(sb, ((Persistent) value).save(filter));
		} else if (value instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				// Keys go through String.valueOf, so a null key is written as "null".
				quote(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof Iterable || value.getClass().isArray()) {
			Iterable<?> items = value instanceof Iterable ? (Iterable<?>) value : arrayItems(value);
			sb.append('[');
			String sep = "";
			for (Object item : items) {
				sb.append(sep);
				write(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			// NaN and infinities have no JSON form, so they are written as null.
			boolean finite = !(value instanceof Double || value instanceof Float) || !Double.isNaN(((Number) value).doubleValue())
					&& !Double.isInfinite(((Number) value).doubleValue());
			sb.append(finite ? value.toString() : "null");
		} else {
			// Enums are written by name, so a toString override does not change the output.
			quote(sb, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
		}
	}

	private static List<Object> arrayItems(Object array) {
		List<Object> items = Lists.newArrayList();
		for (int i = 0; i < Array.getLength(array); i++) {
			items.add(Array.get(array, i));
		}
		return items;
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
