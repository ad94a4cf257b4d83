/*
 * Describes one change to a Target as a serializable event. Each factory method records the target
 * and an UpdateType. Only the serial factory also keeps the serial number the target had before
 * the change. Listeners tell the kinds apart through getType or the is* checks, and they can read
 * both the old and the current serial for SERIAL events.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.ID;
import com.evreto.server.core.Target;

import java.io.Serializable;

public class TargetUpdateEvent implements Serializable {
	public static enum UpdateType {
		COMM,
		NAME,
		LOCATION,
		TIMEZONE,
		SERIAL,
		RETENTION,
		REMOVE,
		WEATHER
	};
	
	private Target target;
	private UpdateType type;
	/**
	 * Set only through the three-argument constructor, so it stays 0 for every event kind except
	 * SERIAL.
	 */
	private int oldSerial;
	
	private TargetUpdateEvent(Target target, UpdateType type) {
		this.target = target;
		this.type = type;
	}
	
	private TargetUpdateEvent(Target target, UpdateType type, int serial) {
		this.target = target;
		this.type = type;
		this.oldSerial = serial;
	}
	
	public static TargetUpdateEvent comm(Target target) {
		return new TargetUpdateEvent(target, UpdateType.COMM);
	}
	
	public static TargetUpdateEvent rename(Target target) {
		return new TargetUpdateEvent(target, UpdateType.NAME);
	}
	
	public static TargetUpdateEvent location(Target target) {
		return new TargetUpdateEvent(target, UpdateType.LOCATION);
	}
	
	public static TargetUpdateEvent timeZone(Target target) {
		return new TargetUpdateEvent(target, UpdateType.TIMEZONE);
	}
	
	public static TargetUpdateEvent retention(Target target) {
		return new TargetUpdateEvent(target, UpdateType.RETENTION);
	}
	
	/**
	 * The int argument is the previous serial. The new one is not stored here; getNewSerial reads
	 * it from the target.
	 */
	public static TargetUpdateEvent serial(Target target, int serial) {
		return new TargetUpdateEvent(target, UpdateType.SERIAL, serial);
	}
	
	public static TargetUpdateEvent remove(Target target) {
		return new TargetUpdateEvent(target, UpdateType.REMOVE);
	}
	
	public static TargetUpdateEvent weather(Target target) {
		return new TargetUpdateEvent(target, UpdateType.WEATHER);
	}
	
	public Target getTarget() {
		return this.target;
	}
	
	public UpdateType getType() {
		return this.type;
	}
	
	public ID getDeviceID() {
		// A null target yields a null ID here rather than an exception.
		return target != null ? target.getDeviceID() : null;
	}
	
	public boolean isRename() {
		return this.type == UpdateType.NAME;
	}
	
	public boolean isTimezone() {
		return this.type == UpdateType.TIMEZONE;	
	}
	
	public boolean isComm() {
		return this.type == UpdateType.COMM;
	}
	
	public boolean isRetention() {
		return this.type == UpdateType.RETENTION;
	}
	
	public boolean isSerial() {
		return this.type == UpdateType.SERIAL;
	}

	public int getOldSerial() {
		// Non-SERIAL events report 0 even if a value were stored.
		return isSerial() ? oldSerial : 0;
	}
	
	public int getNewSerial() {
		// Reads the target's serial at call time, so it reflects any later change to the same
		// target, not a snapshot taken when the event was built.
		return isSerial() ? target.getSerial() : 0;
	}
}
