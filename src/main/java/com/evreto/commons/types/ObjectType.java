/*
 * Translates between object kinds and the integer codes each device family uses, and parses text
 * names into kinds. toIDD() holds the DREAM numbering, and toIDD(DeviceType) reuses it for DREAM
 * and otherwise switches on small per-family tables. fromIDD goes the other way, choosing a table
 * through DeviceType predicates, while fromString maps case-insensitive aliases. Every lookup is
 * stateless, and unmatched input yields -1 when encoding or UNKNOWN when decoding.
 */
package com.evreto.commons.types;

/**
 * Codes come from the switches below and not from constant order, so reordering constants leaves
 * the values these methods return unchanged.
 */
public enum ObjectType {

	UNKNOWN,
	DEVICE,
	BATTERY,
	WATERSOURCE,
	PUMP,
	LINE,
	VALVE,
	CROP,
	PLOT,
	MAINVALVE,
	FERTSITE,
	FILTERSITE,
	DOWNSTREAMVALVE,
	FERT,
	FERTMETER,
	FERTSET,
	FERTRECIPE,
	ECPH,
	FILTER,
	BOOSTER,
	INTERFACE,
	RTU,
	PROGRAM,
	SATELLITE,
	SENSOR,
	SENSORSITE,
	CONTACT,
	PM,
	DP,
	VALVEGROUP,
	WATERMETER,
	VIRTWATERMETER,
	AOUT,
	CONDITION,
	AGITATOR,
	DAVIS,
	WSPROG,
	EVENT,
	USER,
	PIPE,
	POLYGON,
	MODEM,
	BAG,
	RADIATIONSET,
	OUTPUT,
	ALARM,
	DRAINAGESITE,
	INFLUENCE,
	PLUGIN;

	/**
	 * Every constant except UNKNOWN and OUTPUT has a case; those two reach the default and return
	 * -1. The kinds numbered from 1000 up sit apart from the small numbers, e.g. CROP is 1000 and
	 * BAG is 1007.
	 */
	public int toIDD() {
		switch(this) {
		// DREAM
		case DEVICE: 			return 1;
		case MAINVALVE: 		return 5;
		case DOWNSTREAMVALVE: 	return 14;
		case PM:				return 22;
		case DP:				return 15;
		case FERTSET:			return 23;
		case FERTMETER:			return 18;
		case VALVEGROUP:		return 24;
		case VIRTWATERMETER:	return 25;
		case CONDITION:			return 27;
		case SATELLITE:			return 28;
		case EVENT:				return 30;
		case PROGRAM:			return 32;
		case BOOSTER: 			return 19;
		case FERTSITE:	 		return 16;
		case FERT:				return 17;
		case SENSOR: 			return 31;
		case FILTERSITE:		return 12;
		case FILTER:			return 13;
		case ECPH:				return 21;
		case CONTACT: 			return 35;
		case WATERSOURCE: 		return 7;
		case WATERMETER: 		return 6;
		case WSPROG: 			return 9;
		case VALVE:				return 11;
		case LINE: 				return 4;
		case PUMP: 				return 8;
		case AGITATOR: 			return 20;
		case DAVIS:				return 34;
		case BATTERY:			return 37;
		case USER:				return 36;
		case INTERFACE:			return 26;
		case RTU:				return 45;
		case RADIATIONSET:		return 43;
		case AOUT:				return 29;
		case ALARM:				return 46;
		case DRAINAGESITE:		return 47;
		case INFLUENCE:			return 48;
		case PLUGIN:			return 51;
		case CROP:
			return 1000;
		case PLOT:
			return 1001;
		case SENSORSITE:
			return 1002;
		case FERTRECIPE:
			return 1003;
		case PIPE:
			return 1004;
		case POLYGON:
			return 1005;
		case MODEM:
			return 1006;
		case BAG:
			return 1007;
		default: break;
		}
		return -1;
	}

	/**
	 * Only DREAM reuses the table above. Every other family gets its own small table, so one kind
	 * can have different codes: MAINVALVE is 5 for DREAM but 2 for OASIS and AGROTAL. The equals()
	 * calls are made on the constants, so a null dt matches nothing and returns -1. A kind missing
	 * from its family's table falls through the remaining family checks, none of which can match,
	 * to -1.
	 */
	public int toIDD(DeviceType dt) {
		if (DeviceType.DREAM.equals(dt))
			return toIDD();
		if (DeviceType.OASIS.equals(dt))
			switch(this) {
			case VALVE: 			return 5;
			case MAINVALVE: 		return 2;
			case RTU: 				return 7;
			case FERT: 				return 3;
			case FILTER: 			return 4;
			case OUTPUT: 				return 6;
			default:
				break;
			}
		if (DeviceType.AGROTAL.equals(dt))
			switch(this) {
			case DEVICE: 			return 1;
			case VALVE: 			return 3;
			case MAINVALVE: 		return 2;
			case WATERMETER: 		return 5;
			case VALVEGROUP: 		return 4;
			case FERTSITE: 			return 6;
			case FILTERSITE: 		return 7;
			case PROGRAM: 			return 8;
			default:
				break;
			}

		// F110 and BTF1 share one table.
		if (DeviceType.F110.equals(dt) || DeviceType.BTF1.equals(dt)) {
			switch(this) {
			case DEVICE: 			return 1;
			case INTERFACE: 		return 2;
			case FILTERSITE: 		return 3;
			default:
				break;
			}
		}
		return -1;
	}

