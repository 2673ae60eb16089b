package org.meldeno.agent;

/**
 * Handles the agent messages that an {@link AgentMessageProcessor} dispatches to it.
 */
public interface AgentMessageHandler {
  void handle(Locator sender, AgentMessage message);
}
