/*
 * An unchecked exception, so callers need not catch it; it can carry a cause, a message or both.
 */
package com.evreto.server.core;

/**
 * 
 * General Dream exception
 * 
 * 
 */
public class DreamException extends RuntimeException {
	public DreamException(Throwable th) {
		super(th);
	}

	public DreamException(String message) {
		super(message);
	}

	public DreamException(String message, Throwable th) {
		super(message, th);
	}
}
