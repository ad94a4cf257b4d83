/*
 * Marker interface that adds no members to Initializable.
 */
package com.evreto.server.core;

public interface DeviceAcceptor extends Initializable
{
}
