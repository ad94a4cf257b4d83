/*
 * Models a hardware interface as a device object whose type, address, setup parameters, state,
 * error counting and firmware sit in indexed image fields, and which owns a position-ordered map
 * of RTUs. setRTU and unsetRTU keep the two-way link between an RTU and its interface, and
 * unsetRTU leaves a null entry at that position. A change to state field 104 pulses a hardware
 * state event. save writes the field values and the RTUs into a JSON bag.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class Interface extends DeviceObject {

	/**
	 * A tree map keeps RTUs ordered by position, so getRtus, getIndexOf and save follow that
	 * order; emptied positions keep a null value.
	 */
	private Map<Integer, RTU> rtus = Maps.newTreeMap();
		
	/*
	 * Aggregates the following ImageFields:
	 * 100 : interface type
	 * 101 : address
	 * 102 : setup parameter
	 * 103 : name
	 * 104 : state
	 * 108 : error counting mode ( 1 = on )
	 * 109 : comma separated error counters
	 * 110 : second parameter
	 * 112 : firmware version
	 */

	public Interface( ID id ) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// Set after the base fields so that the address is readable, e.g. address 5 gives IF5; a
		// missing address field gives IF0.
		id.setSid( String.format("IF%d", getAddress() ));
	}

	///////////////////////////////////////////
	// Direct mappings
	///////////////////////////////////////////

	public String getName() {
		ImageField field = getNameField();
		if ( field == null ) {
			return null;
		}
		return field.getValue().toString();
	}

	public void setName(String name) {
		ImageField field = fields.getField(103);
		if ( field != null ) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}

	public ImageField getNameField() {
		return fields.getField(103);
	}

	@Override
	public void generateName() {
		// The type prints through its string form, followed by the address.
		setName(String.format("%s at %d", getType(), getAddress() ));
	}

	public GenericState getGenericState() {
		return getState();
	}	

	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		// If interface state changed need to update server
		switch ( update.getFieldIndex() ) {
			case 104:
				 Events.pulse(new DeviceStateEvent(id, StateType.HARDWARE));
				 break;
		} 
	}

	///////////////////////////////////////////
	// custom mappings
	///////////////////////////////////////////
	public int getAddress() {
		ImageField field = fields.getField(101);
		if ( field == null ) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setAddress(int address) {
		// Unlike setName, the setters for address, type, setup parameter and error mode do not
		// call FieldNotifier.
		ImageField field = fields.getField(101);
		if ( field != null ) {
			field.setValue(address);
		}
	}

	public int getFirmware() {
		ImageField field = fields.getField(112);
		return field != null ? field.getIntValue() : 0;
	}

	public InterfaceType getType() {
		ImageField field = fields.getField(100);
		if ( field == null ) {
			return InterfaceType.NONE;
		}
		return InterfaceType.fromIDD(field.getIntValue());
	}

	public void setType( InterfaceType type ) {
		ImageField field = fields.getField(100);
		if ( field != null ) {
			// A null type is stored as 0.
			field.setValue( type != null ? type.toIDD() : 0 );
		}
	}

	// Meaning depends on the interface type
	public int getSetupParameter() {
		ImageField field = fields.getField(102);
		if ( field == null ) {
			return 0;
		}
		return field.getIntValue();
	}

	public void setSetupParameter(int param) {
		ImageField field = fields.getField(102);
		if ( field != null ) {
			field.setValue(param);
		}
	}

	public int getNofRtus() {
		// Counts map keys, so positions emptied by unsetRTU still count.
		return rtus.size();
	}

	public InterfaceState getState() {
		return InterfaceState.fromIDD(getIntValue(104));
	}

	public boolean isRFTestMode() {
		return getState() == InterfaceState.RF_TEST;
	}

	public boolean isErrorCountingMode() {
		ImageField field = fields.getField(108);
		if ( field == null ) {
			return false;
		}
		// Only the value 1 counts as on; any other value is off.
		return field.getIntValue() == 1;
	}
	public void setErrorCountingMode(boolean set) {
		ImageField field = fields.getField(108);
		if ( field == null ) {
			return;
		}
		field.setValue(set ? 1L : 0L);
	}

	public List<Integer> getErrorCounters() {
		List<Integer> list = Lists.newArrayList();
		ImageField field = fields.getField(109);
		if ( field == null ) {
			return list;
		}
		try {
			// Splits the stored text on commas, with Spring's tokenizer trimming tokens and
			// dropping empty ones, e.g. "3, 0,12" gives [3, 0, 12]; a token that is not an integer
			// yields an empty list instead of a partial one.
			for (String value : StringUtils.tokenizeToStringArray(field.getValue().toString(), ",")) {
				list.add(Integer.parseInt(value));
			}
			return list;
		} catch ( Exception e ) {
			return Lists.newArrayList();
		}

	}

	public void resetErrorCounters() {
		ImageField field = fields.getField(109);
		if ( field == null ) {
			return;
		}
		// An empty string parses back as an empty counter list.
		field.setValue("");
	}

	///////////////////////////////////////////
	// RTUs current setup
	///////////////////////////////////////////
	public List<RTU> getRtus() {
		// Returns a new list, so changes to it leave the map untouched; it may hold nulls for
		// emptied positions.
		return Lists.newArrayList(rtus.values());
	}

	public int getIndexOf(RTU rtu) {
		try {
			// Gives the index in the ordered values, not the map key, e.g. RTUs at keys 0 and 3
			// give indexes 0 and 1; -1 when the RTU is absent.
			return getRtus().indexOf(rtu);
		} catch ( Exception e ) {
			return -1 ;
		}
	}

	public RTU getRtu(int pos) {
		// Looks up by map key; absent and emptied positions both give null.
		return rtus.get(pos);
	}

	public void setRTU(RTU rtu) {
		if ( rtu == null ) {
			return;
		}
		// An RTU at a position already in use replaces the old one, and the old one keeps its own
		// card link.
		rtus.put(rtu.getPosition(),rtu);
		rtu.setCard( this );
	}

	public void unsetRTU(RTU rtu) {
		if ( rtu != null ) {
			// The position stays as a key mapped to null rather than being removed.
			rtus.put(rtu.getPosition(), null);
			rtu.setCard(null);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Persistence section - saving and restoring
	////////////////////////////////////////////////////////////////////////////////////
	@Override
	public JsonBag save(PassFilter filter) {
		// The PassFilter goes only to the base save; rtus.values() is appended as is, so emptied
		// positions reach the bag as nulls.
		JsonBag bag = super.save(filter)
			.append("mode", getIntValue(108))
			.append("type", getType().toIDD())
			.append("address", getAddress())
			.append("param1", getSetupParameter())
			.append("param2", getIntValue(110))
			.append("firmware", getFirmware())
			.append("errorCounters", getStringValue(109))
			.append("rtus", rtus.values());
		return bag;
	}

	class DummyRtu implements Serializable {}

	@Override
	public String getPath(Object ... args) {
		// The path uses the base position, e.g. position 1 gives interfaces[1].
		return String.format("interfaces[%d]", getPosition());
	}

	@Override
	public Collection<ID> getChildren(ObjectType match) {
		List<ID> ids = Lists.newArrayList();
		// Only a request for the RTU type yields ids; every other type, null included, gets an
		// empty list.
		if ( ! ObjectType.RTU.equals(match) ) {
			return ids;
		}
		for ( RTU rtu : this.rtus.values() ) {
			// A position emptied by unsetRTU maps to null and is skipped here.
			if ( rtu != null ) {
				ids.add(rtu.getId());
			}
		}
		return ids;
	}

}
