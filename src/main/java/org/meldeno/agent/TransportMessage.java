package org.meldeno.agent;

import java.io.Serializable;

/**
 * A message as the transport carries it: the sender's locator and a payload.
 */
public class TransportMessage implements Serializable {
  private final Locator _sender;
  private final Payload _payload = new Payload();

  public TransportMessage(Locator sender) {
    _sender = sender;
  }

  public Locator getSender() {
    return _sender;
  }

  public Payload getPayload() {
    return _payload;
  }

  /**
   * The carried object: a String, a byte[] or an AgentMessage.
   */
  public static class Payload implements Serializable {
    private Object _message;

    public Object getMessage() {
      return _message;
    }

    public void setMessage(Object message) {
      _message = message;
    }
  }
}
