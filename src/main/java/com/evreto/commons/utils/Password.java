package com.evreto.commons.utils;

/**
 * Stored user passwords; the decoding is jetty-util's.
 */
public class Password {

	private Password() {
	}

	/**
	 * Delegates unchanged to the jetty-util method of the same name.
	 */
	public static String deobfuscate(String s) {
		return org.eclipse.jetty.util.security.Password.deobfuscate(s);
	}
}
