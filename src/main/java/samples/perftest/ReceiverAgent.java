/*
 * Registers a receiving agent under the nick "ReceiverAgent" and the attribute package
 * "samples.perftest", then measures how many messages arrive per wall-clock second. init binds a
 * receiver to a local locator and publishes it. run registers this object as the message listener
 * and waits on _stopEvent until stop signals it. receiveMessage keeps a per-second counter and a
 * running maximum, and prints both when a new second begins. main starts the agent in its own
 * agent system.
 */
package samples.perftest;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;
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
 * This is receiver Agent side.
 */

public class ReceiverAgent implements Agent, MessageListener {

	AgentName		_name;
	ServiceRoot		_svcRoot;
	MessageReceiver 	_receiver;
	Locator			_localLoc;
	AgentDescription	_desc;
	/**
	 * The second, in epoch seconds, that _nMsgPerSec counts. It starts at 0, so the first message
	 * always opens a new second.
	 */
	long			_lastSec;
	/**
	 * _nMsgPerSec counts messages in _lastSec, and _maxMsgPerSec is the highest finished count
	 * seen so far.
	 */
	int				_maxMsgPerSec, _nMsgPerSec;
	SyncEvent		_stopEvent = new SyncEvent();

	public void init(AgentName name, AgentSystem system) throws JasException {
		System.out.println("Initializing ReceiverAgent");

		_name = name;
		_svcRoot = system.getServiceRoot();
		
		TransportSystem ts = _svcRoot.getTransportSystem();
	  	_localLoc = ts.newLocalLocator();
		_receiver = ts.newMessageReceiver();
		_receiver.bindToLocalLocator(_localLoc);
		
		AgentDirectoryService ads = _svcRoot.getAgentDirectoryService();
		_desc = ads.createAgentDescription();
		_desc.setAgentName(_name);
		_desc.set("NICK", "ReceiverAgent");
		_desc.set("package", "samples.perftest");
		_desc.setLocator(_localLoc);
		ads.register(_desc);
		
		System.out.println("ReceiverAgent initialized");
	}

	public void destroy() {
		System.out.println("Cleaning up ReceiverAgent");

		try {
  			_svcRoot.getAgentDirectoryService().deregister(_desc);
  		} catch (Exception e) {
  			e.printStackTrace();

  		} finally {
  			if (_receiver != null) {
  				try {
  					_receiver.close();
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  		}
		System.out.println("ReceiverAgent cleaned up");
	}

	public void stop() {
		_stopEvent.signal();
	}

	public void run() {
		System.out.println("ReceiverAgent started");

		try
		{
	      		// This object is its own listener, so all counting happens in receiveMessage on
	      		// whatever thread delivers the messages.
	      		_receiver.addMessageListener(this);

      			_stopEvent.waitFor();

			System.out.println("Agent A exiting normally");
		}
		catch(Exception e)
		{
			System.err.println("Exception on agent A");
			e.printStackTrace();
			System.out.println("ReceiverAgent exiting by error");
		}
	}

	/**
	 * Each message adds to the count for the current second. A count is folded into the maximum
	 * and printed only when a message from a later second arrives, so the last second is never
	 * reported. Example: arrivals at 1000.2 s, 1000.7 s and 1001.1 s give counts of 1 and then 2.
	 * The third arrival prints "nMsgPerSec = 2, Max = 2" and resets the count to 1.
	 */
	public void receiveMessage(TransportMessage msg) {
			
      	msg.getPayload().getMessage();
      	// Integer division truncates milliseconds to whole seconds, which form the bucket key.
      	long now = System.currentTimeMillis() / 1000;
      	if (now == _lastSec) {
      		_nMsgPerSec++;
      	} else {
      		if (_nMsgPerSec > _maxMsgPerSec) {
      			_maxMsgPerSec = _nMsgPerSec;
      		}
      		// Seconds with only one message are folded into the maximum but not printed.
      		if (_nMsgPerSec > 1) {
	      		System.out.println("nMsgPerSec = " + _nMsgPerSec
	      				+ ", Max = " + _maxMsgPerSec);
	      	}
      		_lastSec = now;
      		// The count restarts at 1 because the message being handled belongs to the new second.
      		_nMsgPerSec = 1;
      	}
	}

	/**
	 * Starts an agent system running this agent.
	 * @param args	Unused.
	 */
	static public void main(String[] args) {
		try {
			System.out.println("Performance Test: Receiver Agent");

			// Configure logging mechanism
			Syslog.configure(System.getProperties());

    		AgentSystem sys = new AgentSystemFactory().createAgentSystem();
    		sys.startAgent(new ReceiverAgent());

			sys.waitForAllAgents();

			// shut down the agent system
			sys.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
