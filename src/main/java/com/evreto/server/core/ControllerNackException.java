/*
 * A DreamException carrying an int code rc alongside the message.
 */
package com.evreto.server.core;

public class ControllerNackException extends DreamException{
	
	private int rc;

	public ControllerNackException(String msg, int rc) {
		super(msg);
		this.rc = rc;
	}

	public int getRc() {
		return rc;
	}
}
