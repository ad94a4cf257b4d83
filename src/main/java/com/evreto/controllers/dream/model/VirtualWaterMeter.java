/*
 * Models a virtual water meter whose settings live in numbered image fields: ratio, mode, target,
 * action, accumulation, name, flow, formula, acquisition rate and a user id. The formula string in
 * field 109 is mirrored in an in-memory map from object ID to sign, where true means '+' and false
 * means '-'. parseFormula rebuilds that map from the field when fields are loaded or field 109 is
 * updated, and setFormulaItem writes the map back to the field. The target is read from different
 * fields depending on the mode, so the mode must be set before the target. Most setters notify
 * listeners through FieldNotifier after writing a field.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.FlowMeterType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.VwmAction;
import com.evreto.controllers.dream.types.VwmMode;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class VirtualWaterMeter extends DeviceObject implements FlowMeter, Loggable, Accumulatable {
	private static Logger log = Logger.getLogger(VirtualWaterMeter.class.getName());
	
	/**
	 * Kept sorted by ID. True marks an object added to the total and false one subtracted.
	 * getFormula hands out this same map, so edits made through it do not reach field 109 until
	 * setFormulaItem rewrites the field.
	 */
	private Map<ID, Boolean> formula;
	/**
	 * Scales the ratio in getMaxFlow. It is held only in memory, not in an image field, and save
	 * does not output it.
	 */
	private long maxFlowMultiplier = 600;

	public VirtualWaterMeter(ID id) {
		super(id);
		formula = Maps.newTreeMap();
	}

	@Override
	public void setFields(Collection<ImageField> collection) {
		super.setFields(collection);
		
		// The short id comes from the IDD index, e.g. index 3 gives VWM3. The formula is then
		// parsed from the freshly loaded fields.
		id.setSid("VWM" + id.getIddIndex());
		parseFormula();
	}
	
	@Override
	public void handleStateUpdate(StateUpdateEvent update) throws DreamException {
		super.handleStateUpdate(update);
		
		// Only a change to the formula field rebuilds the map; any other update leaves it
		// untouched.
		if (update.getFieldIndex() == 109)
			parseFormula();
	}
	
	private void parseFormula() {
		// Cleared first so that a missing or blank field leaves an empty formula rather than stale
		// entries.
		formula.clear();
		
		ImageField f = fields.getField(109);
		
		if (f == null)
			return ;
		
		String s = (String)f.getValue();
		
		if (StringUtils.hasText(s) == false)
			return ;
		
		try {
			// Tokens are the object references between signs, and signs are the same string cut
			// just before each '+' or '-' that follows a word character. The two arrays are paired
			// by position, and the first character of each sign piece decides the map value.
			String[] tokens = StringUtils.tokenizeToStringArray(s, "+-", false, false);
			String[] signs = s.split("(?=\\b[+-])");
			
			for (int i = 0; i < tokens.length; i++) {
				// Each token is resolved to an ID on this meter's device. A repeated reference
				// overwrites the earlier sign.
				ID id = IDUtils.makeID(getDeviceID(), tokens[i]);
				formula.put(id, signs[i].startsWith("+"));
			}
		}
		catch (Exception e) {
			// Any exception ends parsing with a logged error, and entries added before it stay in
			// the map.
			log.error(String.format("failed to parse formula '%s' for virtual water meter %s", s, id));
		}
	}

	@Override
	public String getName() {
		ImageField field = getNameField();
		
		if (field == null)
			return null;
		
		return field.getValue().toString();
	}

	@Override
	public void setName(String name) {
		ImageField field = fields.getField(107);
		
		if (field != null) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(107);
	}
	
	@Override
	public void generateName() {
		setName(String.format("Virtual WM %d", (getPosition()+1)));
	}

	@Override
	public FlowMeterType getFlowMeterType() {
		return FlowMeterType.VWM;
	}

	@Override
	public float getCurrentFlow() {
		ImageField f = fields.getField(108);
		
		if (f == null)
			return 0.0f;
		
		return f.getFloatValue();
	}

	@Override
	public float getMinFlow() {
		return 0;
	}

	@Override
	public float getMaxFlow() {
		// For example, a ratio of 0.5 with the default multiplier of 600 gives 300.
		return getRatio() * maxFlowMultiplier ;
	}

	@Override
	public GenericState getGenericState() {
		return SimpleState.OK;
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		// Collects the lines of each formula object found in the image plus the lines of the
		// target. IDs with no object are skipped, and duplicates are not removed.
		Collection<ID> ret = Lists.newArrayList();
		DeviceImage image = device.getImage();
		
		for (ID id: getFormula().keySet()) {
			DeviceObject o = image.getObject(id);

			if (o != null)
				ret.addAll(o.getAssociatedLines());
		}
		
		DeviceObject o = image.getObject(getTargetID());
		if (o != null) 
			ret.addAll(o.getAssociatedLines());

		return ret;
	}

	@Override
	public boolean isValid() {
		DeviceImage image = device.getImage();
		
		for (ID id: getFormula().keySet()) {
			if (image.getObject(id) == null)
				return false;
		}
		
		ID id = getTargetID();
		
		// An unset target, with container and index both 0, is accepted, while every formula
		// object must exist.
		if (id.getIddIndex() == 0 && id.getIddContainer() == 0)	// id is nil
			return true;

		if (image.getObject(id) == null)
			return false;
		
		return true;
	}

	public VwmMode getMode() {
		ImageField field = fields.getField(102);
		
		if (field == null)
			return VwmMode.NETWORK;
		
		return VwmMode.fromIDD(field.getIntValue());		
	}
	
	public void setMode(VwmMode mode) {
		ImageField field = fields.getField(102);
		
		if (field != null) {
			field.setValue(mode.toIDD());
			FieldNotifier.notify(field);
		}
	}
	
	public float getRatio() {
		ImageField field = fields.getField(100);
		
		if (field == null)
			return 0;
		
		return field.getFloatValue();
	}
	
	public void setRatio(float ratio) {
		ImageField field = fields.getField(100);
		
		if (field != null) {
			field.setFloatValue(ratio);
			FieldNotifier.notify(field);
		}
	}
	
	public VwmAction getAction() {
		ImageField field = fields.getField(105);
		
		if (field == null)
			return VwmAction.CLOSE;
		
		return VwmAction.fromIDD(field.getIntValue());		
	}
	
	public void setAction(VwmAction action) {
		ImageField field = fields.getField(105);
		
		if (field != null) {
			field.setValue(action.toIDD());
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public float getAccumulation() {
		ImageField field = fields.getField(106);
		
		if (field == null)
			return 0;
		
		return field.getFloatValue();
	}

	@Override
	public void setAccumulation(float acc) {
		ImageField field = fields.getField(106);
		
		if (field != null) {
			field.setFloatValue(acc);
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public void resetAccumulations(AccType type) {
		// The accumulation type is ignored, so every reset zeroes the single accumulation.
		setAccumulation(0);
	}
	
	public ID getTargetID() {
		int container = 0, index;
		VwmMode mode = getMode();
		
		// LINE and SOURCE take the container from the object type and only the index from field
		// 101. Any other mode reads the container from 103 and the index from 104.
		switch (mode) {
		case LINE:
			container = ObjectType.LINE.toIDD();
			index = getIntValue(101);
			break;
		case SOURCE:
			container = ObjectType.WATERSOURCE.toIDD();
			index = getIntValue(101);
			break;
		default:
			container = getIntValue(103);
			index = getIntValue(104);
			break;
		}
		
		return new ID(getDeviceID(), container, index);
	}
	
	public void setTargetID(ID targetID) {
		ImageField f;
		
		// A null target zeroes all three target fields, whatever the mode.
		if (targetID == null) {
			f = fields.getField(101);
			if (f != null) f.setValue(0L);
			FieldNotifier.notify(f);

			f = fields.getField(103);
			if (f != null) f.setValue(0L);
			FieldNotifier.notify(f);

			f = fields.getField(104);
			if (f != null) f.setValue(0L);
			FieldNotifier.notify(f);

			return;
		}
		
		VwmMode mode = getMode();
		
		// Which fields are written depends on the current mode, so setMode must run first. In LINE
		// or SOURCE mode the container of targetID is not stored.
		if (mode.equals(VwmMode.LINE) || mode.equals(VwmMode.SOURCE)) {
			f = fields.getField(101);
			
			if (f != null) {
				f.setValue((long)targetID.getIddIndex());
				FieldNotifier.notify(f);
			}
		}
		else {
			ImageField fc = fields.getField(103);
			ImageField fi = fields.getField(104);
			
			// Both fields must exist, otherwise neither is written.
			if (fc != null && fi != null) {
				fc.setValue((long)targetID.getIddContainer());
				fi.setValue((long)targetID.getIddIndex());
				FieldNotifier.notify(fc);
				FieldNotifier.notify(fi);
			}
		}
	}
	
	public Map<ID, Boolean> getFormula() {
		return formula;
	}
	
	public void delete() {
		// Returns each setting to the value its getter reports when the field is absent, then
		// empties both the formula map and its field.
		setMode(VwmMode.NETWORK);
		setRatio(0);
		setTargetID(null);
		setAction(VwmAction.CLOSE);
		setAccumulation(0);
		
		resetFormula();
	}

	@Override
	public void validate() throws IllegalArgumentException {
		// An empty formula passes. A non-empty one needs at least one '+' entry, e.g. {A:+, B:-}
		// passes while {B:-} throws.
		if (formula.isEmpty())
			return ;
		
		if (isFormulaValid() == false) {
			throw new IllegalArgumentException(id.getSid() + ": formula is not valid");
		}
	}
	
	public boolean isFormulaValid() {
		if (formula.isEmpty())
			return true;
		if (formula.values().contains(true) == false)	// require at least one '+'
			return false;
			
		return true;
	}
	
	private String makeFormulaString() {
		// A map holding only '-' entries is written out as an empty string, although the map
		// itself keeps those entries.
		if (isFormulaValid() == false || formula.isEmpty())
			return "";
		
		List<ID> plusList = Lists.newArrayList();
		List<ID> minusList = Lists.newArrayList();
		
		for (ID id: formula.keySet()) {
			if (formula.get(id))
				plusList.add(id);
			else
				minusList.add(id);
		}
		
		StringBuffer buf = new StringBuffer();
		
		// All '+' entries come before all '-' entries, each written as sign, container and index,
		// e.g. '+3:1+3:2-3:5'.
		for (ID id: plusList) {
			buf.append(String.format("+%d:%d", id.getIddContainer(), id.getIddIndex()));
		}
		
		for (ID id: minusList) {
			buf.append(String.format("-%d:%d", id.getIddContainer(), id.getIddIndex()));
		}
		
		return buf.toString();
	}
	
	public Boolean getFormulaItem(ID id) {
		return formula.get(id);
	}
	
	public void setFormulaItem(ID id, Boolean modifier) {
		// A null modifier removes the entry. The formula field is then regenerated from the whole
		// map and listeners are notified.
		if (modifier == null)
			formula.remove(id);
		else
			formula.put(id, modifier);
		
		ImageField f = fields.getField(109);
		if (f == null)
			return ;
		
		String s = makeFormulaString();
		f.setValue(s);
		FieldNotifier.notify(f);
	}
	
	public void resetFormula() {
		formula.clear();
		
		ImageField f = fields.getField(109);
		if (f == null)
			return ;
		
		f.setValue("");
		FieldNotifier.notify(f);
	}
	
	@Override
	public DaqRate getDaqRate() {
		ImageField field = fields.getField(110);
		
		if (field == null)
			return DaqRate.NONE;
		
		return DaqRate.fromIDD(field.getIntValue());		
	}

	@Override
	public void setDaqRate(DaqRate rate) {
		ImageField field = fields.getField(110);
		
		if (field != null) {
			field.setValue(rate.toIDD());
			FieldNotifier.notify(field);
		}		
	}

	public long getMaxFlowMultiplier() {
		return maxFlowMultiplier;
	}

	public void setMaxFlowMultiplier(long maxFlowMultiplier) {
		this.maxFlowMultiplier = maxFlowMultiplier;
	}

	@Override
	public int getUserDefinedId() {
		return getIntValue(111);
	}

	@Override
	public void setUserDefinedId(int userId) {
		setFieldValue(111, userId);
	}

	@Override
	public JsonBag save(PassFilter pf) {
		// A pass filter that rejects this object yields an empty bag instead of a partial one.
		if (pf != null && pf.auth(this) == false) 
			return new JsonBag();

		JsonBag jbag = super.save(pf);
		
		jbag.append("flow", getCurrentFlow());
		jbag.append("ratio", getRatio());
		jbag.append("acc", getAccumulation());
		
		// The user-defined id is output only when device option 290 is enabled. The device is cast
		// to Dream here.
		if (((Dream)device).isOptionEnabled(290)) 
			jbag.append("userDefinedId", getUserDefinedId());

		return jbag;
	}

	@Override
	public String getPath(Object...rest) {
		return String.format("vwms[%d]", getPosition());
	}
}
