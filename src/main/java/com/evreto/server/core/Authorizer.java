/*
 * Declares access checks against a User: boolean authorizeUsage overloads for events, device
 * objects, IDs and artefacts, an update check with an int update type, and state and alarm queries
 * for that user.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;

/**
 * Offers methods to check access rights, to modify attributes and sub object creation by certain user
 * 
 *
 */
public interface Authorizer {
	
	public abstract boolean authorizeUpdate(DeviceObject obj, int updateType, User u);
	
	public abstract boolean authorizeUsage(SystemEvent evt, User user);
	
	/**
	 * Returns void and takes a collection of users, unlike the boolean single-user forms.
	 */
	public abstract void authorizeUsage(SystemEvent evt, Collection<User> users);
	
	public abstract boolean authorizeUsage(StateUpdateEvent evt, User user);
	
	public abstract boolean authorizeUsage(DeviceObject obj, User user);
	
	public abstract boolean authorizeUsage(ID did, User user);
	
	public abstract boolean authorizeUsage(Collection<ID> dids, User user);
	
	public abstract boolean authorizeUsage(Artefact a, User user);

	public abstract void authorizeImage(DeviceImage image, User user);
	
	/**
	 * Returns objects of the DeviceObject subtype named by sampleObj, drawn from the image for the
	 * given user.
	 */
	public abstract <T extends DeviceObject> Collection<T> getAuthorized(DeviceImage image, User user, Class<T> sampleObj);
	
	public abstract SimpleState getIrrigationState(Device target, User user);

	public abstract SimpleState getFlushingState(Device target, User user);
	
	public abstract boolean hasAlarms(Device target, User user);
}
