/*
 * Decodes filter site state from a bit set, where the highest of bits 2, 1 and 0 that is set wins,
 * and encodes it as 0 to 3.
 */
package com.evreto.controllers.oasis.types;

import java.util.BitSet;

public enum FilterSiteState {
	CLOSED,
	FLUSHING,
	DP_FLUSHING,
	DP_CYCLING;

	public static FilterSiteState fromIDD(BitSet bits) {
		// Bit 2 is tested first, so bits {0, 2} give DP_CYCLING.
		if (bits.get(2)) {
			return DP_CYCLING;
		} else if (bits.get(1)) {
			return DP_FLUSHING;
		} else if (bits.get(0)) {
			return FLUSHING;
		} else {
			return CLOSED;
		}
	}

	public long toIDD() {
		switch (this) {
		case CLOSED:
			return 0;
		case FLUSHING:
			return 1;
		case DP_FLUSHING:
			return 2;
		case DP_CYCLING:
			return 3;
		default:
			return 0;
		}
	}

	public boolean isFlushing() {
		return !equals(CLOSED);
	}
}
