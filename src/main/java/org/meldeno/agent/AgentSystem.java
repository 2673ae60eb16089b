package org.meldeno.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.meldeno.agent.service.ServiceRoot;

/**
 * Runs agents: each one gets a unique name, its init in the caller's thread and its run in a thread
 * of its own. A JVM shutdown hook calls shutdown, so Ctrl-C stops and destroys the agents.
 */
public class AgentSystem {
  /** How long shutdown lets stopped agents finish before it closes the transport under them. */
  private static final long STOP_GRACE_MS = 2000;
  private static final AtomicInteger _agentCount = new AtomicInteger();

  private final ServiceRoot _svcRoot;
  private final List<Agent> _agents = new ArrayList<>();
  private final List<Thread> _threads = new ArrayList<>();
  private boolean _shutdown;

  public AgentSystem() throws JasException {
    _svcRoot = new ServiceRoot();
    Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
  }

  public ServiceRoot getServiceRoot() {
    return _svcRoot;
  }

  public void startAgent(String className) throws JasException {
    try {
      startAgent((Agent) Class.forName(className).getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException e) {
      throw new JasException("Cannot create agent " + className, e);
    }
  }

  public void startAgent(Agent agent) throws JasException {
    AgentName name = new AgentName(agent.getClass().getSimpleName() + "-"
        + ProcessHandle.current().pid() + "-" + _agentCount.incrementAndGet());
    synchronized (this) {
      _agents.add(agent);
    }
    agent.init(name, this);
    Thread thread = new Thread(agent::run, name.toString());
    synchronized (this) {
      _threads.add(thread);
    }
    thread.start();
  }

  /**
   * Returns once the run of every agent started so far has returned.
   */
  public void waitForAllAgents() throws InterruptedException {
    for (Thread thread : threads()) {
      thread.join();
    }
  }

  /**
   * Stops the running agents and waits for them, closing the transport once the grace time is over
   * so that a run blocked on a receiver ends too; then destroys each agent. A second call does
   * nothing.
   */
  public synchronized void shutdown() {
    if (_shutdown) {
      return;
    }
    _shutdown = true;
    for (Agent agent : _agents) {
      agent.stop();
    }
    long deadline = System.currentTimeMillis() + STOP_GRACE_MS;
    try {
      for (Thread thread : _threads) {
        thread.join(Math.max(1, deadline - System.currentTimeMillis()));
      }
      _svcRoot.getTransportSystem().close();
      for (Thread thread : _threads) {
        thread.join();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    for (Agent agent : _agents) {
      agent.destroy();
    }
  }

  private synchronized List<Thread> threads() {
    return new ArrayList<>(_threads);
  }
}
