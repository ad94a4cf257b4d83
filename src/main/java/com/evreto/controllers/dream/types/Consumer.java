/*
 * Names the kinds of consumer as plain constants, with no codes or behaviour.
 */
package com.evreto.controllers.dream.types;

public enum Consumer {
	Valve,
	Crop,
	Plot,
	WaterMeter,
	FertMeter;
}
