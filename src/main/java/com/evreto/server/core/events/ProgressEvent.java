/*
 * Names a task and how much of it has been worked, held as a plain integer.
 */
package com.evreto.server.core.events;

import java.io.Serializable;

public class ProgressEvent implements Serializable
{
	private String task;
	private int worked;

	public ProgressEvent(String task, int worked)
	{
		this.task = task;
		this.worked = worked;
	}

	public String getTask()
	{
		return task;
	}

	public int getWorked()
	{
		return worked;
	}
}
