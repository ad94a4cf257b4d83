/*
 * DreamException for a missing object; the no-argument form uses the message no object, and the ID
 * form puts the ID's string form into the message.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

public class NoObjectException extends DreamException {

	public NoObjectException() {
		super("no object");
	}

	public NoObjectException(Throwable th) {
		super(th);
	}

	public NoObjectException(ID oid) {
		super(String.format("no object with id %s", oid));
	}

	public NoObjectException(String message) {
		super(message);
	}

	public NoObjectException(String message, Throwable th) {
		super(message, th);
	}

}
