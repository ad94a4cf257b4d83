/*
 * Enumerates measurement units and converts them to and from two separate integer code spaces.
 * Accumulated-water codes depend on whether US units are chosen, and sensor codes run from 0 to
 * 51. It also supplies choice lists for both spaces; the sensor list is sorted by name with NONE
 * placed first.
 */
package com.evreto.commons.types;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum Units {
	NONE,
	LP,
	M3P,
	LH,
	CCL,
	CCH,
	CC,
	DAY,
	PULSE,
	M3,
	L,
	MIN,
	SEC,
	PERC,
	MSEC,
	GM,
	GP,
	THGM,
	THG,
	ACRE_FEET,
	ACRE_INCH,
	THGH,
	THGP, 	
	G,
	POUND, 
	KG, 
	THG_DUNAM,
	THG_HECTARE,
	THG_ACRE,
	THG_ACREFEET,
	M3_DUNAM,
	M3_HECTARE,
	M3_ACRE,
	M3_ACREFEET,
	G_DUNAM,
	G_HECTARE,
	G_ACRE,
	G_ACREFEET,
	L_DUNAM,
	L_HECTARE,
	L_ACRE,
	L_ACREFEET,
	HG,
	HGMM,
	HPA,
	MILLIBAR,
	KPA,	
	PERCENT,
	GRADC,
	GRADF,
	INCH,
	MM,
	MPH,
	KMH,
	MS,
	KT,
	GRAD,
	WM2,
	UV,
	MED,
	INCHH,
	MMH,
	INDEX,
	CENTIBAR,
	MH2O,
	PSI,
	ATM,
	PAR,
	ME,
	LUX,
	MSIMENSCM,
	METERSEC,
	KILOMETERMH,
	FTS,
	M3H,
	GPM,
	MSM,
	PH,
	MA,
	V,
	MMOL,
	MICRO,
	RPM,
	FEET,
	HOUR,
	BAR,
	M,
	GH, 
	VIC, PPM, KW, MGL;

	/**
	 * DAY, HOUR, MIN, SEC and MSEC are the only units treated as time.
	 */
	public boolean isTime() {
		switch (this) {
			case DAY:
			case HOUR:
			case MIN:
			case SEC:
			case MSEC:
				return true;
			default:
				return false;
		}
	}

	//---[ Accumulated Water Units List ]-------------------------------------------------------------------------------
	public static List<Units> toWaterAccUnits(boolean us) 	{ 
		// Returns a new mutable list. The US order THG, ACRE_FEET, ACRE_INCH puts each unit at the
		// index equal to its toWaterAccUnitsIDD code: 0, 1 and 2.
		List<Units> list = Lists.newArrayList();
		if (us) {
			list.add(THG);
			list.add(ACRE_FEET);
			list.add(ACRE_INCH);
		} else {
			list.add(M3);
		}
		return list;
	}
	
	public static Units fromWaterAccUnitsIDD(int value, boolean usa) {
		// Outside US mode every code decodes to M3, and M3 encodes back as 0, so a stored code
		// alone does not say which system produced it.
		if (!usa) 					{ return M3;			}
		switch (value) {			
			case 1:					return ACRE_FEET;
			case 2:					return ACRE_INCH;
			// An unknown US code, including 0, falls back to THG.
			default: 				return THG;	
		}
	}
		
	public int toWaterAccUnitsIDD() { 
		switch (this) { 
			case ACRE_FEET:			return 1;
			case ACRE_INCH:			return 2;
			default: 				return 0;
		}
	}
	
	/**
	 * Every unit other than ACRE_FEET and ACRE_INCH, including THG and M3, uses a factor of 1. For
	 * example, 1000 times the ACRE_FEET factor gives about 3.07.
	 */
	public float toWaterAccMultiplier() { 
		switch (this) { 
			case ACRE_FEET:			return 0.0030689156f;
			case ACRE_INCH:			return 0.036826987f;
			default: 				return 1.0f;
		}
	}
	
	//---[ Sensor Units ]-----------------------------------------------------------------------------------------------
	public static Units fromSensorUnitsIDD(int type) {
		// Codes 0 to 51 each map to one unit; anything else, such as -1 or 52, gives NONE. Units
		// absent from this table, such as M3 or L, can never be decoded from a sensor code.
		switch (type) { 
			case 0:			return NONE;
			case 1:			return HG;
			case 2:			return HGMM;
			case 3:			return HPA;
			case 4:			return MILLIBAR;
			case 5:			return KPA;
			case 6:			return PERCENT;
			case 7:			return GRADC;
			case 8:			return GRADF;
			case 9:			return INCH;
			case 10:		return MM;
			case 11:		return MPH;
			case 12:		return KMH;
			case 13:		return MS;
			case 14:		return KT;
			case 15:		return GRAD;
			case 16:		return WM2;
			case 17:		return UV;
			case 18:		return MED;
			case 19:		return INCHH;
			case 20:		return MMH;
			case 21:		return INDEX;
			case 22:		return CENTIBAR; 
			case 23:		return MH2O; 
			case 24:		return PSI; 
			case 25:		return ATM; 
			case 26:		return PAR; 
			case 27:		return ME; 
			case 28:		return LUX; 
			case 29:		return MSIMENSCM; 
			case 30:		return METERSEC; 
			case 31:		return KILOMETERMH; 
			case 32:		return FTS; 
			case 33:		return M3H; 
			case 34:		return GPM; 
			case 35:		return MSM; 
			case 36:		return PH; 
			case 37:		return MA; 
			case 38:		return V; 
			case 39:		return MMOL; 
			case 40:		return MICRO;
			case 41:		return RPM;
			case 42:		return FEET;
			case 43:		return HOUR;
			case 44:		return BAR;
			case 45:		return M;
			case 46: 		return GH;
			case 47: 		return VIC; 
			case 48: 		return LH; 
			case 49: 		return PPM; 
			case 50: 		return KW; 
			case 51: 		return MGL; 
			default:		return NONE;
		}
	}
	
	/**
	 * This is the inverse of fromSensorUnitsIDD for codes 1 to 51, whatever order the cases are
	 * written in. NONE and any unit without a sensor code give 0, which decodes back to NONE. It
	 * returns long although the decoder takes an int.
	 */
	public long toSensorUnitsIDD() { 
		switch (this) {
			case HOUR:			return 43;
			case HG: 	        return 1;
			case HGMM: 	        return 2;
			case HPA:	        return 3;
			case MILLIBAR: 	    return 4;
			case KPA: 			return 5;
			case PERCENT: 		return 6;
			case GRADC: 		return 7;
			case GRADF: 		return 8;
			case INCH: 			return 9;
			case MM: 			return 10;
			case MPH: 			return 11;
			case KMH: 			return 12;
			case MS: 			return 13;
			case KT: 			return 14;
			case GRAD: 			return 15;
			case WM2: 			return 16;
			case UV: 			return 17;
			case MED: 			return 18;
			case INCHH: 		return 19;
			case MMH: 			return 20;
			case INDEX: 		return 21;
			case CENTIBAR: 		return 22;
			case MH2O: 			return 23;
			case PSI: 			return 24;
			case ATM: 			return 25;
			case PAR: 			return 26;
			case ME: 			return 27;
			case LUX: 			return 28;
			case MSIMENSCM: 	return 29;
			case METERSEC: 		return 30;
			case KILOMETERMH: 	return 31;
			case FTS: 			return 32;
			case M3H: 			return 33;
			case GPM: 			return 34;
			case MSM: 			return 35;
			case PH: 			return 36;
			case MA: 			return 37;
			case V: 			return 38;
			case MMOL: 			return 39;
			case MICRO: 		return 40;
			case RPM: 			return 41;
			case FEET: 			return 42;
			case BAR: 			return 44;
			case M: 			return 45;
			case GH: 			return 46;
			case VIC: 			return 47;
			case LH: 			return 48;
			case PPM:			return 49;
			case KW: 			return 50;
			case MGL:			return 51;
			default:			return 0;
		}
	}
	
	public static List<Units> getSensorUnits() {
		// Builds a fresh list on each call, so callers may modify the result.
		List<Units> list = Lists.newArrayList(
			HG, 
			HGMM, 
			HPA, 
			MILLIBAR, 
			KPA, 
			PERCENT, 
			GRADC, 
			GRADF, 
			INCH, 
			MM, 
			MPH, 
			KMH, 
			MS, 
			KT, 
			GRAD, 
			WM2, 
			UV, 
			MED, 
			INCHH, 
			MMH, 
			INDEX, 
			CENTIBAR, 
			MH2O, 
			PSI, 
			ATM, 
			PAR, 
			ME, 
			LUX, 
			MSIMENSCM, 
			METERSEC, 
			KILOMETERMH, 
			FTS, 
			M3H, 
			GPM, 
			MSM, 
			PH, 
			MA, 
			V, 
			MMOL, 
			MICRO,  
			RPM, 
			FEET, 
			HOUR, 
			BAR, 
			M,
			GH, 
			VIC, 
			PPM,
			KW,
			MGL 
		);     
		Collections.sort(list, new Comparator<Units>() {
			@Override
			public int compare(Units s1, Units s2) { 
				// A chain with a single comparison equals name().compareTo, so the order is
				// case-sensitive and alphabetical by constant name (ATM, BAR, CENTIBAR, ...), not
				// by declaration order.
				return ComparisonChain.start().compare(s1.name(), s2.name()).result(); 
			}
		});
		// NONE is inserted after sorting, so it always leads the list whatever its name would sort
		// to.
		list.add(0, NONE);
		return list;
	}
}
