/*
 * Declares the state the server keeps for one device: identity, type and name, its DeviceImage of
 * objects and fields, units and time zone, connection status and remote address, timing stamps,
 * firmware and signature, and summary health states. It extends Persistent and writes itself to a
 * stream through save. State changes arrive as lists of StateUpdateEvent, and a controller reset
 * has its own handler.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public interface Device extends Persistent
{
	ID getId();
	
	public int getSerialNumber();
	public void setSerialNumber(int serialNum);
	public DeviceType getType();
	public DeviceSubtype getSubtype();
	public void setSubtype(DeviceSubtype subtype);
	public String getName();
	public void setName(String name);
	
	/**
	 * DeviceImage.getObject returns this device itself for its own ID when the device is also a
	 * DeviceObject.
	 */
	public DeviceImage getImage();
	public void setImage(DeviceImage image);
	public void imageReady();
	public ImageField getField(final int offset);
	public void setFields(final Collection<ImageField> fields);
	/**
	 * Takes image fields and returns a list of strings; it declares no checked exception.
	 */
	public List<String> createUpdates(final Collection<ImageField> fields);
	public boolean isUsaUnits();
	public void setUsaUnits(boolean usaUnits);
	public Units getUnits(int fieldOffset);
	
	public TimeZone getTimeZone();
	public void setTimeZone(TimeZone timeZone);
	
	public boolean isOnline();
	public void setOnline(boolean online);
	public String getRemoteAddress();
	public void setRemoteAddress(String address);
	
	public void setCurrentTime(long timeMillis);
	public long getCurrentTime();
	public long getLastResetTime();
	public long getLastConfigTime();
	public long getLastCommTime();
	public void setLastCommTime(long time);
	public long getImageVersion();

	/**
	 * Both DAQ lookups are keyed by a controller ID, and the discontinuity lookup also by
	 * observation type.
	 */
	public DaqRate getDaqRate(ID controllerId);	
	public long getDaqDiscontinuity(ID controllerId, ObservationType type);
	public String getFirmwareVersion();
	public DeviceSignature getSignature();
	public void setSignature(DeviceSignature signature);

	@Override
	public void save(OutputStream os) throws Exception;
	
	/**
	 * Applies a batch of state events and may throw DreamException.
	 */
	public void updateStates(List<StateUpdateEvent> events) throws DreamException;
	public void handleControllerReset();
	
	/**
	 * Boolean flags and SimpleState values summarise health for display and checks without reading
	 * individual fields.
	 */
	public boolean hasProblems();
	public boolean hasAlarms();
	public boolean hasFlow();
	public SimpleState getAcState();
	public SimpleState getHardwareState();
	public SimpleState getCommState();
	public SimpleState getIrrigationState();
	public SimpleState getFlushingState();

	public SimpleState getBatteryState();
	public float getBatteryVoltage();
}
