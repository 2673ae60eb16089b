package org.meldeno.agent;

import java.io.Serializable;

/**
 * A message between agents: a type and a subject, which {@link AgentMessageProcessor} dispatches on.
 */
public class AgentMessage implements Serializable {
  private final int _type;
  private final String _subject;

  public AgentMessage(int type, String subject) {
    _type = type;
    _subject = subject;
  }

  public int getType() {
    return _type;
  }

  public String getSubject() {
    return _subject;
  }
}
