package samples.perftest;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * This is a sample system scenario which starts the receiver agent.
 */

public class ReceiverScenario {


	/**
	 * Main entry point
	 * @param args	Unused.
	 */
	static public void main(String[] args) {
		try {
			// Configure logging mechanism
			Syslog.configure(System.getProperties());

			System.out.println("Receiver Scenario: ");
			AgentSystem sys = new AgentSystemFactory().createAgentSystem();
			// Same as ReceiverAgent.main except the agent is started by class name. The system is
			// shut down once waitForAllAgents returns.
			sys.startAgent("samples.perftest.ReceiverAgent");
			sys.waitForAllAgents();
			// shut down the agent system
			sys.shutdown();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
