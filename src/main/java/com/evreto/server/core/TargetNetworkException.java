/*
 * A DreamException subtype that passes either a cause or a message straight through.
 */
package com.evreto.server.core;

public class TargetNetworkException extends DreamException {

	public TargetNetworkException(Throwable th) {
		super(th);
	}
	
	public TargetNetworkException(String message) {
		super(message);
	}

}
