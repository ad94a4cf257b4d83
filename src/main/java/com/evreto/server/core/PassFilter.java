/*
 * Callbacks deciding which paths and device objects are included when saving.
 */
package com.evreto.server.core;

public interface PassFilter
{
  boolean pass(String path);
  boolean auth(DeviceObject obj);
}
