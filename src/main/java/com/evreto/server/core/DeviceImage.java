/*
 * Holds a device's objects keyed by ID and answers lookups over them. Objects join through
 * addObject, which points each one back at the owning device; the device itself is never stored
 * but is returned for its own ID or for container 1 when it is a DeviceObject. Typed queries
 * filter the values by class and build sorted sets, which next/previous navigation and contiguous
 * lists build on.
 */
package com.evreto.server.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Program;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.springframework.util.StringUtils;

public class DeviceImage implements Serializable
{
	private Device device;
	/**
	 * Sorted by ID and safe to iterate while other threads add or remove entries; it rejects null
	 * keys.
	 */
	private Map<ID, DeviceObject> objects = new ConcurrentSkipListMap<ID, DeviceObject>();
		
	public DeviceImage(Device device)
	{
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}
	
	public String getName() {
		return device.getName();
	}
	
	public void setName(String deviceName) {
		device.setName(deviceName);
	}
	
	public void clear() {
		objects.clear();
	}
	
	public boolean isEmpty() {
		return objects.isEmpty();
	}
	
	public List<DeviceObject> getObjects() {
		// Returns a snapshot copy, so later changes to the image don't show in it.
		return Lists.newArrayList(objects.values());
	}
	
	public DeviceObject getObject(ID id)
	{
		if (id == null)
			return null;
		if (id.equals(device.getId()) && device instanceof DeviceObject)
			return (DeviceObject)device;
		return objects.get(id);
	}
	
	public DeviceObject getObject(int iddContainer, int iddIndex)
	{
		// Container 1 always resolves to the device itself when it is a DeviceObject, whatever the
		// index.
		if (iddContainer == 1 && device instanceof DeviceObject)
			return (DeviceObject)device;
		return objects.get(new ID(device.getId(), iddContainer, iddIndex));
	}
	
	public DeviceObject addObject(DeviceObject object)
	{
		// The back-reference is set before insertion; put returns any object that was replaced
		// under the same ID, otherwise null.
		object.setDevice(device);
		return objects.put(object.getId(), object);
	}
	
	public DeviceObject removeObject(ID id) {
		return objects.remove(id);
	}

	public DeviceObject removeObject(DeviceObject object)
	{
		if (object != null)
			return objects.remove(object.getId());
		return null;
	}
	
	public <T> Iterable<T> getIterable(Class<T> type) {
		// A live filtered view over the map's values that matches subclasses as well.
		return Iterables.filter(objects.values(), type);
	}
	
	public <T> boolean contains(Class<T> type)
	{
		// Programs count only if at least one reports isUsed; other types count if any instance
		// exists.
		if (Program.class.equals(type))
		{
			Iterable<Program> programs = getIterable(Program.class);
			for (Program program : programs)
				if (program.isUsed())
					return true;
			return false;
		}
		return getIterable(type).iterator().hasNext();
	}

	public <T extends Comparable> Set<T> getObjects(Class<T> type) {
		Iterable<T> iterable = getIterable(type);
		return Sets.newTreeSet(iterable);
	}
		
	@SuppressWarnings("unchecked")
	public <T extends Comparable> T getNext(T o, boolean ring) {
		// The set is built from the object's runtime class and sorted by its compareTo. With
		// {1,2,3}, getNext(3,true) gives 1 and getNext(3,false) gives null; if o is the only
		// member, ring mode returns o itself.
		NavigableSet<T> set = (NavigableSet<T>)getObjects(o.getClass());
		T ret = set.higher(o);
		if (!ring)
			return ret;
		if (ret == null && !set.isEmpty())
			return set.first();
		return ret;
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable> T getPrev(T o, boolean ring) {
		NavigableSet<T> set = (NavigableSet<T>)getObjects(o.getClass());
		T ret = set.lower(o);
		if (!ring)
			return ret;
		// Mirrors getNext: with {1,2,3}, getPrev(1,true) gives 3.
		if (ret == null && !set.isEmpty())
			return set.last();
		return ret;
	}

	/**
	 * Returns the first match in ID order, or null when there is none.
	 */
	public <T extends Comparable> T getObject(Class<T> type) {
		Iterator<T> it = getIterable(type).iterator();
		return it.hasNext()? it.next():null;
	}
	
	public Set<DeviceObject> getObjects(ObjectType type)
	{
		Set<DeviceObject> ret = Sets.newTreeSet();
		for (DeviceObject object : objects.values())
			if (type.equals(object.getId().getType()))
				ret.add(object);
		return ret;
	}

	public List<DeviceObject> makeContiguousListOf(ObjectType type)
	{
		Map<Integer, DeviceObject> map = Maps.newTreeMap();
		int last = 0;
		// last ends as the index of the final object in set order. With indices 1 and 3 the result
		// is [o1, null, o3]; gaps from 1 to last become null entries.
		for (DeviceObject o : getObjects(type))
		{
			last = o.getId().getIddIndex();
			map.put(last, o);
		}
		for (int i=1; i<=last; i++)
			if (!map.containsKey(i))
				map.put(i, null);
		return Lists.newArrayList(map.values());
	}
	
	public Set<ID> getObjectIDs(ObjectType type)
	{
		Set<ID> ret = Sets.newTreeSet();
		for (DeviceObject object : objects.values())
			if (type.equals(object.getId().getType()))
				ret.add(object.getId());
		return ret;
	}
	
	/**
	 * Each IO lands in the set at most once; passing both flags false yields an empty set.
	 */
	public Set<IO> getIOs(boolean inputs, boolean outputs)
	{
		Set<IO> ios = Sets.newHashSet();
		for (DeviceObject object : objects.values())
		{
			if (!(object instanceof IO))
				continue;
			IO io = (IO)object;
			if (io.isOutput() && outputs)
				ios.add(io);
			if (!io.isOutput() && inputs)
				ios.add(io);
		}
		return ios;
	}
	
	/**
	 * Names only the objects in the map, not the device; without override, only blank names are
	 * replaced.
	 */
	public void generateNames(boolean override)
	{
		for (DeviceObject object : objects.values())
			if (!StringUtils.hasText(object.getName()) || override)
				object.generateName();
	}
}
