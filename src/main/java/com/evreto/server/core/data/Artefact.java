package com.evreto.server.core.data;

import com.evreto.commons.types.ArtefactType;

import java.io.Serializable;

/**
 * A stored file of a given type; its content type is "zip" or "gzip".
 */
public class Artefact implements Serializable {

	private ArtefactType type;
	private String contentType;

	public Artefact(ArtefactType type, String contentType) {
		this.type = type;
		// The content type is stored as given; nothing here checks it.
		this.contentType = contentType;
	}

	public ArtefactType getType() {
		return type;
	}

	public String getContentType() {
		return contentType;
	}
}
