/*
 * Maps meter types to codes 128, 64 and 32; only those exact values match, so a combined code like
 * 192 reads as UNKNOWN, which writes back as 0.
 */
package com.evreto.controllers.dream.types;

public enum WaterMeterType {
	UNKNOWN,
	SOURCE,
	LINE,
	FREE;
		
	public static WaterMeterType fromIDD(int value){
		switch(value){
			case 128:
				return SOURCE;
			case 64:
				return LINE;
			case 32:
				return FREE;
		}
		return UNKNOWN;
	}
	
	public long toIDD(){
		switch(this){
			case SOURCE:
				return 128;
			case LINE:
				return 64;
			case FREE:
				return 32;
		}
		return 0;
	}
	
	public boolean isSource(){
		return equals(SOURCE);
	}
	
	public boolean isLine(){
		return equals(LINE);
	}
	
	public boolean isFree(){
		return equals(FREE);
	}
	
}
