/*
 * Creates a new agent system on each call, passing on its JasException when the system cannot
 * start.
 */
package com.renvevik.safeguard;

import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;

/**
 * Creates agent systems.
 */
public class AgentSystemFactory {
  public AgentSystem createAgentSystem() throws JasException {
    return new AgentSystem();
  }
}
