/*
 * Declares collection with no argument or for one Target, the latter returning an int, and a
 * method taking offline Observation and SystemEvent lists.
 */
package com.evreto.server.core;

import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.SystemEvent;

import java.util.List;

public interface DataCollector extends Initializable {

	public abstract void collect() throws DreamException;
	
	public abstract int collect(Target target) throws DreamException;
	
	public abstract void collectOfflineData(Target target, List<Observation> obss, List<SystemEvent> evts) throws DreamException;
}
