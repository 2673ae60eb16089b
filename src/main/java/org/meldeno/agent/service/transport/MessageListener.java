package org.meldeno.agent.service.transport;

import org.meldeno.agent.TransportMessage;

/**
 * Takes the messages of a receiver it is added to.
 */
public interface MessageListener {
  void receiveMessage(TransportMessage message);
}
