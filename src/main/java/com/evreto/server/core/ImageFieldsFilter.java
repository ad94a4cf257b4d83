/*
 * Accepts or rejects a field, given either whole or as a container and index.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

public interface ImageFieldsFilter {

	public boolean accept(ImageField field);

	public boolean accept(int container, int index);

}
