/*
 * Describes one field value reported by a device: the device, the object holding the field, the
 * field's signature, its index and value index, the new value, and a time. Predicate methods
 * classify the event by device type, by the object's container number, by field index, and by how
 * many dots the signature holds. NotificationRule uses the object type, field index and signature
 * to choose where to republish it.
 */
package com.evreto.server.core.events;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;

import java.io.Serializable;

import org.springframework.util.StringUtils;

public class StateUpdateEvent implements Serializable
{
	private ID deviceID;
	private ID objectID;
	private String fieldSignature;
	private int fieldIndex;
	private int valueIndex;
	private String fieldValue;
	private long time;

	//	------------------

	@Override
	public String toString()
	{
		// Needs a non-null deviceID; device index 7, signature S, value index 0 and value V give
		// "7|S:0 = V".
		return String.format("%d|%s:%d = %s", deviceID.getIddIndex(), fieldSignature, valueIndex, fieldValue);
	}

	public boolean isDream()
	{
		if (deviceID==null)
		{
			return false;
		}

		// A device counts as a dream when it is part of either DREAM or SAPIR.
		return deviceID.isPartOf(DeviceType.DREAM) || deviceID.isPartOf(DeviceType.SAPIR);
	}

	public boolean isFrom(DeviceType type)
	{
		if (deviceID==null)
		{
			return false;
		}

		return deviceID.isPartOf(type);
	}

	public boolean isFrom(ID id)
	{
		if (deviceID==null)
		{
			return false;
		}

		return deviceID.equals(id);
	}

	/**
	 * All three checks must hold, and otype is compared with the object ID's container number.
	 */
	public boolean isFrom(DeviceType dt, int otype, int index)
	{
		return isFrom(dt) && isFromObject(otype) && isFromField(index);
	}

	public boolean isFrom(int otype, int index)
	{
		return isFromObject(otype) && isFromField(index);
	}

	public boolean isFromObject(int type)
	{
		if (objectID==null)
		{
			return false;
		}

		// Compares only the container number; a null objectID never matches.
		return (objectID.getIddContainer()==type);
	}

	public boolean isFromField(int index)
	{
		return fieldIndex==index;
	}

	//	------------------

	public ID getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(ID deviceID)
	{
		this.deviceID = deviceID;
	}

	public ID getObjectID()
	{
		return objectID;
	}

	public void setObjectID(ID objectID)
	{
		this.objectID = objectID;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public String getFieldSignature()
	{
		return fieldSignature;
	}

	public void setFieldSignature(String fieldSignature)
	{
		this.fieldSignature = fieldSignature;
	}

	public int getValueIndex()
	{
		return valueIndex;
	}

	public void setValueIndex(int valueIndex)
	{
		this.valueIndex = valueIndex;
	}

	public String getFieldValue()
	{
		return fieldValue;
	}

	public void setFieldValue(String fieldValue)
	{
		this.fieldValue = fieldValue;
	}

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex)
	{
		this.fieldIndex = fieldIndex;
	}

	public boolean isSystemEvent()
	{
		// isDream checks only the device, so objectID must be set here.
		return isDream() && (objectID.getIddContainer()==30);
	}

	public boolean isLegacyAlarm()
	{
		// Matches container 1 on a DREAM device with a field index from 212 to 235 inclusive, or
		// exactly 257. For example, 220 and 257 match but 236 does not. A SAPIR device never
		// matches here, unlike in isDream.
		return isFromObject(1) && isFrom(DeviceType.DREAM) && ((fieldIndex>=212 && fieldIndex<=235) || fieldIndex==257);
	}

	public boolean isAlarm()
	{
		return isDream() && objectID!=null && (objectID.getIddContainer()==46);
	}

	public boolean isConditionUpdate()
	{
		return isDream() && objectID!=null && (objectID.getIddContainer()==27);
	}

	public boolean isDeviceUpdate()
	{
		// There is no device check and no null check, so objectID must be set.
		return objectID.getIddContainer()==1;
	}

	public boolean isProgramSequenceUpdate()
	{
		if (!isDream())
		{
			return false;
		}

		// Both the container number and the field index must match before the signature is
		// examined.
		if (objectID.getIddContainer()==32 && fieldIndex==121)
		{
			// A signature with exactly one dot, such as "a.b", counts, while "a.b.c" does not.
			return StringUtils.countOccurrencesOf(fieldSignature, ".")==1;	// program's sequence
		}

		return false;
	}

	public boolean isSequenceValveUpdate()
	{
		if (!isDream())
		{
			return false;
		}

		if (objectID==null || objectID.getIddContainer()!=32)
		{
			return false;
		}

		// Exactly two dots, such as "a.b.c"; because the dot counts differ, this and
		// isProgramSequenceUpdate can never both hold for one event.
		return StringUtils.countOccurrencesOf(fieldSignature, ".")==2;
	}

	public boolean isValveGroupContentUpdate()
	{
		// isDream checks only the device, so objectID must be set.
		return isDream() && objectID.getIddContainer()==24 && fieldIndex==100;		// valve group's valveList
	}
}
