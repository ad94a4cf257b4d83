package com.evreto.controllers.dream.types;

import java.io.Serializable;

/**
 * NOTHING encodes as 0; declaration order does not set the codes.
 */
public enum ScheduleAction implements Serializable {

	// Do not start any program.
	NOTHING,

	// Start an irrigation program.
	IRRIGATION,

	// Perform a single station activation.
	SINGLE_ACTIVATION,

	// Start a non irrigating program.
	FERTIGATION;

	// Convert IDD values to CoRE values.
	public static ScheduleAction fromIDD(int type) {
		// Code 0 and any unknown code both decode to NOTHING.
		switch (type) {
		case 1:
			return IRRIGATION;
		case 2:
			return SINGLE_ACTIVATION;
		case 3:
			return FERTIGATION;
			
		default:
			return NOTHING;
	    }
	}

	// Convert IDD values to CoRE values.
	public static ScheduleAction fromIDD(char type) {
		// Character form of the codes: the digits '1' to '3', not the values 1 to 3; any other
		// character gives NOTHING.
		switch (type) {
		case '1':
			return IRRIGATION;
		case '2':
			return SINGLE_ACTIVATION;
		case '3':
			return FERTIGATION;

		default:
			return NOTHING;
		}
	}
	
	// Convert generic values to IDD values.
	public int toIDD() {
		switch (this) {

		case IRRIGATION:
			return 1;
		case SINGLE_ACTIVATION:
			return 2;
		case FERTIGATION:
			return 3;	

		case NOTHING:
		default:
			return 0;
		}
	}
}
