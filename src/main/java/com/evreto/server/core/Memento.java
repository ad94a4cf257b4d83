/*
 * Loads state from an IMemento and saves state into one.
 */
package com.evreto.server.core;

import com.evreto.commons.utils.IMemento;

public interface Memento {

	public void load(IMemento memento);

	public void save(IMemento memento);

}
