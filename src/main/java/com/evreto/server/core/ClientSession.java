/*
 * Declares a client session: its sid, user, AppType and remote address, a set of target IDs, event
 * polling through listen with a timeout, and liveness, hibernation and timeout accessors.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.server.core.events.ServiceEvent;

import java.util.Collection;
import java.util.List;

public interface ClientSession extends Initializable {
	
	public abstract String getSid();
	
	public abstract User getUser();

	public abstract AppType getAppType();
	
	public abstract boolean isFromAddress(String remoteAddress);

	public abstract boolean isValid();
	
	public abstract String getRemoteAddress();
	
	/**
	 * The primary flag is passed when reading targets; addTarget and removeTarget report a boolean
	 * result.
	 */
	public abstract Collection<ID> getTargets(boolean primary);
	
	public abstract boolean addTarget(ID did);

	public abstract boolean removeTarget(ID did);

	/**
	 * Returns the ServiceEvent list gathered within the long timeout the caller passes.
	 */
	public abstract List<ServiceEvent> listen(long timeout);

	public abstract boolean isAlive();

	public abstract void keepAlive();
	
	public abstract boolean isStreaming();

	public abstract boolean isPollingAware();
	
	public abstract boolean isImpersonated();
	
	public abstract void hibernate(boolean on);
	
	public abstract boolean isHibernated();
	
	public abstract long getCreationTime();

	public abstract long getLastActivityTime();
	
	public abstract long getTimeout();
	
	public abstract void setTimeout(long timeout);

	/**
	 * Takes a key and a message string for the session.
	 */
	public abstract void pushMessage(String key, String message);
}
