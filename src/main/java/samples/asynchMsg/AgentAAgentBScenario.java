package samples.asynchMsg;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * This is a sample system scenario with two agents which communicate with each other.
 */

public class AgentAAgentBScenario {

	/**
	 * Kick start two agents.
	 *
	 * @exception	Exception	If anything goes wrong
	 */
	public void run() throws Exception {
		AgentSystem sys = new AgentSystemFactory().createAgentSystem();
		// AgentA is started by class name and AgentB by instance. The sleep gives AgentA time to
		// register, because AgentB searches only once and ends if nothing is found.
		sys.startAgent("samples.asynchMsg.AgentA");
		
		// wait a bit for the other agent to bootstrap
		
		Thread.sleep(5000);

		sys.startAgent(new AgentB());
		sys.waitForAllAgents();
		sys.shutdown();
	}

	/**
	 * Main entry point
	 * @param args	Unused.
	 */
	static public void main(String[] args) {
		try {
			System.out.println("AgentAAgentB Scenario");

			AgentAAgentBScenario scen = new AgentAAgentBScenario();

			// Configure logging mechanism
			Syslog.configure(System.getProperties());

			scen.run();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
