/*
 * A Seasoned subtype reporting ObjectType.CROP; its clone copies each SeasonedItem through that
 * item's own clone.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;

public class Crop extends Seasoned {
	
	public Crop() {
		cls = getClass().getName();
	}

	public Crop(int did, String name) {
		cls = getClass().getName();
		this.did = did;
		this.name = name;
	}

	@Override
	public ObjectType getType() {
		return ObjectType.CROP;
	}
	
	@Override
	public Crop clone() {
		Crop clone = new Crop();
		clone.cls = cls;
		clone.did = did;
		clone.id = id;
		clone.name = name;
		// A fresh list is built, so adding or removing items on the clone leaves the original's
		// list unchanged.
		clone.items = Lists.newArrayList();
		for (SeasonedItem si : items)
			clone.items.add(si.clone());
		return clone;
	}

}
