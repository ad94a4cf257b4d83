/*
 * Models one rule condition stored as numbered image fields on a DeviceObject, with typed getters
 * and setters that read and write those fields and announce changes through FieldNotifier. Getters
 * fall back to a default when a field is missing, and setters then do nothing. validate checks the
 * condition against the device image and also rewrites fields that do not apply to the chosen
 * type. The condition either points at one target object or combines other conditions through a
 * text expression of their indexes. The user-value methods, save and jsonName2index turn between
 * those fields and the JSON or path forms used outside.
 */
package com.evreto.controllers.dream.model;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.PassFilterIDD;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.springframework.util.StringUtils;

public class Condition extends DeviceObject implements Serializable, Cloneable
{
	/**
	 * Both patterns are case-insensitive and capture the bracketed index as group "id": the first
	 * accepts forms like "line[3].wm" or "lines[3].wm", the second "wm[0]" or "wms[0]".
	 */
	private static Pattern lwmPattern = Pattern.compile("^lines?\\[(?<id>.*)\\]\\.wm$", java.util.regex.Pattern.CASE_INSENSITIVE);
	private static Pattern fwmPattern = Pattern.compile("^wms?\\[(?<id>.*)\\]$", java.util.regex.Pattern.CASE_INSENSITIVE);

	public Condition(final ID id)
	{
		super(id);
	}

	/**
	 * IDD callers must supply field keys 100 and 102, the two fields getType needs. Other callers
	 * must supply only "type".
	 */
	public static List<String> listRestRequiredFields(final boolean isIdd)
	{
		final List<String> list = Lists.newArrayList();

		if (isIdd)
		{
			list.add(String.valueOf(100));
			list.add(String.valueOf(102));
		}
		else
			list.add("type");
		return list;
	}

	@Override
	public boolean isSettings(final int idx)
	{
		return false;
	}

	@Override
	public Condition clone()
	{
		// The clone shares the device but gets copies of the fields, so editing the clone's fields
		// leaves this condition untouched.
		final Condition clone = new Condition(id);
		clone.setDevice(getDevice());
		clone.setFields(fields.clone().values());
		return clone;
	}

	@Override
	public void setFields(final Collection<ImageField> newFields)
	{
		// The sid is rebuilt after every field replacement, so a condition whose ID has IDD index
		// 5 always ends up with sid "COND5".
		super.setFields(newFields);
		id.setSid("COND" + id.getIddIndex());
	}

	@Override
	public String getName()
	{
		final ImageField field = getNameField();
		if (field == null)
			return null;
		return field.getValue().toString();
	}

	@Override
	public ImageField getNameField()
	{
		return fields.getField(108);
	}

	@Override
	public void setName(final String name)
	{
		final ImageField field = getNameField();
		if (field == null)
			return;
		field.setValue(name);
		FieldNotifier.notify(field);
	}

	@Override
	public void generateName()
	{
		// Positions are zero-based, so the condition at position 0 is named "Condition 1".
		setName(String.format("Condition %d", getPosition() + 1));
	}

	@Override
	public String getDisplayString()
	{
		// ${target} and ${value} are filled in only when a target exists, so a template can keep
		// those placeholders unresolved. ${expression} is always filled in.
		String string = getType().toTemplateString();
		final ID id = getTarget();
		if (id != null)
		{
			string = StringUtils.replace(string, "${target}", "" + id.getIddIndex());
			if (string.contains("${value}"))
				string = StringUtils.replace(string, "${value}", "" + getAnalogValue());
		}
		if (string.contains("${expression}"))
			string = StringUtils.replace(string, "${expression}", getCombinedExpression());
		return string;
	}

	@Override
	public GenericState getGenericState()
	{
		return getState();
	}

