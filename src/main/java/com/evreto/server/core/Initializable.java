/*
 * Lifecycle pair, initialize and terminate, both able to throw DreamException.
 */
package com.evreto.server.core;

public interface Initializable {

	public void initialize() throws DreamException;

	public void terminate() throws DreamException;

}
