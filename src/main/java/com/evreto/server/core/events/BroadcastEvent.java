package com.evreto.server.core.events;

import java.io.Serializable;

/**
 * Payload for the BROADCAST_MESSAGE topic.
 */
public class BroadcastEvent implements Serializable
{
}
