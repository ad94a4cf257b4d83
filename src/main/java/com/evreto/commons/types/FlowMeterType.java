package com.evreto.commons.types;

/**
 * The kinds of metering an object can use.
 */
public enum FlowMeterType {
	WM	,	// water meter
    FM  ,   // flow meter
    VWM     // virtual water meter
}
