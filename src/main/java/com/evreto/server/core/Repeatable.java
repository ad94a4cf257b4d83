/*
 * Gets and sets a repeat interval in milliseconds.
 */
package com.evreto.server.core;

public interface Repeatable {

	void setRepeatInterval(long millis) throws DreamException;
	long getRepeatInterval();
	
}
