/*
 * Four product kinds: unknown, project, user and target.
 */
package com.evreto.server.core;

public enum ProductType
{
  UNKNOWN,
  PROJECT,
  USER,
  TARGET;
}
