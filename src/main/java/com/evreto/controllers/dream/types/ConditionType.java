/*
 * Translates dream conditions to and from pairs of integer codes, one for the family (contact,
 * satellite, program, combined, water meter, sensor, virtual water meter) and one for the state
 * within it. fromIDD decodes a pair, and toIDDType and toIDDState encode it again, so for every
 * constant fromIDD(toIDDType(), toIDDState()) gives back that constant. The remaining methods
 * classify a constant by family. They pick its message template, say whether it needs an analog
 * threshold or a combined expression, mark transitional states, and match it to an ObjectType.
 */
package com.evreto.controllers.dream.types;

import com.evreto.commons.types.ObjectType;

public enum ConditionType {
	UNDEFINED,
	PROGRAM_RUNNING,
	PROGRAM_NOT_RUNNING,
	PROGRAM_STARTING,
	PROGRAM_ENDING,
	CONTACT_OPENED,
	CONTACT_CLOSED,
	CONTACT_OPENING,
	CONTACT_CLOSING,
	SATELLITE_OPENED,
	SATELLITE_CLOSED,
	SATELLITE_OPENING,
	SATELLITE_CLOSING,
	WM_FLOW_HIGHER,
	WM_FLOW_LOWER,
	VM_FLOW_HIGHER,
	VM_FLOW_LOWER,
	SENSOR_HIGHER,
	SENSOR_LOWER,
	COMBINED_TRUE,
	COMBINED_FALSE;
	
	/**
	 * Two-level lookup: the outer switch picks the family from type, the inner one picks the
	 * member from state. Example: (1, 3) gives CONTACT_CLOSING. The analog families (types 5 to 7)
	 * accept only states 5 and 6, so (5, 1) gives UNDEFINED.
	 */
	public static ConditionType fromIDD(int type, int state) {
		switch(type) {
		case 1:
			switch(state) {
			case 1:
				return CONTACT_OPENED;
			case 2:
				return CONTACT_CLOSED;
			case 3:
				return CONTACT_CLOSING;
			case 4:
				return CONTACT_OPENING;
			}
			// An unmatched state breaks out of the family switch to the shared UNDEFINED return
			// instead of falling into the next family's case.
			break;
		case 2:
			switch(state) {
			case 1:
				return SATELLITE_OPENED;
			case 2:
				return SATELLITE_CLOSED;
			case 3:
				return SATELLITE_CLOSING;
			case 4:
				return SATELLITE_OPENING;
			}
			break;
		case 3:
			switch(state) {
			case 1:
				return PROGRAM_NOT_RUNNING;
			case 2:
				return PROGRAM_RUNNING;
			case 3:
				return PROGRAM_ENDING;
			case 4:
				return PROGRAM_STARTING;
			}
			break;
		case 4:
			switch(state) {
			case 1:
				return COMBINED_FALSE;
			case 2:
				return COMBINED_TRUE;
			}
			break;
		case 5:
			switch(state) {
			case 5:
				return WM_FLOW_HIGHER;
			case 6:
				return WM_FLOW_LOWER;
			}
			break;
		case 6:
			switch(state) {
			case 5:
				return SENSOR_HIGHER;
			case 6:
				return SENSOR_LOWER;
			}
			break;
		case 7:
			switch(state) {
			case 5:
				return VM_FLOW_HIGHER;
			case 6:
				return VM_FLOW_LOWER;
			}
			break;

		}
		return UNDEFINED;
	}
	
	/**
	 * Family code that fromIDD reads as its type argument; UNDEFINED encodes as 0, which fromIDD
	 * maps back to UNDEFINED.
	 */
	public long toIDDType() {
		switch(this) {
		case CONTACT_OPENED:
		case CONTACT_CLOSED:
		case CONTACT_CLOSING:
		case CONTACT_OPENING:
			return 1;
		case PROGRAM_NOT_RUNNING:
		case PROGRAM_RUNNING:
		case PROGRAM_ENDING:
		case PROGRAM_STARTING:
			return 3;
		case SATELLITE_OPENED:
		case SATELLITE_CLOSED:
		case SATELLITE_CLOSING:
		case SATELLITE_OPENING:
			return 2;
		case COMBINED_TRUE:
		case COMBINED_FALSE:
			return 4;
		case WM_FLOW_HIGHER:
		case WM_FLOW_LOWER:
			return 5;
		case SENSOR_HIGHER:
		case SENSOR_LOWER:
			return 6;
		case VM_FLOW_HIGHER:
		case VM_FLOW_LOWER:
			return 7;
		default:
			return 0;
		}
	}
	
	/**
	 * State code within the family, mirroring fromIDD: 3 is the closing or ending state and 4 the
	 * opening or starting one, while analog families use 5 for above and 6 for below.
	 */
	public long toIDDState() {
		switch(this) {
		case CONTACT_OPENED:
			return 1;
		case CONTACT_CLOSED:
			return 2;
		case CONTACT_CLOSING:
			return 3;
		case CONTACT_OPENING:
			return 4;
		case PROGRAM_NOT_RUNNING:
			return 1;
		case PROGRAM_RUNNING:
			return 2;
		case PROGRAM_ENDING:
			return 3;
		case PROGRAM_STARTING:
			return 4;
		case SATELLITE_OPENED:
			return 1;
		case SATELLITE_CLOSED:
			return 2;
		case SATELLITE_CLOSING:
			return 3;
		case SATELLITE_OPENING:
			return 4;
		case COMBINED_TRUE:
			return 2;
		case COMBINED_FALSE:
			return 1;
		case WM_FLOW_HIGHER:
		case SENSOR_HIGHER:
		case VM_FLOW_HIGHER:
			return 5;
		case WM_FLOW_LOWER:
		case SENSOR_LOWER:
		case VM_FLOW_LOWER:
			return 6;
		default:
			return 0;
		}
	}
	
