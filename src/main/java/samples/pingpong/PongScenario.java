package samples.pingpong;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * <p>Title: PongScenario</p>
 * <p>Description: Pong scenario example.</p>
 *
 */
public class PongScenario {
  public PongScenario() {
  }

  /**
   * Main method
   * @param args  unused
   */
  public static void main(String [] args) {
    try {
      // Configure Jas syslog (log tracing)
      Syslog.configure(0);
      
      // Only a Pong agent runs here. It waits until it is stopped, answering pings from any agent
      // that finds it in the directory.
      System.out.println("Pong Scenario: ");

      // Create Agent System
      AgentSystem agentSys = new AgentSystemFactory().createAgentSystem();

      // Start Agents
      agentSys.startAgent(new PongAgent());

      // Wait for all
      agentSys.waitForAllAgents();

      // Shutdown
      agentSys.shutdown();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }
}
