package com.renvevik.safeguard.acl;

import org.meldeno.agent.AgentMessage;

/**
 * An agent message in the agent communication language: a performative, a subject and the id of the
 * conversation it belongs to.
 */
public class AclAgentMessage extends AgentMessage {
  private final int _conversationId;

  public AclAgentMessage(int performative, String subject, int conversationId) {
    super(performative, subject);
    _conversationId = conversationId;
  }
}
