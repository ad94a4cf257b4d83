/*
 * Filters StateUpdateEvents and republishes the matching ones on the EventBus under the rule's
 * topic. A rule matches in one of two ways. Built without a pattern, it matches by object type and
 * field index, which are set through the chained addType, addFields, addField and addFieldRange
 * calls. Built with a pattern string, it matches the event's field signature against a regular
 * expression. apply returns whether the event was published.
 */
package com.evreto.server.core.events;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ObjectType;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bushe.swing.event.EventBus;

public class NotificationRule
{
	private String topic;
	private ObjectType currentType;
	/**
	 * Maps each object type to its allowed field indexes; an empty set lets every field of that
	 * type match.
	 */
	private Map<ObjectType, Set<Integer>> map;
	/**
	 * When set, apply matches by the pattern alone and ignores map.
	 */
	private Pattern pattern;

	public NotificationRule(String topic)
	{
		this.topic = topic;

		map = Maps.newHashMap();
	}

	public NotificationRule(String topic, String patternString)
	{
		this.topic = topic;

		pattern = Pattern.compile(patternString);
	}

	@Override
	public String toString()
	{
		return String.format("topic: %s, fields map: %s", topic, map);
	}

	/**
	 * Replaces any field set the type already has with an empty one, so all of its fields match.
	 * It also makes the type current for later addField and addFieldRange calls; for example
	 * addType(T).addField(5) then matches only field 5 of T.
	 */
	public NotificationRule addType(ObjectType type)
	{
		Set<Integer> fields = Sets.newHashSet();
		map.put(type, fields);

		currentType = type;
		return this;
	}

	public NotificationRule addFields(ObjectType type, int... indexes)
	{
		Set<Integer> fields = map.get(type);

		// An existing set for the type is extended, unless no type has been selected yet, in which
		// case a new set replaces it.
		if (currentType==null || fields==null)
		{
			fields = Sets.newHashSet();
			map.put(type, fields);
		}

		for (int index : indexes)
		{
			fields.add(index);
		}

		currentType = type;
		return this;
	}

	/**
	 * Adds to the current type's set; before any type is selected it returns null, so a chain must
	 * start with addType or addFields.
	 */
	public NotificationRule addField(int index)
	{
		if (currentType==null)
		{
			return null;
		}

		Set<Integer> fields = map.get(currentType);
		fields.add(index);

		return this;
	}

	/**
	 * Both bounds are inclusive, so addFieldRange(3, 5) adds 3, 4 and 5; a from greater than to
	 * adds nothing.
	 */
	public NotificationRule addFieldRange(int from, int to)
	{
		if (currentType==null)
		{
			return null;
		}

		Set<Integer> fields = map.get(currentType);

		for (int index=from; index<=to; index++)
		{
			fields.add(index);
		}

		return this;
	}

	public boolean apply(StateUpdateEvent event)
	{
		if (event==null || event.getObjectID()==null)
		{
			return false;
		}

		if (pattern!=null)
		{
			return applyPattern(event);
		}

		// A type missing from map never matches.
		Set<Integer> fields = map.get(event.getObjectID().getType());

		if (fields==null)
		{
			return false;
		}

		// With the set {3, 4}, field 4 is published and field 7 is rejected.
		if (!fields.isEmpty() && !fields.contains(event.getFieldIndex()))
		{
			return false;
		}

		EventBus.publish(topic, event);
		return true;
	}

	public boolean applyPattern(StateUpdateEvent event)
	{
		// Any exception, for example from a null field signature, is swallowed and reported as no
		// match.
		try
		{
			if (event==null || event.getObjectID()==null)
			{
				return false;
			}

			// matches requires the whole signature to fit the pattern, not just a part of it.
			if (!pattern.matcher(event.getFieldSignature()).matches())
			{
				return false;
			}

			EventBus.publish(topic, event);

			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public String getTopic()
	{
		return topic;
	}
}
