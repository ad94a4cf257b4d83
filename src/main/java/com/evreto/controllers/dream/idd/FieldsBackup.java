/*
 * Snapshots a device image when constructed, keeping a clone of every field keyed by signature and
 * each live object keyed by id, so that changed fields can be restored later. rollback looks up
 * the saved clone and the owning object for each changed signature and writes the clone back into
 * the object. Changes with no snapshot entry are returned as failed.
 */
package com.evreto.controllers.dream.idd;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Program;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class FieldsBackup {
	
	private Logger						log			= Logger.getLogger(getClass());

	/**
	 * Cloned fields keyed by signature, so later edits to live fields leave the snapshot
	 * unchanged.
	 */
	private Map<String, ImageField>		fmap		= Maps.newHashMap();
	/**
	 * Live objects keyed by id; the device itself is stored under "1:0".
	 */
	private Map<String, DeviceObject>	omap		= Maps.newHashMap();
	
	public FieldsBackup(Device device) {
		log.info("starting backup fields");
		long startTime = System.currentTimeMillis(); 
		
		backupImage(device);
		
		log.info(String.format("backed up in %s ms", System.currentTimeMillis()-startTime));
	}
	
	public Set<ImageField> rollback(Set<ImageField> changes) {
		Set<ImageField>	failed = Sets.newHashSet();

		for (ImageField change : changes) {
			ImageField field = fmap.get(change.getSignature());
			DeviceObject object = omap.get(sig2Id(change.getSignature()));
			
			if (field == null || object == null) {
				failed.add(change);
				continue;
			}
			
			setObjectField(object, field);
		}
		
		return failed;
	}
	
	private void setObjectField(DeviceObject object, ImageField field) {
		// Programs are written and read through their own field methods rather than the generic
		// ones.
		if (object instanceof Program) {
			((Program)object).setField(field);
		}
		else {
			object.setField(field);
		}
	}

	private void backupImage(Device device) {
		DeviceImage image = device.getImage();
		addObjectFieldsCopy(image.getObject(device.getId()));
		
		for (DeviceObject object : image.getObjects()) {
			addObjectFieldsCopy(object);
		}
	}

	private void addObjectFieldsCopy(DeviceObject object) {
		for (ImageField f : getObjectFields(object)) {
			fmap.put(f.getSignature(), f.clone());
		}

		omap.put(object.getId().isTypeOf(ObjectType.DEVICE) ? "1:0" : object.getId().getUid(), object);
	}

	private Collection<ImageField> getObjectFields(DeviceObject object) {
		if (object instanceof Program) {
			return ((Program)object).getFields(true);
		}
		else {
			return object.getFields().values();
		}
	}
	
	private String sig2Id(String signature) {
		// Takes the text before the first dot, so "12:3.118:0" gives "12:3"; a signature without a
		// dot makes substring throw.
		return signature.substring(0, signature.indexOf("."));
	}
}
