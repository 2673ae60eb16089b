package samples.perftest;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

import org.meldeno.agent.AgentSystem;

/**
 * This is a sample system scenario with two agents which communicate with each other.
 */

public class SenderReceiverScenario {


	/**
	 * Main entry point
	 * @param args	Optional: number of messages, interval in ms, message size.
	 */
	static public void main(String[] args) {
		try {

			// Same defaults and argument rule as SenderAgent.main; 10*1024 is 10240 bytes.
			int numMessages = 0; // 0 means forever
			long interval = 0; // ms
			int messageSize = 10*1024;
			if (args.length == 3) {
				numMessages = Integer.parseInt(args[0]);
				interval = Long.parseLong(args[1]);
				messageSize = Integer.parseInt(args[2]);
			}

			// Configure logging mechanism
			Syslog.configure(System.getProperties());

			System.out.println("SenderReceiver Scenario: ");
			Syslog.info(SenderAgent.class, "numMessages = \t" + numMessages);
			Syslog.info(SenderAgent.class, "interval = \t" + interval);
			Syslog.info(SenderAgent.class, "messageSize = \t" + messageSize);

			AgentSystem sys = new AgentSystemFactory().createAgentSystem();
			// The receiver starts first, and the 5 s sleep lets it register before the sender's
			// single directory search.
			sys.startAgent("samples.perftest.ReceiverAgent");
			Thread.sleep(5000);

			sys.startAgent(new SenderAgent(numMessages, interval, messageSize));

			// With numMessages 0 the sender runs until stopped, and the receiver always waits for
			// a stop.
			sys.waitForAllAgents();
			// shut down the agent system
			sys.shutdown();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
