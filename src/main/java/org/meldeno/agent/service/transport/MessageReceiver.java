package org.meldeno.agent.service.transport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;

/**
 * Gets the messages sent to the local locator it is bound to: queued for getMessage until a listener
 * is added, then the queued and all later messages go to the listeners.
 */
public class MessageReceiver {
  private final TransportSystem _transportSys;
  private final Queue<TransportMessage> _queue = new ArrayDeque<>();
  private final List<MessageListener> _listeners = new ArrayList<>();
  private boolean _closed;

  MessageReceiver(TransportSystem transportSys) {
    _transportSys = transportSys;
  }

  public void bindToLocalLocator(Locator locator) {
    _transportSys.bind(locator, this);
  }

  /**
   * Blocks for the next message; throws once the receiver or its transport is closed.
   */
  public synchronized TransportMessage getMessage() throws JasException, InterruptedException {
    while (_queue.isEmpty() && !_closed) {
      wait();
    }
    if (_closed) {
      throw new JasException("Message receiver closed");
    }
    return _queue.remove();
  }

  public synchronized void addMessageListener(MessageListener listener) throws JasException {
    if (_closed) {
      throw new JasException("Message receiver closed");
    }
    _listeners.add(listener);
    while (!_queue.isEmpty()) {
      listener.receiveMessage(_queue.remove());
    }
  }

  public synchronized void close() throws JasException {
    _closed = true;
    _transportSys.unbind(this);
    notifyAll();
  }

  synchronized void deliver(TransportMessage message) {
    if (_listeners.isEmpty()) {
      _queue.add(message);
      notifyAll();
    }
    for (MessageListener listener : _listeners) {
      listener.receiveMessage(message);
    }
  }
}
