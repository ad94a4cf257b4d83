/*
 * Enumerates access levels; ALL satisfies isDesktop, isWeb and isData, DEMO satisfies only isDemo,
 * and NONE satisfies no predicate.
 */
package com.evreto.server.core;

public enum AccessType {
	NONE,
	DEMO,
	DATA,
	WEB,
	DESKTOP,
	ALL;
	
	public boolean isDesktop() {
		return equals(DESKTOP) || equals(ALL);
	}
	
	public boolean isWeb() {
		return equals(WEB) || equals(ALL);
	}
	
	public boolean isData() {
		return equals(DATA) || equals(ALL);
	}
	
	public boolean isAll() {
		return equals(ALL);
	}
	
	public boolean isDemo() {
		return equals(DEMO);
	}
}
