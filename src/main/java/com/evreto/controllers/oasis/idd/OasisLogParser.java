/*
 * Log handling for Oasis devices that processes nothing: init ignores its options, parse always
 * fails with DreamException, and process reports 0 for any file.
 */
package com.evreto.controllers.oasis.idd;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.TypedLists;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.LogParser;

import java.io.File;
import java.io.InputStream;

public class OasisLogParser implements LogParser {

	@Override
	public void init(OptionsBag options) {
	}

	@Override
	public TypedLists parse(ID deviceID, InputStream is) throws Exception {
		throw new DreamException("not applicable for this device type");
	}

	@Override
	public int process(ID did, File file) throws Exception {
		return 0;
	}
	
}
