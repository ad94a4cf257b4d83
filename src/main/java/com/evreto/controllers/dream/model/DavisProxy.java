/*
 * Refreshes sensor readings for one site: readAndUpdate collects field 105 of every Sensor object
 * at the site and passes all of them, with the site's device ID, to the injected StatusHandler in
 * a single call. statusHandler must be injected before readAndUpdate runs, and reset does nothing.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.SensorProxy;
import com.evreto.server.core.StatusHandler;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DavisProxy implements SensorProxy {
	private ObjectSite site;
	
	@Autowired StatusHandler statusHandler;
	
	public DavisProxy(ObjectSite site) {
		this.site = site;
	}

	@Override
	public void readAndUpdate() throws Exception {
		List<ImageField> fields = Lists.newArrayList();
		
		// field 105 holds the sensor's current value
		for (Sensor sensor : site.getObjects(Sensor.class)) {
			fields.add(sensor.getField(105));
		}
		
		statusHandler.readAndUpdate(site.getDeviceID(), fields);
	}

	@Override
	public ObjectSite getSensorSite() {
		return site;
	}

	@Override
	public void reset() {
	}
}