	@Override
	public Collection<ID> getAssociatedLines()
	{
		final Set<ID> lines = Sets.newHashSet();
		final DeviceImage image = device.getImage();
		final DeviceObject target = image.getObject(getTarget());
		// The target is skipped when it is this same object, which keeps the call from recursing
		// into itself.
		if ((target != null) && !equals(target))
			lines.addAll(target.getAssociatedLines());
		for (final int id : listCombinedConditions())
		{
			final Condition destination = (Condition) image.getObject(27, id);
			// A condition is skipped when it is this one or when its own expression names this
			// one, so a direct two-way reference between two conditions does not recurse.
			if ((destination != null) && (destination.getId().getIddIndex() != this.id.getIddIndex()) && !destination.listCombinedConditions().contains(this.id.getIddIndex()))
				lines.addAll(destination.getAssociatedLines());
		}
		return lines;
	}

	@Override
	public void validate() throws IllegalArgumentException
	{
		final ConditionType type = getType();
		if (type == ConditionType.UNDEFINED)
			throw new IllegalArgumentException("invalid type of condition");
		// Expression types are rejected on Sapir devices before any other check runs.
		if (device.getType().isSapir() && type.hasExpression())
			throw new IllegalArgumentException("invalid type of condition for this target type");

		// validate target (as object or expression)
		if (type.hasExpression())
			validateCombinedExpression();
		else
		{
			// Beyond checking, validate normalizes fields: non-expression types lose any
			// expression, transient types get a zero reaction time, and types without an analog
			// value get 0.
			setCombinedExpression("");
			validateObject();
		}

		if (type.isTransient())
			setReactionTime(0);

		// validate analog value
		if (type.hasAnalogValue())
		{
			// Types that carry an analog value need a nonzero value, because 0 is the stored value
			// meaning unset.
			if (getAnalogValue() == 0)
				throw new IllegalArgumentException("value can't be 0 for this type of condition");
		}
		else
			setAnalogValue(0);
	}

	public void validateObject()
	{
		final ID id = getTarget();
		if (id == null)
			throw new IllegalArgumentException("invalid or not defined target index");
		if (device.getImage().getObject(id) == null)
			throw new IllegalArgumentException(String.format("invalid target index [%d]", id.getIddIndex()));
	}

	public void validateCombinedExpression()
	{
		final String expression = getCombinedExpression();
		if (expression == null)
			throw new IllegalArgumentException("combined expression can't be empty");
		if (expression.isEmpty())
			throw new IllegalArgumentException("combined expression can't be empty");
		// Limit is 31 characters; a 32-character expression fails here.
		if (expression.length() > 31)
			throw new IllegalArgumentException("combined expression can't be longer than 31 character");

		final int open = StringUtils.countOccurrencesOf(expression, "(");
		final int close = StringUtils.countOccurrencesOf(expression, ")");
		// Only the counts of parentheses are compared, not their order, so ")1&2(" passes this
		// check.
		if (open != close)
			throw new IllegalArgumentException("combined expression isn't valid, unpaired parentheses");

		final DeviceImage image = device.getImage();
		// Every index named in the expression must resolve in the image under the same key 27 that
		// getAssociatedLines uses.
		for (final int idx : listCombinedConditions())
		{
			if (image.getObject(27, idx) == null)
				throw new IllegalArgumentException(String.format("combined expression isn't valid, condition %d is absent", idx));
		}
	}

	public ConditionType getType()
	{
		final ImageField fType = fields.getField(100);
		final ImageField fState = fields.getField(102);
		// Both fields are needed to decide the type; if either is missing the condition counts as
		// UNDEFINED and so as unused by isUsed.
		if ((fType == null) || (fState == null))
			return ConditionType.UNDEFINED;
		return ConditionType.fromIDD(fType.getIntValue(), fState.getIntValue());
	}

