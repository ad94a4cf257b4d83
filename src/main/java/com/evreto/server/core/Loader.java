/*
 * Loads with string arguments, unloads and reloads; each call may throw any Exception.
 */
package com.evreto.server.core;

public interface Loader {

	public void load(String[] args) throws Exception;

	public void unload() throws Exception;

	public void reload() throws Exception;

}
