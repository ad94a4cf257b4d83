/*
 * Converts flushing mode to and from its code, 0 STOP, 1 CONTINUE, 2 CONTINUE_NOFRT; unknown codes
 * read as STOP, and toIDD returns a long.
 */
package com.evreto.controllers.oasis.types;

public enum FlushingMode {
	STOP,
	CONTINUE,
	CONTINUE_NOFRT;

	public static FlushingMode fromIDD(int value) {
		switch (value) {
		case 0:
			return FlushingMode.STOP;
		case 1:
			return FlushingMode.CONTINUE;
		case 2:
			return FlushingMode.CONTINUE_NOFRT;
		default:
			return FlushingMode.STOP;
		}
	}

	public long toIDD() {
		switch (this) {
		case STOP:
			return 0;
		case CONTINUE:
			return 1;
		case CONTINUE_NOFRT:
			return 2;
		default:
			return 0;
		}
	}
}
