package org.meldeno.agent;

import java.io.Serializable;

/**
 * The name an agent system gives an agent, unique among all agent systems on the machine.
 */
public class AgentName implements Serializable {
  private final String _name;

  AgentName(String name) {
    _name = name;
  }

  public String toString() {
    return _name;
  }
}
