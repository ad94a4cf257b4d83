/*
 * Keeps a set of banned address strings and answers isBlocked by checking the remote address of
 * the device held in the repository. Only ban and isBlocked use the set; the other firewall
 * operations throw UnsupportedOperationException.
 */
package com.evreto.server.impl;

import com.evreto.commons.types.ID;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Firewall;
import com.evreto.server.core.Target;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Blocks the devices whose remote address was banned; no device is blocked otherwise.
 */
public class FirewallImpl implements Firewall {

	@Autowired private DeviceRepository repository;

	/**
	 * A concurrent set, so ban and isBlocked may run on different threads; banning an address
	 * twice leaves one entry.
	 */
	private final Set<String> banned = Sets.newConcurrentHashSet();

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
	}

	@Override
	public void ban(String address) {
		banned.add(address);
	}

	@Override
	public boolean isBlocked(ID id) {
		Device device = repository.getDevice(id);
		// A device that is not loaded is never blocked; otherwise the match is on the exact
		// address string, with no parsing or address ranges.
		return device != null && banned.contains(device.getRemoteAddress());
	}

	@Override
	public boolean accept(String address) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void report(String address) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void report(Target target) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void whitelist(Target target) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void whitelist(String address) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void whitelist() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> listSuspects() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> listOffenders() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ID> getBlockedTargets() {
		throw new UnsupportedOperationException();
	}

}
