/*
 * Mutable, serializable holder of two values of independent types, with setters to change either
 * value after construction. Equality and hash code use Guava's null-tolerant helpers, so a pair
 * can serve as a map key as long as neither value changes while it is stored.
 */
package com.evreto.commons.utils;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Two values held together; equal when both values are equal.
 */
public class Pair<A, B> implements Serializable {

	private A first;
	private B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public B getSecond() {
		return second;
	}

	public void setSecond(B second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test accepts a Pair with any type arguments and rejects null.
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equal(first, other.first) && Objects.equal(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(first, second);
	}
}