	/**
	 * A separate per-family code with its own numbering, not tied to toIDDType; each family
	 * returns one value, and UNDEFINED returns 0.
	 */
	public int toIDDTargetType() {
		switch(this) {
		case PROGRAM_NOT_RUNNING:
		case PROGRAM_RUNNING:
		case PROGRAM_ENDING:
		case PROGRAM_STARTING:
			return 32;
		case CONTACT_OPENED:
		case CONTACT_CLOSED:
		case CONTACT_CLOSING:
		case CONTACT_OPENING:
			return 35;
		case SATELLITE_OPENED:
		case SATELLITE_CLOSED:
		case SATELLITE_CLOSING:
		case SATELLITE_OPENING:
			return 28;
		case COMBINED_TRUE:
		case COMBINED_FALSE:
			return 27;
		case WM_FLOW_HIGHER:
		case WM_FLOW_LOWER:
			return 6;
		case SENSOR_HIGHER:
		case SENSOR_LOWER:
			return 31;
		case VM_FLOW_HIGHER:
		case VM_FLOW_LOWER:
			return 25;
		default:
			return 0;
		}

	}
	
	/**
	 * Returns a template with placeholders for the caller to fill in: ${target} for object
	 * families, plus ${value} for the analog families that hasAnalogValue marks, and ${expression}
	 * only for the combined ones that hasExpression marks.
	 */
	public String toTemplateString() {
		switch(this) {
		case CONTACT_CLOSED:
			return "Contact ${target} is closed";
		case CONTACT_CLOSING:
			return "Contact ${target} is closing";
		case CONTACT_OPENED:
			return "Contact ${target} is opened";
		case CONTACT_OPENING:
			return "Contact ${target} is opening";
		case PROGRAM_ENDING:
			return "Program ${target} is ending";
		case PROGRAM_NOT_RUNNING:
			return "Program ${target} not running";
		case PROGRAM_RUNNING:
			return "Program ${target} is running";
		case PROGRAM_STARTING:
			return "Program ${target} is starting";
		case SATELLITE_CLOSED:
			return "Satellite ${target} is closed";
		case SATELLITE_CLOSING:
			return "Satellite ${target} is closing";
		case SATELLITE_OPENED:
			return "Satellite ${target} is opened";
		case SATELLITE_OPENING:
			return "Satellite ${target} is opening";
		case COMBINED_TRUE:
			return "Combination of conditions '${expression}' is true";
		case COMBINED_FALSE:
			return "Combination of conditions  '${expression}' is false";
		case WM_FLOW_HIGHER:
			return "Water meter ${target} flow is above ${value}";
		case WM_FLOW_LOWER:
			return "Water meter ${target} flow is below ${value}";
		case VM_FLOW_HIGHER:
			return "Virtual water meter ${target} flow is above ${value}";
		case VM_FLOW_LOWER:
			return "Virtual water meter ${target} flow is below ${value}";
		case SENSOR_HIGHER:
			return "Sensor ${target} value is above ${value}";
		case SENSOR_LOWER:
			return "Sensor ${target} value is below ${value}";
		default:
			return "Unknown"; 
		}
	}
	
	/**
	 * True only for the in-between states, which are the ones encoded with state 3 or 4.
	 */
	public boolean isTransient() {
		switch(this) {
		case CONTACT_OPENING:
		case CONTACT_CLOSING:
		case PROGRAM_STARTING:
		case PROGRAM_ENDING:
		case SATELLITE_OPENING:
		case SATELLITE_CLOSING:
			return true;
		default:
			return false;

		}
	}
	
	/**
	 * True for the water meter, virtual water meter and sensor families, whose state codes 5 and 6
	 * compare against a threshold.
	 */
	public boolean hasAnalogValue() {
		switch(this) {
		case WM_FLOW_HIGHER:
		case WM_FLOW_LOWER:
		case VM_FLOW_HIGHER:
		case VM_FLOW_LOWER:
		case SENSOR_HIGHER:
		case SENSOR_LOWER:
			return true;
		default:
			return false;

		}
	}

	public boolean hasExpression() {
		switch(this) {
		case COMBINED_TRUE:
		case COMBINED_FALSE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Each family matches exactly one ObjectType, and a null type matches none because equals on
	 * an enum constant returns false for null; UNDEFINED matches nothing.
	 */
	public <T> boolean isRelatedTo(ObjectType type) {
		switch(this) {
		case CONTACT_OPENED:
		case CONTACT_OPENING:
		case CONTACT_CLOSED:
		case CONTACT_CLOSING:
			return ObjectType.CONTACT.equals(type);
		case PROGRAM_RUNNING:
		case PROGRAM_NOT_RUNNING:
		case PROGRAM_STARTING:
		case PROGRAM_ENDING:
			return ObjectType.PROGRAM.equals(type);
		case SATELLITE_OPENED:
		case SATELLITE_OPENING:
		case SATELLITE_CLOSED:
		case SATELLITE_CLOSING:
			return ObjectType.SATELLITE.equals(type);
		case WM_FLOW_HIGHER:
		case WM_FLOW_LOWER:
			return ObjectType.WATERMETER.equals(type);
		case VM_FLOW_HIGHER:
		case VM_FLOW_LOWER:
			return ObjectType.VIRTWATERMETER.equals(type);
		case SENSOR_HIGHER:
		case SENSOR_LOWER:
			return ObjectType.SENSOR.equals(type);
		case COMBINED_TRUE:
		case COMBINED_FALSE:
			return ObjectType.CONDITION.equals(type);
		default:
			return false;
		}
	}
}