	public void setType(final ConditionType type)
	{
		final ImageField fType = fields.getField(100);
		final ImageField fState = fields.getField(102);
		final ImageField fDuration = fields.getField(103);
		// The change is all-or-nothing: if any of the three fields is missing, nothing is written
		// or notified.
		if ((fType == null) || (fState == null) || (fDuration == null))
			return;
		fType.setValue(type.toIDDType());
		fState.setValue(type.toIDDState());
		// Field 103 is the one getReactionTime reads, so a transient type also clears the reaction
		// time. That matches what validate does.
		if (type.isTransient())
			fDuration.setValue(0L);
		// The three fields are notified together in one batch, so listeners see type, state and
		// duration change at once.
		FieldNotifier.notify(Lists.newArrayList(fType, fState, fDuration));
	}

	public ID getTarget()
	{
		final ImageField field = fields.getField(101);
		if (field == null)
			return null;
		final int index = field.getIntValue();
		// An index of 0 means no target. setTarget(null) writes that same 0.
		if (index == 0)
			return null;

		// The object type of the returned ID comes from the current condition type, so changing
		// the type changes which object the same stored index points to.
		final int type = getType().toIDDTargetType();
		return new ID(getDeviceID(), type, index);
	}

	public void setTarget(final ID id)
	{
		final ImageField field = fields.getField(101);
		if (field == null)
			return;
		field.setValue((id == null) ? 0L : (long) id.getIddIndex());
		FieldNotifier.notify(field);
	}

	public boolean isEnabled()
	{
		final ImageField field = fields.getField(104);
		if (field == null)
			return false;
		return field.getIntValue() > 0;
	}

	public void setEnabled(final boolean enabled)
	{
		final ImageField field = fields.getField(104);
		if (field == null)
			return;
		field.setValue(enabled ? 1L : 0L);
		FieldNotifier.notify(field);
	}

