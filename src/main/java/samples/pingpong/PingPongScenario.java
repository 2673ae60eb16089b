package samples.pingpong;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * <p>Title: PingPongScenario</p>
 * <p>Description: Simple ping-pong scenario example.
 * </p>
 *
 */
public class PingPongScenario {

  public PingPongScenario() {
  }

  /**
   * Main method
   * @param args  unused
   */
  public static void main(String [] args) {
    try {
      // Configure Jas syslog (log tracing)
      Syslog.configure(0);

      System.out.println("PingPong Scenario: ");

      // Create Agent System
      AgentSystem agentSys = new AgentSystemFactory().createAgentSystem();

      // Pong must start first, because PingAgent searches for it only once and exits if it finds
      // nothing. The 2000 ms sleep below gives Pong time to register.
      PongAgent pongAgent = new PongAgent();

      // Start Agents
      agentSys.startAgent(pongAgent);

      // Give the pong agent time to register before ping searches for it
      Thread.sleep(2000);

      // PingAgent loops until it is stopped, so waitForAllAgents returns only after the agents
      // stop.
      agentSys.startAgent(new PingAgent());

      // Wait for all
      agentSys.waitForAllAgents();

      // Shutdown
      agentSys.shutdown();
    } catch (Throwable ex) {
      // Catching Throwable also covers InterruptedException from the sleep.
      ex.printStackTrace();
    }
  }
}
