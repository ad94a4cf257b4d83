/*
 * Declares dispatch of SystemEvent objects singly, with a User, or as a list, on top of the
 * Initializable lifecycle; each dispatch call may throw any Exception.
 */
package com.evreto.server.core;

import com.evreto.server.core.data.SystemEvent;

import java.util.List;

public interface EventDispatcher extends Initializable {

	public void dispatchSystemEvent(SystemEvent event) throws Exception;

	public void dispatchSystemEvent(User user, SystemEvent event) throws Exception;

	public void dispatchSystemEvents(List<SystemEvent> events) throws Exception;

}
