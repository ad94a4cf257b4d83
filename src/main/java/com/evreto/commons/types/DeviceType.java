/*
 * Lists controller families, with prefix-based parsing, a sort weight and grouping predicates.
 * DREAM and SAPIR count as one family in isDreamOrSapir and toUrlName, while BTF1 and F110
 * together form the Filtron group.
 */
package com.evreto.commons.types;

public enum DeviceType {
	UNKNOWN,
	DREAM,
	OASIS,
	AGROTAL,
	SAPIR,
	BTF1,
	F110, 
	MINIAG;
	
	/**
	 * Matching is a case-insensitive prefix test, so "Sapir2" gives SAPIR. Null or unmatched text
	 * gives UNKNOWN, and MINIAG is never returned here.
	 */
	public static DeviceType fromString(String string) {
		if (string == null)
			return UNKNOWN;
		
		if (string.toUpperCase().startsWith("DREAM"))
			return DeviceType.DREAM;

		if (string.toUpperCase().startsWith("OASIS"))
			return DeviceType.OASIS;

		if (string.toUpperCase().startsWith("AGROTAL"))
			return DeviceType.AGROTAL;

		if (string.toUpperCase().startsWith("SAPIR"))
			return DeviceType.SAPIR;
		
		if (string.toUpperCase().startsWith("BTF1"))
			return DeviceType.BTF1;

		if (string.toUpperCase().startsWith("F110"))
			return DeviceType.F110;
		
		return DeviceType.UNKNOWN;
	}
	
	/**
	 * Lower weights come first; BTF1 and F110 share 5, and UNKNOWN falls to 100.
	 */
	public int getWeight() {
		if (isDream()) return 1;
		if (isSapir()) return 2;
		if (isAgrotal()) return 3;
		if (isOasis()) return 4;
		if (isFiltron()) return 5;
		if (isMiniag()) return 6;
		return 100;
	}
	
	public boolean isDream() {
		return this.equals(DeviceType.DREAM);
	}
	
	public boolean isSapir() {
		return this.equals(DeviceType.SAPIR);
	}
	
	public boolean isDreamOrSapir() {
		return this.equals(DeviceType.DREAM) || this.equals(DeviceType.SAPIR);
	}

	/**
	 * True only when both this type and the other one are DREAM or SAPIR.
	 */
	public boolean isDreamOrSapir(DeviceType other) {
		return isDreamOrSapir() && other.isDreamOrSapir();
	}

	public boolean isOasis() {
		return this.equals(DeviceType.OASIS);
	}

	public boolean isAgrotal() {
		return this.equals(DeviceType.AGROTAL);
	}
	
	public boolean isFiltron() {
		return this.equals(DeviceType.BTF1) || this.equals(DeviceType.F110);
	}
	
	public boolean isMiniag() {
		return this.equals(DeviceType.MINIAG);
	}
	
	public String toUrlName() {
		// SAPIR also maps to "dream", so both share one URL name, while e.g. OASIS gives "oasis".
		return isDreamOrSapir() ? DeviceType.DREAM.name().toLowerCase() : name().toLowerCase();
	}
}
