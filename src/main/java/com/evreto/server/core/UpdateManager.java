package com.evreto.server.core;

import com.evreto.commons.updates.UpdateInfo;

import java.io.File;
import java.util.Properties;

/**
 * Fetches update metadata, downloads the files it lists and installs them.
 */
public interface UpdateManager extends Initializable {

	/**
	 * Configures the manager from properties.
	 */
	public void prepare(Properties properties) throws DreamException;

	/**
	 * Retrieve metadata for the update
	 */
	public UpdateInfo getUpdateInfo() throws DreamException;

	/**
	 * Download the updates
	 */
	public File downloadUpdates(UpdateInfo updateInfo, ProgressMonitor monitor) throws DreamException;

	/**
	 * Check if there are updates and install them.
	 */
	public void checkAndInstall();

	public Installer getInstaller();
}
