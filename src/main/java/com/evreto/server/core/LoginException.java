/*
 * DreamException that carries the int passed at construction alongside its message, returned by
 * getRc.
 */
package com.evreto.server.core;

public class LoginException extends DreamException {

	private int rc;

	public LoginException(String message, int rc) {
		super(message);
		this.rc = rc;
	}

	public int getRc() {
		return rc;
	}

}
