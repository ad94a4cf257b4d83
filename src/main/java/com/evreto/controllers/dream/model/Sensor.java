/*
 * Sensor models one analog input whose data lives in numbered image fields inherited from
 * DeviceObject, plus a SensorPrefs object that holds the user's site name and threshold values.
 * Getters read a field by number and return a fixed default when that field is absent; setters
 * write the field and mostly pass it to FieldNotifier. Thresholds are written to fields 111/112
 * and to prefs, but they are read back only from prefs. getState combines the raw state in field
 * 106 with those thresholds and the current value. Site identity depends on whether field 109
 * marks the sensor as Davis or field 115 names a data source, and save turns all of this into a
 * JsonBag.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.SensorBase;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Equality and hashing use only the id, so two Sensor objects with the same id are equal even if
 * their field values differ.
 */
public class Sensor extends DeviceObject implements IO, Measureable, Loggable, Serializable {

	/**
	 * Created in the constructor from the IDD index; setPrefs replaces it, and every threshold and
	 * user site getter reads from it.
	 */
	private SensorPrefs prefs;

	/**
	 * Held only for getDelegate and setDelegate; no other method in this class reads it.
	 */
	private DeviceObject delegate;
	
	public Sensor(ID id) {
		
		super(id);
		prefs = new SensorPrefs(id.getIddIndex());
		
	}
	
	public SensorPrefs getPrefs() {
		return prefs;
	}

	public void setPrefs(SensorPrefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		// The SID is rebuilt from the IDD index after the fields are replaced, so an index of 3
		// gives "AS3".
		super.setFields(fields);
		// update SID after each field update
		id.setSid("AS" + id.getIddIndex());
	}

	/**
	 * The site name decides the last part of the ID, so Davis sensors hash "Davis", virtual
	 * sensors hash their data source ID, and a user sensor with no site hashes "Default".
	 */
	public ID getSiteID() {
		//For Users sites, we use hashcode of the name, so whenever the site name changes - Sensor's siteID changes too.
		return new ID(getDeviceID(), 1002, getSiteName().hashCode());
	}

	public SiteType getSiteType() {
		// Davis is checked before virtual, so a sensor that is both reports DAVIS.
		if(isDavis())
			return SiteType.DAVIS;
		
		if(isVirtual())
			return this.getDatasourceType();
		
		return SiteType.USER;
	}

	public void setSiteName(String siteName) {
		// For Davis and virtual sensors the name comes from the fields, so a new name is ignored.
		if(isDavis() || isVirtual())
			return;
		
		prefs.setSite(siteName);
	}

	public String getSiteName() {
		if(isDavis())
			return "Davis";
		
		if(isVirtual())
			return this.getDatasourceID();
		
		String name = prefs.getSite();
		
		// An empty or null site pref gives "Default", which keeps getSiteID from hashing a null
		// name.
		return StringUtils.isEmpty(name) ? "Default" : name;
	}

	@Override
	public String getName() {
		ImageField nameField = getNameField();
		if(nameField == null)
			return null;
		
		return nameField.getValue().toString();
	}
	
	@Override
	public void setName(String name) {
		// Field 107 holds the name; if that field is absent, nothing is stored or notified.
		ImageField nameField = fields.getField(107);
		if(nameField != null) {
			nameField.setValue(name);
			FieldNotifier.notify(nameField);
		}
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(107);
	}
	
	@Override
	public void generateName() {
		// StringUtils.capitalize only upper-cases the first character, so a type named ABC_DEF
		// becomes "Abc_def" and then "Abc def"; a user sensor at position 0 becomes "Analog sensor
		// 1".
		if(isDavis() || isVirtual()) {
			//Default name is formed from it's type
			String name = StringUtils.capitalize(getType().name().toLowerCase());
			name = StringUtils.replace(name, "_", " "); 
			
			setName(name);
		} else {
			setName(String.format("Analog sensor %d", getPosition() + 1));
		}
	}
	
	@Override
	public boolean equals(Object another) {
		if(!(another instanceof Sensor))
			return false;
		
		return ((Sensor)another).getId().equals(getId());
	}
	
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	public boolean isDavis() {
		ImageField field = fields.getField(109);
		if(field == null)
			return false;
		
		// Any nonzero value counts as Davis; an absent field means not Davis.
		return field.getIntValue() != 0;
	}
	
