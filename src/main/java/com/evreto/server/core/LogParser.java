/*
 * Takes options through init, parses a device's log stream into TypedLists, and processes a log
 * File into an int; parse and process may throw any Exception.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.TypedLists;

import java.io.File;
import java.io.InputStream;

public interface LogParser {

	public void init(OptionsBag bag);

	public TypedLists parse(ID deviceId, InputStream istream) throws Exception;
	
	public int process(ID deviceId, File logFile) throws Exception;
	
}
