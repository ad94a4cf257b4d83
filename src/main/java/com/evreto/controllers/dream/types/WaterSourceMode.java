/*
 * Maps the three WaterSourceMode values to integer codes 0 to 2 and back; any other code reads as
 * STATIC.
 */
package com.evreto.controllers.dream.types;

public enum WaterSourceMode {
	STATIC,
	FLOW,
	NOMINAL;
	
	public static WaterSourceMode fromIDD(int value){
		switch(value){
			case 0:
				return STATIC;
			case 1:
				return FLOW;
			case 2:
				return NOMINAL;
		}
		return STATIC;
	}	
	
	public long toIDD(){
		switch(this){
			case STATIC:
				return 0;
			case FLOW:
				return 1;
			case NOMINAL:
				return 2;
		}
		return 0;
	}
}
