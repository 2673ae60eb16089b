package com.renvevik.utils;

/**
 * A flag that is signalled once and that threads can wait for.
 */
public class SyncEvent {
  private boolean _signalled;

  public synchronized void signal() {
    _signalled = true;
    notifyAll();
  }

  public synchronized boolean isSignalled() {
    return _signalled;
  }

  public synchronized void waitFor() throws InterruptedException {
    while (!_signalled) {
      wait();
    }
  }
}
