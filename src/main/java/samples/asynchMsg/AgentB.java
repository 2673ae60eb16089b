/*
 * Sends fifty text messages to the agent registered under the nick "AgentA". run looks that agent
 * up in the directory, binds a sender to the locator it finds and sends one new message per
 * iteration. stop only sets a flag that the send loop checks.
 */
package samples.asynchMsg;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * This is Agent B, the sender side.
 */

public class AgentB implements Agent {

	AgentName	_name;
	ServiceRoot	_svcRoot;
	/**
	 * Volatile so a stop call from another thread is seen by the loop in run.
	 */
	volatile boolean _shouldStop = false;

	public void init(AgentName name, AgentSystem system) throws JasException {
		System.out.println("Initializing AgentB");

		_name = name;
		_svcRoot = system.getServiceRoot();

		System.out.println("AgentB initialized");
	}

	public void destroy() {
		System.out.println("Cleaning up AgentB");
		System.out.println("AgentB cleaned up");
	}

	public void stop() {
		_shouldStop = true;
	}

	public void run() {
		System.out.println("AgentB started");

		MessageSender ms = null;
		try {


			AgentDirectoryService ads = _svcRoot.getAgentDirectoryService();
			AgentDescription query = ads.createAgentDescription();
			query.set("NICK", "AgentA");
			// If several agents share the nick, only the first description returned is used.
			AgentDescription[] descs = ads.search(query);
			if (descs.length == 0) {
				System.out.println("AgentA not found");
				return;
			}
			Locator loc = descs[0].getLocator();
			
			TransportSystem ts = _svcRoot.getTransportSystem();
			Locator local = ts.newLocalLocator();
			ms = ts.newMessageSender();
			ms.bindToRemoteLocator(loc);
			
			// The stop flag is checked before each send, so at most fifty messages go out and none
			// after stop is seen.
			for(int i = 0; i < 50; i++ ) {
				
				if (_shouldStop) break;
				
				String msg = "Test message " + i;				
				// Each message names this agent's new local locator as its origin and carries a
				// String payload, which the receiver casts back.
				TransportMessage sendMsg = ms.createTransportMessage(local);
				sendMsg.getPayload().setMessage(msg);
				ms.sendMessage(sendMsg);
				System.out.println("AgentB sent a message to " + loc + ": " + msg);
			}
			
			// If a send throws, the catch below closes the sender.
			ms.close();
			System.out.println("AgentB ending normally");

		} catch (Exception e) {
			System.err.println("Exception on AgentB");
			e.printStackTrace();
			// ms is still null if the lookup or sender creation failed, so the null check keeps
			// this close from throwing.
			if (ms != null) ms.close();
		}
	}
}
