/*
 * Installs into a target directory given as a File and may throw DreamException.
 */
package com.evreto.server.core;

import java.io.File;

public interface Installer {

	public void install(File targetDir) throws DreamException;

}
