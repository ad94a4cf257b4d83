/*
 * Unchecked exception that carries a numeric result code and, optionally, a second message held
 * apart from the one getMessage returns.
 */
package com.evreto.server.core;

public class RestException extends RuntimeException
{
	private int rc;
	/**
	 * Remains null unless the three-argument constructor supplies it.
	 */
	private String hiddenMessage = null;

	public RestException(int rc)
	{
		super();
		this.rc = rc;
	}

	public RestException(int rc, String message)
	{
		super(message);
		this.rc = rc;
	}

	public RestException(int rc, String message, String hiddenMessage)
	{
		super(message);
		this.rc = rc;
		this.hiddenMessage = hiddenMessage;
	}

	public int getRc()
	{
		return rc;
	}

	public String getHiddenMessage() {
		return hiddenMessage;
	}
}
