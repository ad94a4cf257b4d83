/*
 * Holds a ProgressMonitor that can be set and read back.
 */
package com.evreto.server.core;

public interface Monitored {

	public void setMonitor(ProgressMonitor monitor);

	public ProgressMonitor getMonitor();

}
