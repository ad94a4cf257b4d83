/*
 * Six maps from device type to a family helper, each filled by its own setter. The repository asks
 * it for image builders, and the console also asks it for command builders, log parsers and path
 * mappers. Every getter looks up the type that the given ID reports.
 */
package com.evreto.server.impl;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.CommandBuilder;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.ImageBuilder;
import com.evreto.server.core.ImagePathMapper;
import com.evreto.server.core.LogParser;
import com.evreto.server.core.StatusListener;

import java.util.Map;

/**
 * Gives the parts of a device's family, looked up by the device type. A part that the family
 * lacks is an error.
 */
public class DeviceResolver {

	private Map<DeviceType, FieldFactory> fieldFactories;
	private Map<DeviceType, ImageBuilder> imageBuilders;
	private Map<DeviceType, CommandBuilder> commandBuilders;
	private Map<DeviceType, StatusListener> preprocessors;
	private Map<DeviceType, LogParser> logParsers;
	private Map<DeviceType, ImagePathMapper> mappers;

	public FieldFactory getFieldFactory(ID did) {
		return find(fieldFactories, did, "field factory");
	}

	public ImageBuilder getImageBuilder(ID did) {
		return find(imageBuilders, did, "image builder");
	}

	public CommandBuilder getCommandBuilder(ID did) {
		return find(commandBuilders, did, "command builder");
	}

	/**
	 * The family's preprocessor, or null for a family that has none.
	 */
	public StatusListener getPreprocessor(ID did) {
		// A plain get, so a family without an entry gives null instead of the DreamException that
		// the other getters throw.
		return preprocessors.get(did.getDeviceType());
	}

	public LogParser getLogParser(ID did) {
		return find(logParsers, did, "log parser");
	}

	public ImagePathMapper getMapper(ID did) {
		return find(mappers, did, "image mapper");
	}

	/**
	 * Used by every getter except getPreprocessor. A map that was never set makes the get fail
	 * with NullPointerException; a type with no entry gives a message such as "<type> has no image
	 * builder".
	 */
	private static <T> T find(Map<DeviceType, T> parts, ID did, String part) {
		T found = parts.get(did.getDeviceType());
		if (found == null) {
			throw new DreamException(String.format("%s has no %s", did.getDeviceType(), part));
		}
		return found;
	}

	/**
	 * The map is kept as given, not copied, so later changes to it are seen by the getters.
	 */
	public void setFieldFactories(Map<DeviceType, FieldFactory> fieldFactories) {
		this.fieldFactories = fieldFactories;
	}

	public void setImageBuilders(Map<DeviceType, ImageBuilder> imageBuilders) {
		this.imageBuilders = imageBuilders;
	}

	public void setCommandBuilders(Map<DeviceType, CommandBuilder> commandBuilders) {
		this.commandBuilders = commandBuilders;
	}

	public void setPreprocessors(Map<DeviceType, StatusListener> preprocessors) {
		this.preprocessors = preprocessors;
	}

	public void setLogParsers(Map<DeviceType, LogParser> logParsers) {
		this.logParsers = logParsers;
	}

	public void setMappers(Map<DeviceType, ImagePathMapper> mappers) {
		this.mappers = mappers;
	}
}