	/**
	 * Picks a table through the DeviceType predicates rather than by equality, so one number
	 * decodes differently per branch. For example, 5 gives MAINVALVE under isDreamOrSapir(), VALVE
	 * under isOasis(), WATERMETER under isAgrotal() and UNKNOWN under isFiltron().
	 */
	public static ObjectType fromIDD(DeviceType dt, int objectType) {
		// 1007 is tested before the null check, so BAG decodes for every dt, null included. For
		// the same reason the first table needs no 1007 case.
		if (objectType == 1007)
			return BAG;
		// With no device type, no other code can be given a table.
		if (dt == null)
			return UNKNOWN;
		if (dt.isDreamOrSapir()) {
			switch (objectType) {
			case 1:		return DEVICE;
			case 7:		return WATERSOURCE;
			case 8:		return PUMP;
			case 9:		return WSPROG;
			case 4:		return LINE;
			case 11:	return VALVE;
			case 16:	return FERTSITE;
			case 12:	return FILTERSITE;
			case 13:	return FILTER;
			case 19:	return BOOSTER;
			case 17:	return FERT;
			case 23:	return FERTSET;
			case 21:	return ECPH;
			case 27:	return CONDITION;
			case 6:		return WATERMETER;
			case 18:	return FERTMETER;
			case 22:	return PM;
			case 15:	return DP;
			case 35:	return CONTACT;
			case 26:	return INTERFACE;
			case 5:		return MAINVALVE;
			case 24:	return VALVEGROUP;
			case 20:	return AGITATOR;
			case 34:	return DAVIS;
			case 31:	return SENSOR;
			case 30:	return EVENT;
			case 28:	return SATELLITE;
			case 14:	return DOWNSTREAMVALVE;
			case 29:	return AOUT;
			case 32:	return PROGRAM;
			case 36:	return USER;
			case 37:	return BATTERY;
			case 25:	return VIRTWATERMETER;
			case 45:	return RTU;
			case 43:	return RADIATIONSET;
			case 46:	return ALARM;
			case 47:	return DRAINAGESITE;
			case 48:	return INFLUENCE;
			case 51:	return PLUGIN;
			case 1000: return CROP;
			case 1001: return PLOT;
			case 1002: return SENSORSITE;
			case 1003: return FERTRECIPE;
			case 1004: return PIPE;
			case 1005: return POLYGON;
			case 1006: return MODEM;
			default:
				break;
			}
		} else {
			if (dt.isOasis()) {
				switch (objectType) {
				case 7:		return RTU;
				case 3:		return FERT;
				case 4:		return FILTER;
				case 2:		return MAINVALVE;
				case 5:		return VALVE;
				case 6:		return OUTPUT;
				case 1:		return DEVICE;
				default:
					break;
				}
			} else {
				if (dt.isAgrotal()) {
					switch (objectType) {
					case 1:return DEVICE;
					case 2:return MAINVALVE;
					case 3:return VALVE;
					case 4:return VALVEGROUP;
					case 5:return WATERMETER;
					case 6:return FERTSITE;
					case 7:return FILTERSITE;
					case 8:return PROGRAM;
					default:
						break;
					}
				} else {
					if (dt.isFiltron()) {
						switch (objectType) {
						case 1:		return DEVICE;
						case 2:		return INTERFACE;
						case 3:		return FILTERSITE;
						default:
							break;
						}
					}
				}
			}
		}
		// Reached by an unlisted code, or by a device type that passes none of the four
		// predicates.
		return UNKNOWN;
	}

