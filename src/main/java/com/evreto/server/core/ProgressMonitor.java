package com.evreto.server.core;

/**
 * This interface defines a progress monitor.
 */

public interface ProgressMonitor
{
  /**
   * Notifies task name
   * @param s task name
   */
  
  void subtask(String s);
  
  //-----------------------------------------

  /**
   * Advances progress
   */
  
  void worked(int step);
  
  //-----------------------------------------
  
  /**
   * Notifies completion
   */
  
  void done();
  
  //-----------------------------------------
  /**
   * Checks if process was cancelled
   */
  
  boolean isCanceled();
}
