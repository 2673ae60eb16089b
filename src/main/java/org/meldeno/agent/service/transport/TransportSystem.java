package org.meldeno.agent.service.transport;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;

/**
 * Message transport over TCP on the loopback address with Java serialization. Each agent system
 * listens on one port that the OS picks; a connection from a sender starts with the id of the
 * locator its messages go to, then carries the messages, each read in the connection's own thread
 * and handed to the receiver bound to that locator.
 */
public class TransportSystem {
  private final ServerSocket _server;
  private final AtomicInteger _lastId = new AtomicInteger();
  private final Map<Integer, MessageReceiver> _receivers = new ConcurrentHashMap<>();
  private final Set<Closeable> _open = ConcurrentHashMap.newKeySet();

  public TransportSystem() throws JasException {
    try {
      _server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    } catch (IOException e) {
      throw new JasException("Cannot open the transport", e);
    }
    daemon(this::accept, "transport-" + _server.getLocalPort());
  }

  public Locator newLocalLocator() {
    return new Locator(_server.getInetAddress().getHostAddress(), _server.getLocalPort(),
        _lastId.incrementAndGet());
  }

  public MessageReceiver newMessageReceiver() {
    return new MessageReceiver(this);
  }

  public MessageSender newMessageSender() {
    return new MessageSender(this);
  }

  /**
   * Closes the port, every connection and every receiver, so that a blocked getMessage throws.
   */
  public void close() {
    try {
      _server.close();
    } catch (IOException e) {
      // Already closed.
    }
    for (Closeable open : _open) {
      closeQuietly(open);
    }
    for (MessageReceiver receiver : _receivers.values()) {
      try {
        receiver.close();
      } catch (JasException e) {
        // Closing a receiver releases nothing that can fail.
      }
    }
  }

  void bind(Locator locator, MessageReceiver receiver) {
    _receivers.put(locator.getId(), receiver);
  }

  void unbind(MessageReceiver receiver) {
    _receivers.values().remove(receiver);
  }

  /**
   * Keeps a connection to close with the transport; false once the transport is closed.
   */
  boolean track(Closeable open) {
    _open.add(open);
    if (_server.isClosed()) {
      _open.remove(open);
      return false;
    }
    return true;
  }

  void untrack(Closeable open) {
    _open.remove(open);
    closeQuietly(open);
  }

  private void accept() {
    try {
      while (true) {
        Socket socket = _server.accept();
        if (track(socket)) {
          daemon(() -> read(socket), "transport-" + socket.getRemoteSocketAddress());
        } else {
          closeQuietly(socket);
        }
      }
    } catch (IOException e) {
      // The transport is closed.
    }
  }

  private void read(Socket socket) {
    try (ObjectInputStream in = new ObjectInputStream(
        new BufferedInputStream(socket.getInputStream()))) {
      int id = in.readInt();
      while (true) {
        TransportMessage message = (TransportMessage) in.readObject();
        MessageReceiver receiver = _receivers.get(id);
        if (receiver != null) {
          receiver.deliver(message);
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      // The sender closed the connection, or the transport is closed.
    } finally {
      untrack(socket);
    }
  }

  private static void daemon(Runnable task, String name) {
    Thread thread = new Thread(task, name);
    thread.setDaemon(true);
    thread.start();
  }

  private static void closeQuietly(Closeable open) {
    try {
      open.close();
    } catch (IOException e) {
      // Nothing left to release.
    }
  }
}
