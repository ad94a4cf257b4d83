/*
 * Three polling levels, each with a predicate, where NONE means off.
 */
package com.evreto.commons.types;

public enum PollingRate {

	NONE,
	PASSIVE,
	AGGRESSIVE;

	public boolean isOff() {
		return equals(NONE);
	}

	public boolean isAggressive() {
		return equals(AGGRESSIVE);
	}

	public boolean isPassive() {
		return equals(PASSIVE);
	}
}
