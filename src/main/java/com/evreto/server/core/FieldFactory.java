/*
 * Declares creation of ImageField lists for a container, given either as an int or as a Container.
 * It also maps between a field's index and name and answers queries on a container's class, its
 * defaults and its array fields, all with the Initializable lifecycle.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.Container;
import com.evreto.commons.idd.ImageField;

import java.util.Collection;
import java.util.List;

public interface FieldFactory extends Initializable {

	public List<ImageField> createFields(int container, int read_only);

	public List<ImageField> createSequenceFields(int container, int read_only);

	public List<ImageField> createFields(Container container);

	public List<ImageField> createNodeFields(Container container);

	public int getTotalReferenceField(int container);

	public String getContianerClass(int container);

	public void setDefaults(Collection<ImageField> fields);

	public String getName(int container, int index);

	public int getIndex(int container, String name);

	public boolean isArray(int container, int index);

}
