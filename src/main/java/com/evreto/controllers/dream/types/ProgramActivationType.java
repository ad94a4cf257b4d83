package com.evreto.controllers.dream.types;

/** Possible program activation types. */
public enum ProgramActivationType {
	/**
	 * Plain constants without IDD codes; their declaration order carries no wire meaning here.
	 */
	START,
	STOP,
	ENABLE,
	DISABLE
}
