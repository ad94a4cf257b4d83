/*
 * Sends requests to controllers and turns their replies into strings, files and events. A device's
 * connection is created through the ObjectProvider the first time a request names that device, and
 * it is kept in a map until terminate ends them all. sendAndReceive is the common path: reload,
 * executeCommand for acknowledged commands and saveFieldsAsText go through it, while
 * unacknowledged commands use the connection's send. Reload also writes the controller's image to
 * the device's image file and has the repository rebuild the device from that file. The remaining
 * adapter operations throw UnsupportedOperationException.
 */
package com.evreto.server.impl;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PollingRate;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceConnection;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.events.CommandEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.ServiceTopic;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Talks to each controller through its DeviceConnection, which the context makes for the device
 * on first use. A request is its name on the first line and its payload on the lines after it.
 */
public class DeviceAdapterImpl implements DeviceAdapter {

	private Logger log = Logger.getLogger(getClass().getName());

	@Autowired private DeviceRepository repository;
	@Autowired private Administrator admin;
	/**
	 * Gives a new DeviceConnection for the device ID passed to getObject; computeIfAbsent on the
	 * concurrent map makes this happen once per device until terminate clears the map.
	 */
	@Autowired private ObjectProvider<DeviceConnection> connectionProvider;

	/**
	 * An entry lives from a device's first request until terminate; nothing else removes one.
	 */
	private final Map<ID, DeviceConnection> connections = Maps.newConcurrentMap();

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
		// Each connection is terminated before the map is cleared, so a later request builds a
		// fresh connection through the provider.
		for (DeviceConnection connection : connections.values()) {
			connection.terminate();
		}
		connections.clear();
	}

	private DeviceConnection connection(ID id) {
		// getDeviceID reduces an object ID to its device, so every object of one device shares the
		// same cached connection.
		return connections.computeIfAbsent(id.getDeviceID(), did -> connectionProvider.getObject(did));
	}

	@Override
	public String sendAndReceive(ID id, String command) throws DreamException {
		// The connection writes the whole reply into the buffer, which is then decoded as UTF-8
		// text in one piece.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		connection(id).sendAndReceive(command, os);
		return new String(os.toByteArray(), Charsets.UTF_8);
	}

	/**
	 * Asks the controller for its image, writes it to the device's image file and loads the device
	 * again from it.
	 */
	@Override
	public void reload(ID id) throws DreamException {
		int serial = id.getDeviceID().getIddIndex();
		// The image text must be written to the image file before loadDevice, because the
		// repository builds the device by reading that same file.
		String image = sendAndReceive(id, IDD.RQ_GETIMAGE);
		try {
			FileUtils.writeStringToFile(new File(Environment.makeTargetImageFileName(serial)), image, Charsets.UTF_8);
		} catch (IOException e) {
			// On a failed write the device is not reloaded and no event is published.
			throw new DreamException(e);
		}
		// The target is found by serial, and the device built from the new file is put into the
		// repository's map.
		repository.loadDevice(admin.findTargetBySerial(serial));
		log.info(String.format("target [%d] reloaded", serial));
		// IMAGE_RELOADED carries the device ID; the console prints it as one of its client topics.
		Events.pulse(ServiceTopic.IMAGE_RELOADED, id.getDeviceID());
	}

	/**
	 * Sends the command's wire text with exec; the controller's answer lines are published with
	 * the command. A command that awaits no reply is only sent.
	 */
	@Override
	public void executeCommand(DeviceCommand command) throws DreamException {
		// The command's toString form goes on the line after the exec request name.
		String request = IDD.RQ_EXEC + "\n" + command;
		List<String> answer = Lists.newArrayList();
		if (command.isAcknowledge()) {
			// Reply lines are split on newlines with empty ones dropped; for example "a\n\nb\n"
			// gives [a, b].
			answer.addAll(Splitter.on('\n').omitEmptyStrings().splitToList(sendAndReceive(command.getDeviceID(), request)));
		} else {
			// Nothing is read back, so the event's answer list stays empty, which the console
			// prints as no reply awaited.
			connection(command.getDeviceID()).send(request);
		}
		// Published after the send in both cases; a send that throws ends the method first, and no
		// event goes out.
		Events.pulse(new CommandEvent(command, answer));
	}

	@Override
	public void saveFields(ID id, Collection<ImageField> fields, boolean waitForDone) throws DreamException {
		List<String> lines = Lists.newArrayList();
		for (ImageField field : fields) {
			// A field may give several lines; they are concatenated in the collection's iteration
			// order into one put-data request.
			lines.addAll(field.toIddFormat());
		}
		saveFieldsAsText(id, lines, waitForDone);
	}

	/**
	 * The controller answers at once, so there is nothing more to wait for.
	 */
	@Override
	public void saveFieldsAsText(ID id, Collection<String> lines, boolean waitForDone) throws DreamException {
		// With no lines the request is only the put-data name and a newline. The reply is only
		// logged, and waitForDone has no effect.
		String answer = sendAndReceive(id, IDD.RQ_PUTDATA + "\n" + Joiner.on('\n').join(lines));
		log.trace(String.format("putData to [%d]: %s", id.getDeviceID().getIddIndex(), answer.trim()));
	}

	@Override
	public void activate(ID id, PollingRate pollingRate) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect(ID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isConnected(ID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getConnectionString(ID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public File downloadImage(ID id) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void uploadImage(ID id, InputStream in, boolean waitForDone) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> getUpdates(ID id) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int safeUpdate(ID id, Collection<ImageField> fields) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> readFields(ID id, Collection<ImageField> fields) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String readValue(ID id, String field) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public File collectData(ID id, long from, long to, boolean dataOnly) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void syncTime(ID id) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void syncTime() throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getTargetDataFlow(ID id, boolean reset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getTargetDataFlow(ID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetTargetDataFlow(ID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getTotalDataFlow(boolean reset) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Pair<Integer, Integer> getNofSessions() {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeviceSignature getTargetSignature(ID id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePollingRates(Collection<ID> ids) {
		throw new UnsupportedOperationException();
	}

	@Override
	public PollingRate getPollingRate(ID id) {
		throw new UnsupportedOperationException();
	}

}
