package com.evreto.server.core.data;

public enum QueryParam {
	/* Control */
	DESC_ORDER,
	
	/* Timestamps for Observations */
	FROM_TIME,
	TO_TIME,
	
	/* Device ID for Observations */
	DEVICE_ID,
	
	/* Keys for Observations related to Objects */
	OBJECT_ID_MATCH,
	/**
	 * Matches a set of object ids, while OBJECT_ID_MATCH matches a single one.
	 */
	OBJECT_IDS_MATCH,
	
	/* Event data keys */
	EVENT_TYPE,
	EVENT_SEVERITY,
	EVENT_FACILITY,
	EVENT_MESSAGE_MATCH,
	
	/* Observation type search */
	OBSERVATION_TYPE,
	OBSERVATION_TYPES,
	
	/* Bookmark data search */
	BOOKMARK_TEXT_MATCH,
	
	/* Contextual data */
	CONTEXT_MATCH,
	SUBCONTEXT_MATCH,
	/**
	 * Grouped with the contextual keys, though it matches nothing by itself.
	 */
	ENSURE_EDGES,
	
	/* Run data */
	STATE,
	START_REASON,
	STOP_REASON;
}
