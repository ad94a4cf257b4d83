/*
 * A two-valued answer; NO is declared first, so its ordinal is 0 and YES is 1.
 */
package com.evreto.commons.types;

public enum YesNo {
	NO,
	YES;
}
