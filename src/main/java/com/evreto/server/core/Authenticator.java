package com.evreto.server.core;

/**
 * Authenticates users by credentials or by session id.
 * 
 */
public interface Authenticator {

	/**
	 * Returns the authenticated user, or null when authentication fails.
	 */
	public abstract User login(String login, String password);

	public abstract User login(String sid);
	
	/**
	 * Ties the user to a session id so that login(sid) can find it later.
	 */
	public abstract void sidUser(User user);
}
