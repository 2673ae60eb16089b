/*
 * Runs a receiving agent that publishes its endpoint in the agent directory under the nick
 * "AgentA" and then consumes messages from it. init binds a new receiver to a local locator and
 * registers that locator, so init must complete before run reads anything. run reads up to ten
 * messages one at a time, then hands delivery to a listener and waits on _stopEvent until stop
 * signals it. destroy deregisters the description and closes the receiver.
 */
package samples.asynchMsg;

import com.renvevik.utils.SyncEvent;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.MessageListener;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * This is Agent A, the receiver side.
 */

public class AgentA implements Agent {

	AgentName		_name;
	ServiceRoot		_svcRoot;
	MessageReceiver 	_receiver;
	Locator			_localLoc;
	AgentDescription	_desc;
	/**
	 * Shared by stop, called from outside, and run: signalling it ends the read loop early and
	 * releases the final wait.
	 */
	SyncEvent		_stopEvent = new SyncEvent();

	public void init(AgentName name, AgentSystem system) throws JasException {
		System.out.println("Initializing AgentA");

		_name = name;
		_svcRoot = system.getServiceRoot();
		
		TransportSystem ts = _svcRoot.getTransportSystem();
	  	_localLoc = ts.newLocalLocator();
		_receiver = ts.newMessageReceiver();
		// The receiver is bound before its locator is registered, so a sender that finds the
		// locator reaches a receiver that is already bound.
		_receiver.bindToLocalLocator(_localLoc);
		
		AgentDirectoryService ads = _svcRoot.getAgentDirectoryService();
		_desc = ads.createAgentDescription();
		_desc.setAgentName(_name);
		// AgentB's directory query matches on this NICK value, so a change here needs the same
		// change there.
		_desc.set("NICK", "AgentA");
		_desc.setLocator(_localLoc);
		ads.register(_desc);
		
		System.out.println("AgentA initialized");
	}

	public void destroy() {
		System.out.println("Cleaning up AgentA");

		try {
  			// A failed deregistration is ignored, and the finally block still closes the receiver.
  			_svcRoot.getAgentDirectoryService().deregister(_desc);
  		} catch (Exception e) {

  		} finally {
  			if (_receiver != null) {
  				try {
  					_receiver.close();
  				} catch (Exception e) {
  				}
  			}
  		}
		System.out.println("AgentA cleaned up");
	}

	public void stop() {
		_stopEvent.signal();
	}

	public void run() {
		System.out.println("AgentA started");

		try
		{
			System.out.println("AgentA waiting for messages");
			
			// The stop check runs only before each read, so a stop signalled during a read takes
			// effect after that read returns.
			for (int i = 0; i < 10 && ! _stopEvent.isSignalled(); i++)
			{

				System.out.println("AgentA waiting for a message " + i);

				TransportMessage recvMsg = _receiver.getMessage();
				// The cast expects a String payload, as AgentB sends. Any other type throws
				// ClassCastException, which the catch below handles by ending run.
				String msg = (String)recvMsg.getPayload().getMessage();

				System.out.println("AgentA received a message from " + recvMsg.getSender() + ": " + msg);
			}
			
	      		// Messages after the first ten go to the listener while this thread waits for the
	      		// stop event.
	      		_receiver.addMessageListener(new AgentAListener());

      			_stopEvent.waitFor();

			System.out.println("Agent A exiting normally");
		}
		catch(Exception e)
		{
			System.err.println("Exception on agent A");
			e.printStackTrace();
			System.out.println("AgentA exiting by error");
		}
	}

	class AgentAListener implements MessageListener {

		public void receiveMessage(TransportMessage msg) {
			
      			String recvMsg = (String) msg.getPayload().getMessage();

			System.out.println("Msg received");
		}
	}
}
