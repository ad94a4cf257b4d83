/*
 * Declares storage for Artefact records whose content travels as an InputStream: store takes the
 * artefact with its stream, find returns the stream, and list filters by int serials and
 * ArtefactType. All methods throw DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ArtefactType;
import com.evreto.server.core.data.Artefact;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface ArtefactStore extends Initializable {
	
	public abstract List<Artefact> list(Collection<Integer> serials, ArtefactType type) throws DreamException;
	
	public abstract Artefact pick(String oid) throws DreamException;
	
	public abstract Artefact store(Artefact a, InputStream is) throws DreamException;

	public abstract InputStream find(Artefact a) throws DreamException;
	
	public abstract void remove(Artefact a) throws DreamException;
	
	public abstract void replace(int oldSerial, int newSerial) throws DreamException;
	
	public abstract void update(Artefact a)  throws DreamException;
	
	public abstract void clear() throws DreamException;
	
	public abstract int size() throws DreamException;
}
