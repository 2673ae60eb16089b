package org.meldeno.agent;

import java.io.Serializable;

/**
 * Where a message receiver is reached: the host and port of its agent system's transport and an id
 * unique in that system.
 */
public class Locator implements Serializable {
  private final String _host;
  private final int _port;
  private final int _id;

  public Locator(String host, int port, int id) {
    _host = host;
    _port = port;
    _id = id;
  }

  public String getHost() {
    return _host;
  }

  public int getPort() {
    return _port;
  }

  public int getId() {
    return _id;
  }

  public String toString() {
    return _host + ":" + _port + "/" + _id;
  }
}
