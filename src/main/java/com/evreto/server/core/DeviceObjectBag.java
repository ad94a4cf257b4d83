/*
 * A DeviceObject that groups other device objects under the fixed ID(1007, 0) and saves them as a
 * JSON "objects" collection with the given filter.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;

import java.util.Collection;

public class DeviceObjectBag extends DeviceObject {

	private Collection<DeviceObject> objects;

	public DeviceObjectBag(Collection<DeviceObject> objects) {
		super(new ID(1007, 0));
		// Copies the caller's collection into a new list. setObjects instead stores the given
		// collection itself, so later changes to it show up in the bag.
		this.objects = Lists.newArrayList(objects);
	}

	public DeviceObjectBag() {
		super(new ID(1007, 0));
		this.objects = Lists.newArrayList();
	}

	@Override
	public JsonBag save(PassFilter filter) {
		JsonBag bag = new JsonBag("objects");
		bag.setFilter(filter);
		return bag.append(objects);
	}

	@Override
	public JsonBag save() {
		return save((PassFilter) null);
	}
	
	public Collection<DeviceObject> getObjects() {
		return objects;
	}
	
	public void addObject(DeviceObject o)
	{
		objects.add(o);
	}
	
	public void removeObject(DeviceObject o)
	{
		objects.remove(o);
	}

	public void setObjects(Collection<DeviceObject> objects) {
		this.objects = objects;
	}
}
