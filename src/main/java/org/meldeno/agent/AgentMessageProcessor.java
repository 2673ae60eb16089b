/*
 * Routes each agent message to one handler, chosen by its type and subject together. Handlers are
 * kept under a combined key, and process unwraps the transport payload, looks that key up and
 * calls the handler with the sender's locator.
 */
package org.meldeno.agent;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches the agent message carried by a transport message to the handler registered for its
 * type and subject.
 */
public class AgentMessageProcessor {
  private final Map<String, AgentMessageHandler> _handlers = new HashMap<>();

  public void registerHandler(int type, String subject, AgentMessageHandler handler) {
    // Registering the same type and subject again replaces the earlier handler.
    _handlers.put(key(type, subject), handler);
  }

  public void process(TransportMessage message) throws JasException {
    Object payload = message.getPayload().getMessage();
    if (!(payload instanceof AgentMessage)) {
      throw new JasException("Not an agent message: " + payload);
    }
    AgentMessage agentMessage = (AgentMessage) payload;
    String key = key(agentMessage.getType(), agentMessage.getSubject());
    AgentMessageHandler handler = _handlers.get(key);
    // An unregistered pair fails rather than being dropped, for example type 2 with PING when only
    // 1/PING is registered.
    if (handler == null) {
      throw new JasException("No handler for message " + key);
    }
    handler.handle(message.getSender(), agentMessage);
  }

  private static String key(int type, String subject) {
    return type + "/" + subject;
  }
}
