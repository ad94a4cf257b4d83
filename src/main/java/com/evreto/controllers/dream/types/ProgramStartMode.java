package com.evreto.controllers.dream.types;

public enum ProgramStartMode {

	NORMAL,			// Start normal cycle with complete operation sequence.
	SINGLE,			// Start single station activation.
	LEFTS,			// Final irrigation of remaining amount. Non Human Interface operation that should not be used for starting stand alone operation.
	NOFERT; 		// Start normal cycle without fertilization.


	/**
	 * Codes 0 to 3 map one to one; any other code starts a NORMAL cycle rather than failing.
	 */
	public static ProgramStartMode fromIDD(int value) {
		switch (value) {

			case 0:
				return NORMAL;
			case 1:
				return SINGLE;
			case 2:
				return LEFTS;
			case 3:
				return NOFERT;

			default:
				// Unsupported values fall back to NORMAL.
				return NORMAL;
		}
	}


	/**
	 * Inverse of fromIDD, so each mode round trips to the same code.
	 */
	public long toIDD() {
		switch (this) {

			case NORMAL:
				return 0;
			case SINGLE:
				return 1;
			case LEFTS:
				return 2;
			case NOFERT:
				return 3;

			default:
				return 0;
		}
	}

}
