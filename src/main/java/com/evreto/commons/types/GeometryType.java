/*
 * Lists geometry kinds: none, point, line string or polygon.
 */
package com.evreto.commons.types;

public enum GeometryType {
    None,
	Point,
	LineString,
    Polygon
}
