/*
 * STAND-IN: this class stands in for a controller (a device that is not rebuilt here). It plays
 * one controller in-process: it starts from the controller's image file, applies putData lines to
 * its own copy of the image, answers getImage with that copy and acknowledges exec.
 */
package com.evreto.stubs;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.DeviceConnection;
import com.evreto.server.core.DeviceSession;
import com.evreto.server.core.TargetNetworkException;
import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.NullOutputStream;

/**
 * A request is its name on the first line and its payload on the lines after it, e.g.
 * "putData\n32:3.101:0=Roses"; the answer is written to the given stream.
 */
public class ControllerStandIn implements DeviceConnection {

	/** the controller's image: "signature:position" to value, in image order */
	private final Map<String, String> image = Maps.newLinkedHashMap();

	public ControllerStandIn(ID did) throws IOException {
		File file = new File(Environment.makeTargetImageFileName(did.getIddIndex()));
		if (file.exists()) {
			put(FileUtils.readLines(file, Charsets.UTF_8));
		}
	}

	@Override
	public synchronized void sendAndReceive(String command, OutputStream os) throws TargetNetworkException {
		List<String> lines = Splitter.on('\n').omitEmptyStrings().splitToList(command);
		String request = lines.isEmpty() ? "" : lines.get(0).trim();
		StringBuilder answer = new StringBuilder();
		if (request.equals(IDD.RQ_GETIMAGE)) {
			for (Map.Entry<String, String> entry : image.entrySet()) {
				answer.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			}
		} else if (request.equals(IDD.RQ_PUTDATA)) {
			put(lines.subList(1, lines.size()));
			answer.append("ok ").append(lines.size() - 1).append('\n');
		} else if (request.equals(IDD.RQ_EXEC) && lines.size() == 2) {
			answer.append("ack ").append(lines.get(1).trim()).append('\n');
		} else {
			throw new TargetNetworkException(String.format("request '%s' is not understood", request));
		}
		try {
			os.write(answer.toString().getBytes(Charsets.UTF_8));
		} catch (IOException e) {
			throw new TargetNetworkException(e);
		}
	}

	private void put(List<String> lines) {
		for (String line : lines) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				image.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	@Override
	public void initialize(DeviceSession session) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void terminate() {
	}

	@Override
	public void send(String command) throws TargetNetworkException {
		sendAndReceive(command, NullOutputStream.NULL_OUTPUT_STREAM);
	}

	@Override
	public String getRemoteAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReadTimeout(int readTimeout) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDataFlow(boolean reset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetDataFlow() {
		throw new UnsupportedOperationException();
	}
}
