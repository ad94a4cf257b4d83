/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.evreto.commons.updates;

public class UpdateInfo {
}
