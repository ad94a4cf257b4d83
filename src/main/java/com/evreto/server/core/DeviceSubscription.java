/*
 * Records, for each int target key, which SystemEventType and AlarmType values are subscribed, in
 * two separate maps of sets. A key counts as subscribed when it appears in either map, even with
 * an empty set. subscribe(did), unsubscribe and resubscribe act on keys, while the other methods
 * edit or replace the sets. The boolean bulk methods add every enum value or clear the set, and
 * the collection variants replace the set with a copy.
 */
package com.evreto.server.core;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Device to object subscriptions
 * 
 * 
 */
public class DeviceSubscription implements Serializable {
	/**
	 * The sets are HashSets, so subscribing the same type twice stores it once.
	 */
	private Map<Integer, Collection<SystemEventType>> events = Maps.newHashMap();
	private Map<Integer, Collection<AlarmType>> alarms = Maps.newHashMap();

	@Override
	public DeviceSubscription clone() {
		// Each set is copied, so changing the clone's sets leaves this object's sets unchanged.
		DeviceSubscription clone = new DeviceSubscription();
		
		clone.events = Maps.newHashMap();
		for (int did : events.keySet()) {
			clone.events.put(did, Sets.newHashSet(events.get(did)));
		}

		clone.alarms = Maps.newHashMap();
		for (int did : alarms.keySet()) {
			clone.alarms.put(did, Sets.newHashSet(alarms.get(did)));
		}
		
		return clone;
	}

	/**
	 * With sub false and an unknown did, an empty set is still created, so isSubsscribedFor(did)
	 * becomes true.
	 */
	public void subscribe(int did, AlarmType alarm, boolean sub) {
		Collection<AlarmType> types = alarms.get(did);
		if (types == null) {
			types = Sets.newHashSet();
			alarms.put(did, types);
		}
		if (sub) {
			types.add(alarm);
		} else {
			types.remove(alarm);
		}
	}

	public void subscribe(int did, SystemEventType event, boolean sub) {
		Collection<SystemEventType> types = events.get(did);
		if (types == null) {
			types = Sets.newHashSet();
			events.put(did, types);
		}
		if (sub) {
			types.add(event);
		} else {
			types.remove(event);
		}
	}

	/**
	 * Both branches store a new set copied from subs, so later changes to the caller's collection
	 * are not seen here.
	 */
	public void subscribeEvents(int did, Collection<SystemEventType> subs) {
		Collection<SystemEventType> types = events.get(did);
		if (types == null) {
			events.put(did, Sets.newHashSet(subs));
		} else {
			events.put(did, Sets.newHashSet(subs));
		}
	}

	/**
	 * An unknown did with sub false adds no key. A known did with sub false is cleared but keeps
	 * its key, so it still counts as subscribed.
	 */
	public void subscribeEvents(int did, boolean sub) {
		Collection<SystemEventType> types = events.get(did);
		if (types == null) {
			// In case it does not exist create only if it subscribed
			if (sub) {
				events.put(did, Sets.newHashSet(SystemEventType.values()));
			}
			return;
		}
		if (sub) {
			types.addAll(Sets.newHashSet(SystemEventType.values()));
		} else {
			types.clear();
		}
	}

	public void subscribeAlarms(int did, Collection<AlarmType> subs) {
		Collection<AlarmType> types = alarms.get(did);
		if (types == null) {
			alarms.put(did, Sets.newHashSet(subs));
		} else {
			alarms.put(did, Sets.newHashSet(subs));
		}
	}

	/**
	 * Uses the same key rules as subscribeEvents(int, boolean).
	 */
	public void subscribeAlarms(int did, boolean sub) {
		Collection<AlarmType> types = alarms.get(did);
		if (types == null) {
			if (sub) {
				alarms.put(did, Sets.newHashSet(AlarmType.values()));
			}
			return;
		}
		if (sub) {
			types.addAll(Sets.newHashSet(AlarmType.values()));
		} else {
			types.clear();
		}
	}

	public void clear() {
		events.clear();
		alarms.clear();
	}

	/**
	 * Only missing keys get an empty set; for example, did 3 holding one alarm keeps that alarm.
	 */
	public void subscribe(int did) {
		if (!events.containsKey(did)) {
			Collection<SystemEventType> set = Sets.newHashSet();
			events.put(did, set);
		}
		if (!alarms.containsKey(did)) {
			Collection<AlarmType> set = Sets.newHashSet();
			alarms.put(did, set);
		}
	}

	public void unsubscribe(int did) {
		events.remove(did);
		alarms.remove(did);
	}

	/**
	 * Moves each set to newDid and overwrites any set newDid already had. If did is absent from
	 * one map, newDid's entry in that map is left as it was.
	 */
	public void resubscribe(int did, int newDid) {
		Collection<SystemEventType> e = events.remove(did);
		if (e != null) {
			events.put(newDid, e);
		}
		Collection<AlarmType> a = alarms.remove(did);
		if (a != null) {
			alarms.put(newDid, a);
		}
	}

	public Collection<SystemEventType> getEvents(int did) {
		if (!events.containsKey(did)) {
			// The empty set for an absent key is not stored, so adding to it has no effect; a
			// present key returns the stored set itself, and changes to it persist.
			return Sets.newHashSet();
		}
		return events.get(did);
	}

	public Collection<AlarmType> getAlarms(int did) {
		if (!alarms.containsKey(did)) {
			return Sets.newHashSet();
		}
		return alarms.get(did);
	}

	public boolean isSubsscribedFor(int did) {
		return events.containsKey(did) || alarms.containsKey(did);
	}

	/**
	 * Returns a new set holding the keys of both maps, each key once.
	 */
	public Collection<Integer> getTargets() {
		Set<Integer> dids = Sets.newHashSet();
		dids.addAll(events.keySet());
		dids.addAll(alarms.keySet());
		return dids;
	}

	public boolean isSubsscribedFor(int did, SystemEventType type) {
		return getEvents(did).contains(type);
	}

	public boolean isSubsscribedFor(int did, AlarmType type) {
		return getAlarms(did).contains(type);
	}

	/**
	 * Returns the map itself, and setEvents and setAlarms store the given maps without copying.
	 */
	public Map<Integer, Collection<SystemEventType>> getEvents() {
		return events;
	}

	public void setEvents(Map<Integer, Collection<SystemEventType>> events) {
		this.events = events;
	}

	public Map<Integer, Collection<AlarmType>> getAlarms() {
		return alarms;
	}

	public void setAlarms(Map<Integer, Collection<AlarmType>> alarms) {
		this.alarms = alarms;
	}
}
