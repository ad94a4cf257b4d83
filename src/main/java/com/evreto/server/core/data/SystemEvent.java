/*
 * Holds one logged system event: type, device type and ID string, facility, severity, parameters,
 * message, timestamp, optional context and subcontext, and urgency. equals and hashCode use the
 * same eight fields and leave out context, subcontext and urgency, while clone copies all eleven
 * fields. save(PassFilter) writes a JSON bag, save() delegates to it with a null filter, and
 * save(OutputStream) writes nothing. The make*ID methods build IDs from the device type and the
 * index taken from deviceID.
 */
package com.evreto.server.core.data;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import hirondelle.date4j.DateTime;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.springframework.util.StringUtils;

public class SystemEvent implements Serializable, Persistent
{
	private static final long	serialVersionUID	= 1L;

	private SystemEventType type;
	private DeviceType deviceType = DeviceType.DREAM;
	private SystemEventFacility facility = SystemEventFacility.SYSTEM;
	private SystemEventSeverity severity = SystemEventSeverity.INFO;
	private String deviceID = "";
	private String params = "";
	private long time;
	private String message = "";
	private String context;
	private String subcontext;
	private int urgency;
	
	public SystemEvent()
	{
		
	}
	
	public SystemEvent(SystemEventType type)
	{
		this.type = type;
	}
	
	public SystemEvent(SystemEventType type, String params)
	{
		this.type = type;
		this.params = params;
	}

	@Override
	public boolean equals(Object other)
	{
		// deviceID, deviceType, params, message and type are dereferenced on this object, so they
		// must be non-null here. deviceID, params and message start as "".
		if (!(other instanceof SystemEvent))
			return false;

		final SystemEvent op = (SystemEvent) other;
		if (!deviceID.equals(op.deviceID))
			return false;

		if (!deviceType.equals(op.deviceType))
			return false;

		if (!params.equals(op.params))
			return false;
		
		if (!message.equals(op.message))
			return false;

		if (!type.equals(op.type))
			return false;
		
		if (time != op.time)
			return false;
		
		if (severity != op.severity)
			return false;
		
		if (facility != op.facility)
			return false;
		
		return true;
	}

	@Override
	public int hashCode()
	{
		// Hashes exactly the fields that equals compares, so equal events get equal hashes.
		return Objects.hash(deviceID, deviceType, params, message, type, time, severity, facility);
	}

	@Override
	public SystemEvent clone()
	{
		// Builds a new instance without calling super.clone(); the copy shares the same String and
		// enum references.
		SystemEvent ret = new SystemEvent();
		ret.deviceID = this.deviceID;
		ret.deviceType = this.deviceType;
		ret.params = this.params;
		ret.time = this.time;
		ret.type = this.type;
		ret.severity = severity;
		ret.facility = facility;
		ret.message = message;
		ret.context = context;
		ret.subcontext = subcontext;
		ret.urgency = urgency;
		
		return ret;
	}

	@Override
	public String toString()
	{
		// Uses the JVM default time zone and locale. The parenthesised params part is added only
		// when params contains non-whitespace text.
		DateTime dt = DateTime.forInstant(time, TimeZone.getDefault());
		return String.format(	"[%s] %s | %s | %s | %s | %s %s", IDUtils.extractIndex(deviceID), 
								dt.format(	"DD-MMM-YYYY hh:mm:ss", Locale.getDefault()), 
								severity, 
								facility, 
								type, 
								message, 
								StringUtils.hasText(params) ? "(" + params + ")" : "");
	}

	public SystemEventType getType()
	{
		return type;
	}

	public void setType(SystemEventType type)
	{
		this.type = type;
	}

	public SystemEventFacility getFacility()
	{
		return facility;
	}

	public void setFacility(SystemEventFacility facility)
	{
		this.facility = facility;
	}

	public SystemEventSeverity getSeverity()
	{
		return severity;
	}

	public void setSeverity(SystemEventSeverity severity)
	{
		this.severity = severity;
	}
	
	public int getUrgency()
	{
		return urgency;
	}
	
	public boolean isUrgent()
	{
		// Any positive urgency counts as urgent.
		return urgency > 0;
	}

	public void setUrgency(int urgency)
	{
		this.urgency = urgency;
	}

	public String getDeviceID()
	{
		return deviceID;
	}
	
	public void setDeviceID(String deviceID)
	{
		this.deviceID = deviceID;
	}
	
	public ID makeDeviceID()
	{
		// Combines deviceType with the index extracted from the deviceID string.
		return new ID(deviceType, IDUtils.extractIndex(deviceID));
	}
	
	public ID makeContextID()
	{
		return IDUtils.makeID(makeDeviceID(), context);
	}
	
	public ID makeSubcontextID()
	{
		return IDUtils.makeID(makeDeviceID(), subcontext);
	}

	public DeviceType getDeviceType()
	{
		// A null field reads as UNKNOWN.
		return deviceType != null ? deviceType : DeviceType.UNKNOWN;
	}
	
	public void setDeviceType(DeviceType type)
	{
		// null is stored as UNKNOWN, which keeps deviceType non-null for equals and makeDeviceID.
		this.deviceType = type != null ? type : DeviceType.UNKNOWN;
	}
	
	public String getParams()
	{
		return params;
	}

	public void setParams(String params)
	{
		this.params = params;
	}

	public long getTime()
	{
		return time;
	}
	
	public void setTime(long time)
	{
		this.time = time;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public boolean isError()
	{
		return SystemEventSeverity.ERROR.equals(severity);
	}

	public String getContext()
	{
		return context;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	public String getSubcontext()
	{
		return subcontext;
	}

	public void setSubcontext(String subcontext)
	{
		this.subcontext = subcontext;
	}
	

	@Override
	public void save(OutputStream os) throws Exception
	{}

	@Override
	public JsonBag save(PassFilter filter)
	{
		// Facility and severity are written as enum ordinals, so reordering those constants
		// changes the saved values. Context and subcontext are written only when they have text,
		// and deviceID, deviceType and urgency are not written.
		JsonBag bag = new JsonBag(filter);
		bag.append("time", time);
		bag.append("type", type.toIDD());
		bag.append("params", params);
		bag.append("facility", facility.ordinal());
		bag.append("severity", severity.ordinal());
		if (StringUtils.hasText(context))
			bag.append("context", context);
		if (StringUtils.hasText(subcontext))
			bag.append("subcontext", subcontext);
		bag.append("message", message);
		return bag;
	}

	@Override
	public JsonBag save()
	{
		return save((PassFilter) null);
	}
}
