/*
 * Creates and holds one agent system's directory and transport, which the getters hand out.
 */
package org.meldeno.agent.service;

import org.meldeno.agent.JasException;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * The services of one agent system.
 */
public class ServiceRoot {
  private final TransportSystem _transportSys;
  private final AgentDirectoryService _directory;

  public ServiceRoot() throws JasException {
    _directory = new AgentDirectoryService();
    // Created after the directory, so a transport that cannot open fails only once the directory
    // folder exists.
    _transportSys = new TransportSystem();
  }

  public TransportSystem getTransportSystem() {
    return _transportSys;
  }

  public AgentDirectoryService getAgentDirectoryService() {
    return _directory;
  }
}
