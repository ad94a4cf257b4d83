package com.evreto.controllers.dream.types;

// Sensor base types.
public enum SensorBase {

	/**
	 * Constant order matches the IDD codes in the comments, but both conversions map explicitly.
	 */
	CURRENT, //0
	VOLTAGE, //1
	EXTERNAL, //2
	VIRTUAL, //3
	SDI; //4
	
	/** Converts between IDD sensor base values and internal values. 
	 * @return base enum*/
	public static SensorBase fromIDD(int baseCode) {
		
		// Unknown codes decode to CURRENT, so they are re-encoded as 0.
		switch (baseCode) {
		case 0:
			return CURRENT;
		case 1:
			return VOLTAGE;
		case 2:
			return EXTERNAL;
		case 3:
			return VIRTUAL;
		case 4:
			return SDI;
		default:
			return CURRENT;
		}
	}


	// Convert generic values to IDD values.
	public long toIDD() {
		switch (this) {
			case CURRENT:
				return 0;
			case VOLTAGE:
				return 1;
			case EXTERNAL:
				return 2;
			case VIRTUAL:
				return 3;
			case SDI:
				return 4;
			default:
				return 0;
		}
	}
}
