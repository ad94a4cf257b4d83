/*
 * Class body is empty: it declares no members at all.
 */
package com.evreto.server.core.data;

public class NPK {
}
