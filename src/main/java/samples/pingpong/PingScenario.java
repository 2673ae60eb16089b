package samples.pingpong;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * <p>Title: PingScenario</p>
 * <p>Description: Ping scenario example.</p>
 *
 */
public class PingScenario {
  
  /**
   * Main method
   * @param args unused
   */
  public static void main(String [] args) {
    try {
      // Configure Jas syslog (log tracing)
      Syslog.configure(0);

      // Only a Ping agent is started here. If the directory search finds no "Pong" description,
      // the agent ends at once.
      System.out.println("Ping Scenario: ");
      
      // Create Agent System
      AgentSystem agentSys = new AgentSystemFactory().createAgentSystem();
      
      // Start Agents
      agentSys.startAgent(new PingAgent());
      
      // Wait for all
      agentSys.waitForAllAgents();
      
      // Shutdown
      agentSys.shutdown();
    } catch (Throwable ex) {
      // Catching Throwable covers any failure from agent system creation through shutdown.
      ex.printStackTrace();
    }
  }
}
