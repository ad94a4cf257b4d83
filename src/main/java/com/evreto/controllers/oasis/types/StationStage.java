/*
 * Decodes stage codes: 0 WB, 1 IRR, and every other code, including negatives, WA.
 */
package com.evreto.controllers.oasis.types;

public enum StationStage {
	WB,
	IRR,
	WA;

	public static StationStage fromIDD(int mode) {
		switch (mode) {
		case 0:
			return WB;
		case 1:
			return IRR;
		default:
			return WA;
		}
	}
}
