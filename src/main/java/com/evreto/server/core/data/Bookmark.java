/*
 * Serializable record tying an annotation to a device and an object at a point in time; each field
 * is set through a plain setter with no checks, and all start as null or zero.
 */
package com.evreto.server.core.data;

import java.io.Serializable;

public class Bookmark implements Serializable{
	private static final long serialVersionUID = 1L;

	private long time;
	private String deviceID;
	private String objectID;
	private String annotation;
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getObjectID() {
		return objectID;
	}
	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
	public String getAnnotation() {
		return annotation;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}
}
