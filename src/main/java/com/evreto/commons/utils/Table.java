/*
 * Sparse two-dimensional map from integer pairs to values, kept as an outer HashMap keyed by x
 * whose values are inner maps keyed by y. A missing row or cell reads as null.
 */
package com.evreto.commons.utils;

import java.util.HashMap;
import java.util.Map;

public class Table<T> {

	private Map<Integer, Map<Integer, T>> outer;

	public Table() {
		outer = new HashMap<Integer, Map<Integer, T>>();
	}

	/**
	 * Copies the cell layout into new maps, but the values are the same object references.
	 */
	public Table<T> clone() {
		Table<T> toRet = new Table<T>();
		for (int x1 : outer.keySet()) {
			Map<Integer, T> x2mp = outer.get(x1);
			for (int x2 : x2mp.keySet()) {
				T value = get(x1, x2);
				toRet.put(x1, x2, value);
			}
		}
		return toRet;
	}

	public void put(int x, int y, T value) {
		Map<Integer, T> inner = outer.get(x);
		if (inner == null) {
			inner = new HashMap<Integer, T>();
			inner.put(y, value);
			outer.put(x, inner);
		} else inner.put(y, value);
	}

	public T get(int x, int y) {
		Map<Integer, T> inner = outer.get(x);
		if (inner == null) return null;
		return inner.get(y);
	}
	
	/**
	 * A cell that stores null counts as having no value.
	 */
	public boolean hasValue(int x, int y) {
		Map<Integer, T> inner = outer.get(x);
		if (inner == null) return false;
		return inner.get(y) != null;
	}
	
	public boolean isEmpty() {
		return outer.size() == 0;
	}
	
	public void clear() {
		for (int x : outer.keySet()) outer.get(x).clear();
		outer.clear();
	}

}
