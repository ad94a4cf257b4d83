/*
 * Declares reading an object's image fields to update its status, and dispatching updates for an
 * object by string keys. Only the read may throw DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;

import java.util.Collection;

public interface StatusHandler extends Initializable
{
	void readAndUpdate(ID objectId, Collection<ImageField> imageFields) throws DreamException;
	void dispatchUpdates(ID objectId, Collection<String> keys);
}
