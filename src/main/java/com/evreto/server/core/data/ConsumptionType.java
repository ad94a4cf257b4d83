/*
 * Kinds of consumption; N, P and K count as NPK, and WATER, FERTILIZER and RECIPE count as
 * volumes.
 */
package com.evreto.server.core.data;

public enum ConsumptionType {
	WATER,
	WATER_TIME,
	FERTILIZER,
	RECIPE,
	N,
	P,
	K;

	public boolean isNPK(){
		return this.equals(N) || this.equals(P) || this.equals(K);
	}
	
	public boolean isVolume(){
		return this.equals(WATER) || this.equals(FERTILIZER) || this.equals(RECIPE);
	}
}
