/*
 * Report failure that carries a numeric return code alongside its message.
 */
package com.evreto.server.core;

import com.evreto.commons.types.RC;

public class ReportException extends Exception {

	private int rc;
	
	public ReportException(int rc) {
		// A code of 7 gives the message "error code: 7".
		super(String.format("error code: %d", rc));
		this.rc = rc;
	}

	public ReportException(int rc, String message) {
		super(message);
		this.rc = rc;
	}

	public ReportException(Throwable th) {
		super(th);
		// Constructors without a code use RC.PERMANENT_FAILUE.
		rc = RC.PERMANENT_FAILUE;
	}

	public ReportException(String message) {
		super(message);
		rc = RC.PERMANENT_FAILUE;
	}

	public ReportException(String message, Throwable th) {
		super(message, th);
		rc = RC.PERMANENT_FAILUE;
	}

	public int getRc() {
		return rc;
	}
}
