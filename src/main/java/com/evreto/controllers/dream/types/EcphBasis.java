/*
 * Maps the acid and OH bases to and from codes 0 and 1; unknown codes read as ACID.
 */
package com.evreto.controllers.dream.types;

import java.io.Serializable;

public enum EcphBasis implements Serializable {
	ACID,
	OH;
	
	public static EcphBasis fromIDD(int value) {
		switch(value) {
		case 0:
			return ACID;
		case 1:
			return OH;
		}
		return ACID;
	}
	
	public long toIDD() {
		switch(this) {
		case ACID:
			return 0;
		case OH:
			return 1;
		}
		return 0;
	}
}
