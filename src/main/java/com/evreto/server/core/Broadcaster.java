/*
 * Declares message sending to one user or to an affiliate.
 */
package com.evreto.server.core;

public interface Broadcaster {

	/**
	 * The SEND_ flags are distinct bits, so types can combine them, e.g. SEND_EMAIL | SEND_MOBILE
	 * gives 0x05.
	 */
	public static final int SEND_EMAIL		= 0x01;
	public static final int SEND_CONSOLE	= 0x02;
	public static final int SEND_MOBILE		= 0x04;
	
	public abstract void send2user(final String uid, final String subject,
			final String message, final int types);

	public abstract void send2affiliate(final String aid, final String subject,
			final String message, final boolean admins, final String sender);

}
