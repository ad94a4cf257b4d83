/*
 * Declares storage of device images keyed by device ID with long version numbers. It can list
 * versions, give the latest, read with or without a version, write from a stream, and remove one
 * version or clear all. Other calls back up, dump to a File, list serials as Integers and swap an
 * old serial for a new one. Every method declares DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface ImageStore extends Initializable {

	public void backup() throws DreamException;

	public List<Integer> listSerials() throws DreamException;

	public List<Long> listVersions(ID deviceId) throws DreamException;

	public long getLatestVersion(ID deviceId) throws DreamException;

	public InputStream find(ID deviceId) throws DreamException;

	public InputStream find(ID deviceId, long version) throws DreamException;

	public void store(ID deviceId, InputStream imageStream, long version) throws DreamException;

	public File store(ID deviceId) throws DreamException;

	public File syncronize(ID deviceId, boolean backup) throws DreamException;

	public void dump(Device device, File outFile) throws DreamException;
	
	public void dump(ID imageId, File outFile) throws DreamException;

	public void remove(ID deviceId, long version) throws DreamException;

	public void clear(ID deviceId) throws DreamException;

	public void clear() throws DreamException;

	public void replace(int oldSerial, int newSerial) throws DreamException;

	public int size() throws DreamException;

}
