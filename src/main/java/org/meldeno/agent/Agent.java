package org.meldeno.agent;

/**
 * An agent run by an {@link AgentSystem}: init in the starter's thread, run in a thread of its own,
 * stop to ask run to return, destroy once at shutdown.
 */
public interface Agent {
  void init(AgentName agentName, AgentSystem agentSys) throws JasException;

  void run();

  void stop();

  void destroy();
}
