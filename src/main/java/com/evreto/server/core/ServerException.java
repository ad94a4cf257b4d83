/*
 * Carries an int result code alongside the message. The code is set explicitly by two constructors
 * and is RC.PERMANENT_FAILUE for the other three.
 */
package com.evreto.server.core;

import com.evreto.commons.types.RC;

public class ServerException extends DreamException
{
	private int rc;

	public ServerException(int rc)
	{
		// The message is built from the code alone, so rc 5 gives "server exception, rc=5".
		super(String.format("server exception, rc=%d", rc));
		this.rc = rc;
	}

	public ServerException(String message, int rc)
	{
		super(message);
		this.rc = rc;
	}

	public ServerException(Throwable th)
	{
		super(th);
		rc = RC.PERMANENT_FAILUE;
	}

	public ServerException(String message)
	{
		super(message);
		rc = RC.PERMANENT_FAILUE;
	}

	public ServerException(String message, Throwable th)
	{
		super(message, th);
		rc = RC.PERMANENT_FAILUE;
	}

	public int getRc()
	{
		return rc;
	}
}
