/*
 * Sends a fixed byte payload to the agent registered as "ReceiverAgent" in package
 * "samples.perftest", timing each send. The constructor fixes the message count, the pause between
 * sends and the payload size. run looks up the receiver, builds one message and sends it
 * repeatedly, printing the mean and standard deviation of send time every hundred sends. stop sets
 * a volatile flag that the loop checks before each send.
 */
package samples.perftest;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;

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
 * This is sender Agent.
 */

public class SenderAgent implements Agent {

	AgentName	_name;
	ServiceRoot	_svcRoot;
	volatile boolean _shouldStop = false;

	/**
	 * Number of messages to send. Zero means no limit.
	 */
	int _numMessages;
	/**
	 * Pause in milliseconds after each send. Zero still calls Thread.sleep(0).
	 */
	long _interval;
	/**
	 * Payload length in bytes.
	 */
	int _messageSize;

	public SenderAgent(int numMessages, long interval, int messageSize) {

		_numMessages = numMessages;
		_interval = interval;
		_messageSize = messageSize;
	}

	public void init(AgentName name, AgentSystem system) throws JasException {
		System.out.println("Initializing SenderAgent");

		_name = name;
		_svcRoot = system.getServiceRoot();

		System.out.println("SenderAgent initialized");
	}

	public void destroy() {
		System.out.println("Cleaning up SenderAgent");
		System.out.println("SenderAgent cleaned up");
	}

	public void stop() {
		_shouldStop = true;
	}

	public void run() {
		System.out.println("SenderAgent started");

		MessageSender ms = null;
		try {

			AgentDirectoryService ads = _svcRoot.getAgentDirectoryService();
			AgentDescription query = ads.createAgentDescription();
			query.set("NICK", "ReceiverAgent");
			query.set("package", "samples.perftest");
			// Both attributes must match what ReceiverAgent registers, or the search returns
			// nothing and run ends.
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

			// Byte i holds i mod 256, so index 300 holds 44.
			byte[] payload = new byte[_messageSize];
			for (int i = 0; i < _messageSize; i++) {
				payload[i] = (byte) (i & 0xff);
			}
			// One message object is built once and sent every time, so the payload fill cost stays
			// out of the timing.
			TransportMessage sendMsg = ms.createTransportMessage(local);
			sendMsg.getPayload().setMessage(payload);

			long sumTime = 0, sum2Time = 0;
			// i counts sends starting at 1, so i is the number of sends so far when statistics are
			// computed.
			for(long i = 1; ((i <= _numMessages) || (_numMessages == 0)) && ! _shouldStop; i++ ) {

				long t1 = System.currentTimeMillis();
				ms.sendMessage(sendMsg);
				// The elapsed time covers only sendMessage, measured in whole milliseconds.
				long t2 = System.currentTimeMillis() - t1;
				sumTime += t2;
				sum2Time += t2*t2;
				if ((i%100) == 0) {
					double sendTime = (double) sumTime / i;
					// This uses integer arithmetic. For example, after 100 sends with sumTime 250
					// and sum2Time 900, sendTime is 2.5, but var = 9 - 2*2 = 5, so sd is about
					// 2.24.
					long var = sum2Time / i - (sumTime / i) * (sumTime / i);
					double sd = 0;
					// Rounding can make var zero or negative, and then sd stays 0 instead of
					// taking a square root.
					if (var > 0) {
						sd = Math.sqrt(var);
					}
					System.out.println("T2=" + t2 + ", AvgSendTime = " + sendTime
							 + "\tStdDev = " + sd);
				}
				Thread.sleep(_interval);
			}

			ms.close();
			System.out.println("SenderAgent ending normally");

		} catch (Exception e) {
			System.err.println("Exception on SenderAgent");
			e.printStackTrace();
			if (ms != null) ms.close();
		}
	}


	static public void main(String[] args) {
		try {

			int numMessages = 0; // 0 means forever
			long interval = 0; // ms
			int messageSize = 10*1024;
			// Exactly three arguments replace all the defaults, and any other count keeps them. A
			// parse error is caught below and printed.
			if (args.length == 3) {
				numMessages = Integer.parseInt(args[0]);
				interval = Long.parseLong(args[1]);
				messageSize = Integer.parseInt(args[2]);
			}

			System.out.println("Performance Test: Sender Agent");

			// Configure logging mechanism
			Syslog.configure(System.getProperties());

			Syslog.info(SenderAgent.class, "numMessages = \t" + numMessages);
			Syslog.info(SenderAgent.class, "interval = \t" + interval);
			Syslog.info(SenderAgent.class, "messageSize = \t" + messageSize);

    		AgentSystem sys = new AgentSystemFactory().createAgentSystem();
    		sys.startAgent(new SenderAgent(numMessages, interval, messageSize));

			sys.waitForAllAgents();

			// shut down the agent system
			sys.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
