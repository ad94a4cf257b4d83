/*
 * Maps the three VwmMode values to integer codes 0 to 2 and back; any other code reads as NETWORK.
 */
package com.evreto.controllers.dream.types;

public enum VwmMode {
	NETWORK,
	LINE,
	SOURCE;
	
	public static VwmMode fromIDD(int value){
		switch(value){
			case 0:
				return NETWORK;
			case 1:
				return LINE;
			case 2:
				return SOURCE;
		}
		return NETWORK;
	}
	
	public long toIDD(){
		switch(this){
			case NETWORK:
				return 0;
			case LINE:
				return 1;
			case SOURCE:
				return 2;
		}
		return 0;
	}

}
