/*
 * Five push levels; only OFF and VERBOSE have predicates.
 */
package com.evreto.commons.types;

public enum PushMode {

	OFF,
	LAZY,
	FAULTS,
	NORMAL,
	VERBOSE;

	public boolean isOFF() {
		return equals(OFF);
	}

	public boolean isVerbose() {
		return equals(VERBOSE);
	}
	
}