	public long getReactionTime()
	{
		final ImageField field = fields.getField(103);
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	public void setReactionTime(final long value)
	{
		final ImageField field = fields.getField(103);
		if (field == null)
			return;
		field.setValue(value);
		FieldNotifier.notify(field);
	}

	public ConditionState getState()
	{
		final ImageField field = fields.getField(106);
		if (field == null)
			return ConditionState.FALSE;
		return ConditionState.fromIDD(field.getIntValue());
	}

	@Override
	public void resetState()
	{
		final ImageField field = fields.getField(106);
		if (field == null)
			return;
		field.setValue(ConditionState.FALSE.toIDD());
	}

	public void setState(final ConditionState state)
	{
		final ImageField field = fields.getField(106);
		if (field == null)
			return;
		field.setValue(state.toIDD());
		FieldNotifier.notify(field);
	}

	public float getAnalogValue()
	{
		final ImageField field = fields.getField(105);
		if (field == null)
			return 0;
		return field.getFloatValue();
	}

	public void setAnalogValue(final float value)
	{
		final ImageField field = fields.getField(105);
		if (field == null)
			return;
		field.setFloatValue(value);
		FieldNotifier.notify(field);
	}

	public String getCombinedExpression()
	{
		final ImageField field = fields.getField(107);
		if (field == null)
			return null;
		final Object value = field.getValue();
		if (value == null)
			return null;
		return value.toString();
	}

	public void setCombinedExpression(final String value)
	{
		final ImageField field = fields.getField(107);
		if (field == null)
			return;
		field.setValue(value);
		FieldNotifier.notify(field);
	}

	public List<Integer> listCombinedConditions()
	{
		final List<Integer> list = Lists.newArrayList();
		if (!getType().hasExpression())
			return list;
		final String expression = getCombinedExpression();
		if (!StringUtils.hasText(expression))
			return list;
		// Any run of non-digits works as a separator, and leading separators are skipped.
		// "(1&2)|12" gives [1, 2, 12], while text without digits gives an empty list.
		final Scanner scanner = new Scanner(expression).useDelimiter("[^\\d]+");
		while (scanner.hasNextInt())
		{
			final int id = scanner.nextInt();
			list.add(id);
		}
		scanner.close();

		return list;
	}

	public long getTimeFrom()
	{
		final ImageField field = fields.getField(109);
		return field != null ? field.getIntValue() : 0;
	}

	public void setTimeFrom(final long value)
	{
		final ImageField field = fields.getField(109);
		if (field == null)
			return;
		field.setValue(value);
		FieldNotifier.notify(field);
	}

	public long getTimeUntil()
	{
		final ImageField field = fields.getField(110);
		return field != null ? field.getIntValue() : 0;
	}

	public void setTimeUntil(final long value)
	{
		final ImageField field = fields.getField(110);
		if (field == null)
			return;
		field.setValue(value);
		FieldNotifier.notify(field);
	}

	public boolean isEventProducer()
	{
		final ImageField field = fields.getField(111);
		return field != null ? field.getIntValue() > 0 : false;
	}

	public void setEventProducer(final boolean value)
	{
		final ImageField field = fields.getField(111);
		if (field == null)
			return;
		field.setValue(value ? 1 : 0);
		FieldNotifier.notify(field);
	}

	public void delete()
	{
		// Setting the type to UNDEFINED makes isUsed false, so save then emits an empty bag. Each
		// setter below notifies on its own.
		setType(ConditionType.UNDEFINED);
		setEnabled(false);
		setState(ConditionState.FALSE);
		setReactionTime(0);
		setTarget(null);
		setAnalogValue(0);
		setCombinedExpression("");
	}

	@Override
	public boolean isUsed()
	{
		return getType() != ConditionType.UNDEFINED;
	}

	@Override
	public JsonBag save(final PassFilter filter)
	{
		// Unused conditions and conditions the filter rejects give an empty bag rather than null.
		if (!isUsed())
			return new JsonBag();
		if (filter != null && !filter.auth(this))
			return new JsonBag();
		final JsonBag bag = super.save(filter);
		bag.append("enabled", isEnabled());
		bag.append("state", getState().equals(ConditionState.TRUE));
		// "type" is the enum ordinal, the same number setUserValueAt accepts at field 100.
		bag.append("type", getType().ordinal());
		bag.append("value", getAnalogValue());
		bag.append("expression", getCombinedExpression());
		// "target" defaults to an empty string and is replaced only when the target object
		// resolves. IDD filters get the object's ID string, others get its path.
		bag.append("target", "");
		bag.append("duration", getReactionTime());
		bag.append("fromTime", getTimeFrom());
		bag.append("untilTime", getTimeUntil());
		bag.append("events", isEventProducer());
		final ID id = getTarget();
		if ((id != null) && (device != null))
		{
			final DeviceObject o = device.getImage().getObject(id);
			if (o != null)
				bag.append("target", (filter instanceof PassFilterIDD) ? o.getId().toString() : o.getPath());
		}
		return bag;
	}

	@Override
	public String getPath(final Object... context)
	{
		return String.format("conditions[%d]", getPosition());
	}

	@Override
	public boolean setUserValue(final int idx, final String value)
	{
		try
		{
			// These booleans are parsed with Utils.string2boolean. A value it cannot read returns
			// false without changing the field. Any exception also yields false.
			switch (idx)
			{
			case 104:
				final Boolean enabled = Utils.string2boolean(value);
				if (enabled == null)
					return false;
				setEnabled(enabled);
				return true;
			case 111:
				final Boolean produce = Utils.string2boolean(value);
				if (produce == null)
					return false;
				setEventProducer(produce);
				return true;
			}
			return super.setUserValue(idx, value);
		}
		catch (final Throwable t)
		{
			return false;
		}
	}

	@Override
	public Object getUserValueAt(final int idx, final int pos, final String def)
	{
		// A missing field returns the caller's default before any special case is tried.
		final ImageField field = fields.getField(idx);
		if (field == null)
			return def;
		switch (idx)
		{
		case 100:
			return getType().ordinal();
		case 101:
			final ID id = getTarget();
			if ((id != null) && (device != null))
			{
				final DeviceObject o = device.getImage().getObject(id);
				if (o != null)
					return o.getPath();
			}
			// If the target cannot be resolved to an object, execution falls through to the raw
			// field value.
			break;
		case 104:
			return isEnabled();
		case 111:
			return isEventProducer();
		}
		return field.getUserValueAt(pos);
	}

	@Override
	public boolean setUserValueAt(final int idx, final int pos, final String value)
	{
		try
		{
			switch (idx)
			{
			case 100:
				// The value is a ConditionType ordinal. An index out of range throws, and the
				// catch below turns that into false.
				final ConditionType type = ConditionType.values()[Integer.parseInt(value)];
				setType(type);
				return true;
			case 101:
				Matcher matcher = lwmPattern.matcher(value);
				if (matcher.find())
				{
					// For "line[3].wm" the meter of line object 4 is used, since findWatermeter
					// adds one to the line index. If no such line exists, wm is null and the catch
					// returns false.
					final int lid = Integer.parseInt(matcher.group("id"));
					final WaterMeter wm = findWatermeter(false, lid);
					return setFieldValue(idx, wm.getId().getIddIndex());
				}
				matcher = fwmPattern.matcher(value);
				if (matcher.find())
				{
					final int wid = Integer.parseInt(matcher.group("id"));
					final WaterMeter wm = findWatermeter(true, wid);
					return setFieldValue(idx, wm.getId().getIddIndex());
				}
				if (value.contains("[") && value.contains("]"))
				{
					// A generic path like "x[3]" holds a zero-based position. Its stored index is
					// one-based, so "4" is passed on.
					int temp = Integer.parseInt(value.substring(value.indexOf("[") + 1, value.indexOf("]")));
					return super.setUserValueAt(idx, pos, temp + 1 + "");
				}
				break;
			case 104:
				// Boolean.valueOf gives true only for "true" in any letter case, so any other text
				// disables instead of being rejected as in setUserValue.
				setEnabled(Boolean.valueOf(value));
				return true;
			case 111:
				setEventProducer(Boolean.valueOf(value));
				return true;
			}
		}
		catch (final Throwable t)
		{
			return false;
		}
		return super.setUserValueAt(idx, pos, value);
	}

	private WaterMeter findWatermeter(final boolean free, final int index)
	{
		if (!free)
		{
			// Line lookups use the zero-based index plus one as the object index.
			final Line line = (Line) device.getImage().getObject(4, index + 1);
			if (line != null)
				return line.getWaterMeter();
			return null;
		}

		final List<WaterMeter> meters = Lists.newArrayList();
		// Free meters are counted in the order getObjects returns them, and index is a zero-based
		// position in that list.
		for (final WaterMeter wm : device.getImage().getObjects(WaterMeter.class))
		{
			if (wm.getType().isFree())
				meters.add(wm);
		}

		if ((index >= 0) && (index < meters.size()))
			return meters.get(index);
		return null;
	}

	/**
	 * Names are matched without regard to case. Null, empty and unknown names give 0, as does
	 * "type". "name" and "alias" both map to field 108.
	 */
	public static int jsonName2index(final String jsonName)
	{
		if ((jsonName == null) || jsonName.isEmpty())
			return 0;

		if (jsonName.equalsIgnoreCase("type"))
			return 0;
		if (jsonName.equalsIgnoreCase("target.index"))
			return 101;
		if (jsonName.equalsIgnoreCase("duration"))
			return 103;
		if (jsonName.equalsIgnoreCase("enabled"))
			return 104;
		if (jsonName.equalsIgnoreCase("value"))
			return 105;
		if (jsonName.equalsIgnoreCase("expression"))
			return 107;
		if (jsonName.equalsIgnoreCase("name") || jsonName.equalsIgnoreCase("alias"))
			return 108;
		if (jsonName.equalsIgnoreCase("fromTime"))
			return 109;
		if (jsonName.equalsIgnoreCase("untilTime"))
			return 110;
		if (jsonName.equalsIgnoreCase("events"))
			return 111;
		return 0;
	}
}
