package org.meldeno.agent.service.directory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.Locator;

/**
 * A directory entry: the agent's name, its attributes and the locator it receives messages on. As a
 * search query only the attributes count.
 */
public class AgentDescription implements Serializable {
  AgentName _name;
  final Map<String, String> _attributes = new HashMap<>();
  private Locator _locator;

  public void setAgentName(AgentName name) {
    _name = name;
  }

  public void set(String attribute, String value) {
    _attributes.put(attribute, value);
  }

  public void setLocator(Locator locator) {
    _locator = locator;
  }

  public Locator getLocator() {
    return _locator;
  }
}
