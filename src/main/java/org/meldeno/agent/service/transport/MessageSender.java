/*
 * Opens one TCP connection to a remote locator's transport and writes serialized transport
 * messages over it. bindToRemoteLocator must come first, and close hands the socket back to the
 * transport, which closes it.
 */
package org.meldeno.agent.service.transport;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;

/**
 * Sends messages, in order, to the remote locator it is bound to.
 */
public class MessageSender {
  private final TransportSystem _transportSys;
  private Socket _socket;
  private ObjectOutputStream _out;

  MessageSender(TransportSystem transportSys) {
    _transportSys = transportSys;
  }

  public void bindToRemoteLocator(Locator locator) throws JasException {
    try {
      _socket = new Socket(locator.getHost(), locator.getPort());
      _out = new ObjectOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
      // The receiving transport reads this id before anything else to pick the receiver. The flush
      // sends it and the stream header at once, before any message.
      _out.writeInt(locator.getId());
      _out.flush();
    } catch (IOException e) {
      // The socket is still null if the connect failed, and close then does nothing.
      close();
      throw new JasException("Cannot reach " + locator, e);
    }
    // If the transport closed meanwhile, the socket is closed and the bind fails, so no connection
    // is left that close would miss.
    if (!_transportSys.track(_socket)) {
      close();
      throw new JasException("Transport closed");
    }
  }

  public TransportMessage createTransportMessage(Locator sender) {
    return new TransportMessage(sender);
  }

  /**
   * Writes the message whole, also when the same message object was sent before.
   */
  public synchronized void sendMessage(TransportMessage message) throws JasException {
    try {
      _out.reset();
      _out.writeObject(message);
      _out.flush();
    } catch (IOException e) {
      throw new JasException("Cannot send to " + _socket.getRemoteSocketAddress(), e);
    }
  }

  public void close() {
    if (_socket != null) {
      // Untracking also closes the socket, and with it the output stream.
      _transportSys.untrack(_socket);
    }
  }
}