	public void setDavis(boolean davis) {
		setFieldValue(109, davis ? 1 : 0);
	}
	
	public SensorType getType() {
		ImageField field = fields.getField(100);
		// An absent field gives UNKNOWN rather than null, so callers such as save can call toIDD
		// safely.
		if(field == null)
			return SensorType.UNKNOWN;
		
		return SensorType.fromIDD(field.getIntValue());
	}

	public void setType(SensorType type) {
		ImageField field = fields.getField(100);
		if(field != null) {
			field.setValue(type.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public SensorBase getBase() {
		ImageField field = fields.getField(102);
		// An absent base field reads as CURRENT.
		if(field == null)
			return SensorBase.CURRENT;
		
		return SensorBase.fromIDD(field.getIntValue());
	}

	public void setBase(SensorBase base) {
		ImageField field = fields.getField(102);
		if(field != null) {
			field.setValue(base.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public long getReadingDelay() {
		return getIntValue(113);
	}

	public boolean setReadingDelay(long readingDelay) {
		return setFieldValue(113, readingDelay);
	}

	public long getReadingRate() {
		return getIntValue(114);
	}

	public boolean setReadingRate(long readingRate) {
		return setFieldValue(114, readingRate);
	}

	@Override
	public float getCurrentValue() {
		ImageField field = fields.getField(105);
		if(field == null)
			return 0;
		
		return field.getFloatValue();
	}

	@Override
	public boolean setCurrentValue(float value) {
		return setCurrentValue(value, System.currentTimeMillis());
	}
	
	public boolean setCurrentValue(float value, long updateTime) {
		// The update time is stamped only when the value write succeeds, so a rejected value
		// leaves the previous time in place.
		boolean ok = setFieldValue(105, value);
		if(ok)
			setUpdateTime(updateTime);
		return ok;
	}
	
	public long getUpdateTime() {
		// The field holds seconds; convert to milliseconds.
		return getLongValue(120) * 1000L;
	}
	
	public void setUpdateTime(long updateTime) {
		// Integer division drops milliseconds: 1500 ms is stored as 1 and read back as 1000.
		setFieldValue(120, updateTime / 1000);
	}

	@Override
	public Units getUnits() {
		ImageField field = fields.getField(101);
		if(field == null)
			return Units.NONE;
		
		return Units.fromSensorUnitsIDD(field.getIntValue());
	}
	
	@Override
	public void setUnits(Units units) {
		ImageField field = fields.getField(101);
		if(field != null) {
			field.setValue(units.toSensorUnitsIDD());
			FieldNotifier.notify(field);
		}
	}

	@Override
	public float getLowThreshold() {
		return prefs.getLowThreshold();
	}

	@Override
	public boolean setLowThreshold(float value) {
		// Values that are NaN or outside minimum..maximum are rejected; with min 0 and max 100,
		// 150 returns false. When both limit fields are absent, both read 0, so only 0 passes.
		if(Float.isNaN(value) || value < getMinimum() || value > getMaximum())
			return false;
		
		// The field is written first, and prefs copy the value only on success, so the two stay in
		// step.
		boolean ok = setFieldValue(111, value);
		if(ok)
			prefs.setLowThreshold(value);
		return ok;
	}

	@Override
	public float getHighThreshold() {
		return prefs.getHighThreshold();
	}

	@Override
	public boolean setHighThreshold(float value) {
		// Same range check as the low threshold, applied to field 112.
		if(Float.isNaN(value) || value > getMaximum() || value < getMinimum())
			return false;
		
		boolean ok = setFieldValue(112, value);
		if(ok)
			prefs.setHighThreshold(value);
		return ok;
	}

	@Override
	public float getMinimum() {
		ImageField field = fields.getField(103);
		if(field == null)
			return 0;
		
		return field.getFloatValue();
	}

	@Override
	public void setMinimum(float value) {
		ImageField field = fields.getField(103);
		if(field == null)
			return;
		
		field.setFloatValue(value);
		FieldNotifier.notify(field);
		
		//If a user-pref threshold is Nan or minimum is said to be higher than current low limit
		//threshold - set new minimum also as that low limit threshold.
		if(Float.isNaN(prefs.getLowThreshold()) || prefs.getLowThreshold() < value)
			prefs.setLowThreshold(value);
	}

	@Override
	public float getMaximum() {
		ImageField field = fields.getField(104);
		if(field == null)
			return 0;
		
		return field.getFloatValue();
	}

	@Override
	public void setMaximum(float value) {
		ImageField field = fields.getField(104);
		if(field == null)
			return;
		
		field.setFloatValue(value);
		FieldNotifier.notify(field);
		
		//If a user-pref threshold is Nan or maximum is said to be lower than current high limit
		//threshold - set new maximum also as that high limit threshold.
		if(Float.isNaN(prefs.getHighThreshold()) || prefs.getHighThreshold() > value)
			prefs.setHighThreshold(value);
	}

	public boolean hasThresholds() {
		// A NaN threshold is not equal to 0, so it counts as having thresholds.
		return getLowThreshold() != 0 || getHighThreshold() != 0;
	}

	public String getLowThresholdName() {
		return prefs.getLowThresholdName();
	}

	public void setLowThresholdName(String lowThresholdName) {
		prefs.setLowThresholdName(lowThresholdName);
	}

	public String getHighThresholdName() {
		return prefs.getHighThresholdName();
	}

	public void setHighThresholdName(String highThresholdName) {
		prefs.setHighThresholdName(highThresholdName);
	}

	public boolean isVirtual() {
		// A sensor is virtual whenever field 115 holds a non-empty data source string.
		return !getDatasource().isEmpty();
	}
	
	public String getDatasource() {
		return getStringValue(115);
	}
	
	public void setDatasource(String ds) {
		// Clearing the site pref means a user site set before the change shows as "Default"
		// afterwards.
		setFieldValue(115, ds);
		prefs.setSite("");
	}
	
	public SiteType getDatasourceType() {
		return IDUtils.getObjectSiteType(getDatasource());
	}
	
	public String getDatasourceID() {
		// Davis takes precedence, and a plain user sensor gives an empty string.
		if(isDavis())
			return SiteType.DAVIS.name();
		if(isVirtual())
			return IDUtils.getObjectSiteID(getDatasource());
		return "";
	}
	
	public String getDatasourceMoniker() {
		return IDUtils.getDataSourceMoniker(getDatasource());
	}
	
	public List<Integer> getBaseSensors() {
		List<Integer> list = Lists.newArrayList();
		
		// Each element of the array field 118 is copied into a new list, and an absent field gives
		// an empty list.
		ImageField field = fields.getField(118);
		if(field == null)
			return list;
		
		for(int i = 0; i < field.getLength(); i++)
			list.add(field.getIntValueAt(i));
		
		return list;
	}
	
	//
	// IO
	//
	@Override
	public boolean isOutput() {
		// A sensor is always an analog input, never opened manually, and acts as its own analog
		// sensor.
		return false;
	}

	@Override
	public boolean isOpenedManually() {
		return false;
	}

	@Override
	public boolean isAnalog() {
		return true;
	}
	
	@Override
	public Sensor getAnalogSensor() {
		return this;
	}
	
	/**
	 * Ignored because getAnalogSensor always returns this object.
	 */
	@Override
	public void setAnalogSensor(Sensor analogSensor) {
		//Dummy
	}

	@Override
	public int getAnalogSensorIndex() {
		return id.getIddIndex();
	}

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(201);
		// The interface, IO, RTU and plug getters all return 0 when their field is absent.
		if(field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(204);
		if(field == null)
			return 0;
		
		return field.getIntValue();
	}
	
	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(202);
		if(field == null)
			return 0;
		
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(205);
		if(field == null)
			return 0;
		
		return field.getIntValue();
	}

	@Override
	public void setInterfaceNumber(int interfaceNumber) {
		ImageField field = fields.getField(201);
		if(field != null)
			field.setValue(interfaceNumber);
	}
	
	@Override
	public void setIoNumber(int IONumber) {
		ImageField field = fields.getField(204);
		if(field != null)
			field.setValue(IONumber);
	}
	
	@Override
	public void setRtuNumber(int rtuNumber) {
		ImageField field = fields.getField(202);
		if(field != null)
			field.setValue(rtuNumber);
	}

	@Override
	public void setPlugNumber(int plugNumber) {
		ImageField field = fields.getField(205);
		if(field != null)
			field.setValue(plugNumber);
	}
	
	@Override
	public boolean isOpened() {
		// Because getState applies thresholds, a connected sensor whose value is out of range is
		// not opened.
		return getState().equals(SensorState.NORMAL);
	}

	@Override
	public void resetState() {
		ImageField field = fields.getField(106);
		if(field != null)
			field.setValue(SensorState.NOT_CONNECTED.toIDD());
	}

	/**
	 * Example: raw NORMAL with low 10 and high 50 gives BELOW_THRESHOLD at 5, ABOVE_THRESHOLD at
	 * 60 and NORMAL at 30; an error state is returned unchanged whatever the value.
	 */
	public SensorState getState() {
		//If sensor is connected - the uc does if for us.
		ImageField field = fields.getField(106);
		if(field == null)
			return SensorState.NOT_CONNECTED;
		
		SensorState state = SensorState.fromIDD(field.getIntValue());
		
		//Sensor can be connected, now let's see if it's above/below user limit
		//(but not if in error state as we still want to know the error).
		if(this.hasThresholds() && !state.isError()) {
			float value = getCurrentValue();
			if(value < getLowThreshold())
				return SensorState.BELOW_THRESHOLD;
			
			if(value > getHighThreshold())
				return SensorState.ABOVE_THRESHOLD;

			return state;
		}
		
		return state;
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public DaqRate getDaqRate() {
		ImageField field = fields.getField(108);
		if(field == null)
			return DaqRate.NONE;
		
		return DaqRate.fromIDD(field.getIntValue());
	}

	@Override
	public void setDaqRate(DaqRate rate) {
		ImageField field = fields.getField(108);
		if(field != null) {
			field.setValue(rate.toIDD());
			FieldNotifier.notify(field);
		}
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// An object that the filter rejects is saved as an empty bag rather than null.
		if(filter != null && !filter.auth(this))
			return new JsonBag();
		
		// Enum values are written as their IDD codes wrapped in Long; calculation type and units
		// descriptor come straight from fields 117 and 119.
		JsonBag bag = super.save(filter)
			.append("card", getInterfaceNumber())
			.append("rtu", getRtuNumber())
			.append("input", getIoNumber())
			.append("type", Long.valueOf(getType().toIDD()))
			.append("units", Long.valueOf(getUnits().toSensorUnitsIDD()))
			.append("base", Long.valueOf(getBase().toIDD()))
			.append("minLimit", getMinimum())
			.append("maxLimit", getMaximum())
			.append("lowThreshold", getLowThreshold())
			.append("highThreshold", getHighThreshold())
			.append("readingDelay", getReadingDelay())
			.append("readingRate", getReadingRate())
			.append("dataSource", getDatasource())
			.append("value", getCurrentValue())
			.append("updateTime", getUpdateTime())
			.append("calculationType", getIntValue(117))
			.append("unitsDescriptor", getStringValue(119))
			.append("davis", isDavis());
		
		// Base sensor indexes are added only for a VIRTUAL base.
		if(getBase() == SensorBase.VIRTUAL)
			bag.append("baseSensors", getBaseSensors());
		
		return bag;
	}

	@Override
	public String getPath(Object... params) {
		// Position 2 gives "sensors[2]".
		return String.format("sensors[%d]", getPosition());
	}

	@Override
	public boolean setUserValueAt(int fieldID, int index, String value) {
		try {
			// Thresholds go through the checked setters, so user input gets the range check and
			// the prefs sync; any parse or other throwable becomes an IllegalArgumentException
			// with no message or cause.
			if(fieldID == 111)
				return setLowThreshold(Float.parseFloat(value));
			if(fieldID == 112)
				return setHighThreshold(Float.parseFloat(value));

			return super.setUserValueAt(fieldID, index, value);
		} catch (Throwable t) {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		if(update == null)
			return;
		
		// A change to the current value field takes its time from the event, matching what
		// setCurrentValue does.
		if(update.isFromField(105))
			setUpdateTime(update.getTime());
	}
	
	/**
	 * Stored for callers only; no method here reads it.
	 */
	public DeviceObject getDelegate() {
		return delegate;
	}

	public void setDelegate(DeviceObject delegate) {
		this.delegate = delegate;
	}

}
