/*
 * Serializable state that converts to an int through toIDD, answers boolean queries and can list
 * further GenericState values.
 */
package com.evreto.server.core;

import java.io.Serializable;
import java.util.List;

public interface GenericState extends Serializable {

	public int toIDD();

	public boolean canOpen();

	public boolean canClose();

	public boolean isOpened();

	public boolean isError();

	public boolean isConnected();

	public boolean isEnabled();

	public List<GenericState> list();

}
