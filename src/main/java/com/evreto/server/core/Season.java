package com.evreto.server.core;

/**
 * A named span of time, from and until in milliseconds.
 */
public class Season implements Identifiable {

	private String id;
	private String name;
	private long from;
	private long until;

	public Season(String id, String name, long from, long until) {
		this.id = id;
		this.name = name;
		this.from = from;
		this.until = until;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getFrom() {
		return from;
	}

	public long getUntil() {
		return until;
	}

	/**
	 * True if the season spans the whole range.
	 */
	public boolean contains(long from, long until) {
		// Both ends are inclusive: a season from 100 to 200 contains (100, 200) but not (99, 150).
		// The order of from and until is not checked.
		return this.from <= from && until <= this.until;
	}
}
