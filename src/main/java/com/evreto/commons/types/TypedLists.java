/*
 * Keeps one list of objects per runtime class, so values can be stored and fetched by class. add
 * files each value under its exact getClass(), never under a superclass or interface. get creates
 * and stores an empty list for an unseen key, so adds made to the list it returns stay in the map.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;

public class TypedLists {
	
	@SuppressWarnings("rawtypes")
	private HashMap<Class<?>, List<?>> map = Maps.newHashMap(); 
	
	public <T> void set(List<T> values, Class<T> key) {
		// Stores the caller's list itself, so later changes made through either reference are
		// shared.
		map.put(key, values);
	}
	
	public <T> void unset(Class<T> key) {
		map.remove(key);
	}
	
	public void merge(TypedLists other) {
		for (Class<?> key : other.map.keySet()) {
			// Each element is re-added through add, so it lands under its own runtime class, not
			// necessarily the other map's key.
			for (Object o : other.get(key)) {
				this.add(o);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> void add(T value) {
		// A null value throws here, because getClass() is called on it.
		List<T> list = (List<T>) map.get(value.getClass());
		if (list == null) {
			list = Lists.newArrayList();
			map.put(value.getClass(), list);
		}
		list.add(value);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> get(Class<T> key) {
		if (!map.keySet().contains(key)) {
			map.put(key, Lists.newArrayList());
		}
		return (List<T>) map.get(key);
	}

	public int size() {
		int count = 0;
		for (List<?> list : map.values()) {
			count += list.size();
		}
		return count;
	}

	public <T> int size(Class<T> key) {
		// Unlike get, an unseen key returns 0 without creating an entry.
		if (!map.keySet().contains(key)) {
			return 0;
		} else {
			return map.get(key).size();
		}
	}
}
