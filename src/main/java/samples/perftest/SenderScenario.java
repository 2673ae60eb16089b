package samples.perftest;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * This is a sample system scenario which starts the sender agent.
 */

public class SenderScenario {


	/**
	 * Main entry point
	 * @param args	Optional: number of messages, interval in ms, message size.
	 */
	static public void main(String[] args) {
		try {

			int numMessages = 0; // 0 means forever
			long interval = 0; // ms
			int messageSize = 10*1024;
			// Arguments are used only when exactly three are given; otherwise the defaults stand.
			if (args.length == 3) {
				numMessages = Integer.parseInt(args[0]);
				interval = Long.parseLong(args[1]);
				messageSize = Integer.parseInt(args[2]);
			}

			// Configure logging mechanism
			Syslog.configure(System.getProperties());

			System.out.println("Sender Scenario: ");
			Syslog.info(SenderAgent.class, "numMessages = \t" + numMessages);
			Syslog.info(SenderAgent.class, "interval = \t" + interval);
			Syslog.info(SenderAgent.class, "messageSize = \t" + messageSize);

			AgentSystem sys = new AgentSystemFactory().createAgentSystem();

			// Only the sender runs here. A ReceiverAgent must already be registered in the
			// directory this system searches, or the sender reports "not found" and ends.
			sys.startAgent(new SenderAgent(numMessages, interval, messageSize));

			sys.waitForAllAgents();
			// shut down the agent system
			sys.shutdown();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
