/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.evreto.server.core;

public class TileInfo {
}
