/*
 * Log handling that does nothing for this device type: process reports 0, and parse always throws
 * a DreamException.
 */
package com.evreto.controllers.agrotal.idd;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.TypedLists;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.LogParser;

import java.io.File;
import java.io.InputStream;

public class AgrotalLogParser implements LogParser {

	@Override
	public void init(OptionsBag options) {
	}

	@Override
	public int process(ID did, File file) throws Exception {
		// Returns 0 without reading the file.
		return 0;
	}

	@Override
	public TypedLists parse(ID did, InputStream is) throws Exception {
		throw new DreamException("not applicable for this device type");
	}

}
