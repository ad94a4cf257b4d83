/*
 * Enumerates four stop options and defines no code conversion of its own.
 */
package com.evreto.controllers.oasis.types;

public enum HighFlowBehavior {
	STOP,
	STOP_DISABLE,
	STOP_PROGRAM,
	STOP_PROGRAM_DISABLE
}