	/**
	 * Compares whole strings case-insensitively against singular and plural aliases, testing the
	 * branches top to bottom. Nothing is trimmed, so " valve" gives UNKNOWN while "Valves" gives
	 * VALVE.
	 */
	public static ObjectType fromString(String objectType) {
		if (objectType==null || objectType.isEmpty())
			return ObjectType.UNKNOWN;
		// Some aliases differ from the constant name: "wm" gives WATERMETER, "source" gives
		// WATERSOURCE, "weather" gives DAVIS and "group" gives VALVEGROUP.
		if ("wms".equalsIgnoreCase(objectType) || "wm".equalsIgnoreCase(objectType) || "watermeter".equalsIgnoreCase(objectType) || "watermeters".equalsIgnoreCase(objectType)) {
			return WATERMETER;
		} else if ("line".equalsIgnoreCase(objectType) || "lines".equalsIgnoreCase(objectType)) {
			return LINE;
		} else if ("valve".equalsIgnoreCase(objectType) || "valves".equalsIgnoreCase(objectType)) {
			return VALVE;
		} else if ("pm".equalsIgnoreCase(objectType) || "pressmeter".equalsIgnoreCase(objectType) || "pressmeters".equalsIgnoreCase(objectType)) {
			return PM;
		} else if ("program".equalsIgnoreCase(objectType) ||  "programs".equalsIgnoreCase(objectType)) {
			return PROGRAM;
		} else if ("mainvalve".equalsIgnoreCase(objectType) || "mainvalves".equalsIgnoreCase(objectType)) {
			return MAINVALVE;
		} else if ("satellite".equalsIgnoreCase(objectType) || "satellites".equalsIgnoreCase(objectType)) {
			return SATELLITE;
		} else if ("source".equalsIgnoreCase(objectType) || "sources".equalsIgnoreCase(objectType)) {
			return WATERSOURCE;
		} else if ("pump".equalsIgnoreCase(objectType) || "pumps".equalsIgnoreCase(objectType)) {
			return PUMP;
		} else if ("condition".equalsIgnoreCase(objectType) || "conditions".equalsIgnoreCase(objectType)) {
			return CONDITION;
		} else if ("filtersite".equalsIgnoreCase(objectType) || "filtersites".equalsIgnoreCase(objectType)) {
			return FILTERSITE;
		} else if ("filter".equalsIgnoreCase(objectType) || "filters".equalsIgnoreCase(objectType)) {
			return FILTER;
		} else if ("dp".equalsIgnoreCase(objectType) || "dp".equalsIgnoreCase(objectType)) {
			return DP;
		} else if ("ds".equalsIgnoreCase(objectType) || "ds".equalsIgnoreCase(objectType)) {
			return DOWNSTREAMVALVE;
		} else if ("fertsite".equalsIgnoreCase(objectType) || "fertsites".equalsIgnoreCase(objectType)) {
			return FERTSITE;
		} else if ("fert".equalsIgnoreCase(objectType) || "ferts".equalsIgnoreCase(objectType)) {
			return FERT;
		} else if ("fertmeter".equalsIgnoreCase(objectType) || "fertmeters".equalsIgnoreCase(objectType)) {
			return FERTMETER;
		} else if ("booster".equalsIgnoreCase(objectType) || "boosters".equalsIgnoreCase(objectType)) {
			return BOOSTER;
		} else if ("agitator".equalsIgnoreCase(objectType) || "agitators".equalsIgnoreCase(objectType)) {
			return AGITATOR;
		} else if ("ecph".equalsIgnoreCase(objectType) || "ecph".equalsIgnoreCase(objectType)) {
			return ECPH;
		} else if ("contacts".equalsIgnoreCase(objectType) || "contact".equalsIgnoreCase(objectType)) {
			return CONTACT;
		} else if ("sensors".equalsIgnoreCase(objectType) || "sensor".equalsIgnoreCase(objectType)) {
			return SENSOR;
		} else if ("interfaces".equalsIgnoreCase(objectType) || "interface".equalsIgnoreCase(objectType)) {
			return INTERFACE;
		} else if ("rtus".equalsIgnoreCase(objectType) || "rtu".equalsIgnoreCase(objectType)) {
			return RTU;
		} else if ("weather".equalsIgnoreCase(objectType)) {
			return DAVIS;
		} else if ("battery".equalsIgnoreCase(objectType)) {
			return BATTERY;
		} else if ("vwms".equalsIgnoreCase(objectType) || "vwm".equalsIgnoreCase(objectType)) {
			return VIRTWATERMETER;
		} else if ("aouts".equalsIgnoreCase(objectType) || "aout".equalsIgnoreCase(objectType)) {
			return AOUT;
		} else if ("output".equalsIgnoreCase(objectType) || "outputs".equalsIgnoreCase(objectType)) {
			return OUTPUT;
		} else if ("alarms".equalsIgnoreCase(objectType) || "alarm".equalsIgnoreCase(objectType)) {
			return ALARM;
		} else if ("groups".equalsIgnoreCase(objectType) || "group".equalsIgnoreCase(objectType)) {
			return VALVEGROUP;
		} else if ("fertsets".equalsIgnoreCase(objectType) || "fertset".equalsIgnoreCase(objectType)) {
			return FERTSET;
		} else if ("polygons".equalsIgnoreCase(objectType) || "polygon".equalsIgnoreCase(objectType)) {
			return POLYGON;
		} else if ("bag".equalsIgnoreCase(objectType)) {
			return BAG;
		} else if ("drainagesites".equalsIgnoreCase(objectType) || "drainagesite".equalsIgnoreCase(objectType)) {
			return DRAINAGESITE;
		} else if ("influences".equalsIgnoreCase(objectType) || "influence".equalsIgnoreCase(objectType)) {
			return INFLUENCE;
		} else if ("plugins".equalsIgnoreCase(objectType) || "plugin".equalsIgnoreCase(objectType)) {
			return PLUGIN;
		}

		// Constants that have no alias, such as CROP, PLOT, USER or EVENT, also end up here, along
		// with any unrecognised text.
		return ObjectType.UNKNOWN;
	}
}
