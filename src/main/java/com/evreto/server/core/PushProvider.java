package com.evreto.server.core;

/**
 * This interface defines an abstract push provider.
 */

public interface PushProvider
{
  /**
   * Sends push message via asynchronous service.
   * @param msg The push message.
   */
  
  void queue(PushMessage msg);

  // ------------------------------------------------------------
  
  /**
   * Sends push message via synchronous service.
   * @param msg The push message.
   * @throws Exception If the message could not be sent.
   */
  
  void send(PushMessage msg) throws Exception;
}
