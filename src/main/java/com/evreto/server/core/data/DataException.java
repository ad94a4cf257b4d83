package com.evreto.server.core.data;

/**
 * A failure of the data layer.
 */
public class DataException extends Exception {

	/**
	 * Checked, so callers must catch or declare it; every constructor passes straight to
	 * Exception.
	 */
	public DataException(String message) {
		super(message);
	}

	public DataException(Throwable th) {
		super(th);
	}

	public DataException(String message, Throwable th) {
		super(message, th);
	}
}
