/*
 * Names the site source kinds; any name that valueOf rejects, including null or a wrong-case name,
 * falls back to USER.
 */
package com.evreto.commons.types;

public enum SiteType {
	USER, DAVIS, PESSL;

	public static SiteType fromString(String string) {
		try {
			return valueOf(string);
		} catch (Exception e) {
			return USER;
		}
	}

	/**
	 * Every kind other than USER counts as weather.
	 */
	public boolean isWeather() 	{ return this != USER;		}
	public boolean isUser() 	{ return this == USER;		}
	public boolean isDavis() 	{ return this == DAVIS;		}
	public boolean isPessl() 	{ return this == PESSL;		}
	
}
