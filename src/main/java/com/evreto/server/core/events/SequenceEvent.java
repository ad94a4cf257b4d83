/*
 * Reports a modification to a program's sequence. It may also name the session the change came
 * from and the image fields it touched. Events publishes it on SEQUENCE_CHANGED.
 */
package com.evreto.server.core.events;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.Modification;

import java.io.Serializable;
import java.util.Collection;

public class SequenceEvent implements Serializable
{
	private String sid;
	private ID pid;
	private Collection<ImageField> fields;
	private Modification modification;

	//	------------------

	public SequenceEvent(ID pid, Modification modification)
	{
		this.sid = "";
		this.pid = pid;
		this.fields = Lists.newArrayList();
		this.modification = modification;
	}

	public SequenceEvent(String sid, ID pid, Modification modification, Collection<ImageField> fields)
	{
		this.sid = sid;
		this.pid = pid;
		this.modification = modification;

		// The collection is kept by reference; a null here makes getFields return null.
		this.fields = fields;
	}

	//	------------------


	public String getSid()
	{
		return sid;
	}

	public Collection<ImageField> getFields()
	{
		return fields;
	}

	public ID getProgramID()
	{
		return pid;
	}

	public Modification getModification()
	{
		return modification;
	}

	@Override
	public String toString()
	{
		return String.format("sequence event from session [%s], program: [%s], modification: [%s]", sid, pid, modification);
	}
}
