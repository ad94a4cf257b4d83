/*
 * Turns text lines of the form type:index. … field:valueIndex=value into either a single
 * StateUpdateEvent or a whole Container tree. Keys split on '.' into segments and each segment
 * splits on ':' into two integers. Spring's tokenizer trims tokens and drops empty ones, so a line
 * like 2:3.7:1= yields an empty value. Failures are logged and rethrown as DreamException.
 */
package com.evreto.commons.idd;

import com.evreto.commons.types.ID;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.ImageParser;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class DeviceImageParser implements ImageParser {

	private final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Reads only the first and last key segments. For 5:2.9:3=42 the object is ID(device,5,2),
	 * with field 9, value index 3, value 42 and signature 5:2.9. Container type 1 stands for the
	 * device itself, so it keeps the device ID unchanged.
	 */
	@Override
	public StateUpdateEvent createUpdateEvent(ID deviceID, String line)	throws DreamException {
		try {
			if (!line.contains("=")) {
				throw new DreamException("update is mulformed: " + line);
			}
			String[] split = StringUtils.tokenizeToStringArray(line, "=");
			String[] parts = StringUtils.tokenizeToStringArray(split[0], ".");
			if (parts.length < 2) {
				throw new DreamException("update is mulformed: " + line);
			}
			
			StateUpdateEvent event = new StateUpdateEvent();
			event.setDeviceID(deviceID);
			event.setTime(System.currentTimeMillis());
			
			if(split.length < 2){
				event.setFieldValue("");
			}else{
				event.setFieldValue(split[1]);
			}
			String[] idparts = StringUtils.tokenizeToStringArray(parts[0], ":");
			if (idparts.length != 2) {
				throw new DreamException("update is mulformed: " + line);
			}
			int container = Integer.parseInt(idparts[0]);
			int index = Integer.parseInt(idparts[1]);
			if(container == 1){
				event.setObjectID(deviceID);
			}else{
				event.setObjectID(new ID(deviceID, container, index));	
			}
			
			idparts = StringUtils.tokenizeToStringArray(parts[parts.length - 1], ":");
			event.setFieldIndex(Integer.parseInt(idparts[0]));
			event.setValueIndex(Integer.parseInt(idparts[1]));
			
			
			// The key always holds a ':' here because its last segment was just split into two
			// numbers; dropping the final part turns 5:2.9:3 into 5:2.9.
			String signature = split[0];
			int i = signature.lastIndexOf(":");
			signature = signature.substring(0, i);
			event.setFieldSignature(signature);
			
			return event;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DreamException(e);
		}
	}

	
	@Override
	public Container parseImage(InputStream input) throws DreamException {
		Container root = new Container(0, 0);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!line.contains("=")) {
					continue;
				}
				String[] split = StringUtils.tokenizeToStringArray(line, "=");
				String value = "";
				if (split.length == 2) {
					value = split[1];
				}
				String[] parts = StringUtils.tokenizeToStringArray(split[0], ".");
				if (parts.length < 2) {
					continue;
				}
				Leaf leaf = add(root, parts, value);
				
				String signature = split[0];
				int i = signature.lastIndexOf(":");
				signature = signature.substring(0, i);
				leaf.setSignature(signature);
			}
			return root;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DreamException(e);
		}
	}


	/**
	 * For 4:0.6:1.2:5 it walks to container 4:0 and then to 6:1, creating or reusing each one, and
	 * adds the value at index 5 to leaf type 2.
	 */
	protected Leaf add(Container root, String[] parts, String value) throws Exception {
		if (value == null) {
			throw new Exception("Missing or unformatted value");
		}
	
		Container currentNode = root;
		for (int i = 0; i < parts.length -1; i++) {
			String part = parts[i];
			if (!part.contains(":")) {
				throw new Exception("Missing ':' delimiter");
			}
			String[] split = StringUtils.tokenizeToStringArray(part, ":");
			if (split.length != 2) {
				throw new Exception("Invalid format");
			}
			int type = Integer.parseInt(split[0]);
			int index = Integer.parseInt(split[1]);
			currentNode = currentNode.addContainer(type, index);
		}
		String part = parts[parts.length - 1];
		if (!part.contains(":")) {
			throw new Exception("Missing ':' delimiter");
		}
		String[] split = StringUtils.tokenizeToStringArray(part, ":");
		if (split.length != 2) {
			throw new Exception("Invalid format");
		}
		int type = Integer.parseInt(split[0]);
		int index = Integer.parseInt(split[1]);
		return currentNode.addLeaf(type, index, value);
		
	}
}
