package samples.pingpong;

import com.renvevik.safeguard.acl.AclAgentMessage;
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
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.TransportSystem;

import samples.perftest.TimeStats;

/**
 * This is a simple two node ping-pong JAS application.
 * <p>
 * PingAgent is used together with PongAgent.
 * PingAgent will send a 'PING' message and wait for a reply, 'PONG' message.
 * <p>
 * This is PingAgent implementation.
 * <p>
 * First the agent acquires a <i>Transport System</i>, which provides
 * <i>Message Receivers</i> and <i>Message Senders</i>, with which transport
 * messages can be received and sent: <br>
 * TransportSystem transportSys = _svcRoot.getTransportSystem();
 * <p>
 * The MessageSender is bound to a remote Locator, which is the locator of the
 * recipient to who the messages are intended to be sent.
 * This remote locator is obtained via the Directory Service (see PongAgent),
 * by searching for the pong agent description with nickname "Pong": <br>
 * AgentDirectoryService agentDirectoryService = _svcRoot.getAgentDirectoryService(); <br>
 * AgentDescription description = agentDirectoryService.createAgentDescription(); <br>
 * description.set("NICK", "Pong"); <br>
 * AgentDescription[] descriptions = agentDirectoryService.search(description);
 * <p>
 * The MessageReceiver is bound to a new local Locator, and the transport
 * messages created by the sender are created with this same local locator: <br>
 * Locator localLoc = transportSys.newLocalLocator(); <br>
 * TransportMessage message = sender.createTransportMessage(localLoc);
 * <p>
 * The 'PING' message is set as the payload of the transport message and sent: <br>
 * message.getPayload().setMessage(pingMessage); <br>
 * where: AclAgentMessage pingMessage = new AclAgentMessage(1, "PING", 0);<br>
 * sender.sendMessage(message);
 * <p>
 * The agent then waits on the receiver for the 'PONG' reply: <br>
 * receiver.getMessage();
 */
// Both the sender and the receiver use the TransportSystem obtained from
// the service root to send and receive the messages.
public class PingAgent implements Agent {
  //////////////////////////////////////////////////////////////////////
  //                 PingAgent member fields
  //////////////////////////////////////////////////////////////////////

  // A reference to the service root of the agent system.
  ServiceRoot _svcRoot;
  // Simple SyncEvent flag or signal to notify of stopped Agent.
  SyncEvent _stopEvent = new SyncEvent();

  ///////////////////////////////////////////////////////////////////////
  //    Init method - Initialize the PingAgent. 
  ///////////////////////////////////////////////////////////////////////     
  public void init(AgentName agentName, AgentSystem agentSys)
      throws JasException {
    // Only the service root is kept here. The Pong lookup happens in run, so a Pong agent that is
    // started first has time to register.
    _svcRoot = agentSys.getServiceRoot();
  }

  ///////////////////////////////////////////////////////////////////////
  //    Destroy method - Nothing to release here.
  ///////////////////////////////////////////////////////////////////////
  public void destroy() {
  }

  ///////////////////////////////////////////////////////////////////////
  //    Run method - This is the method which will be executed in the 
  // PingAgent's own thread; it keeps sending pings and waiting for
  // pongs until the agent is stopped.
  // All of the PingAgent behavior is encapsulated here.
  ///////////////////////////////////////////////////////////////////////  
  public void run() {
    // Both start as null so that finally can close whatever was created. If setup fails before one
    // exists, close() on null throws NullPointerException, and the surrounding catch(Exception)
    // swallows it.
    MessageSender sender = null;
    MessageReceiver receiver = null;
    try {
      // Try to find pong in the agent directory service.
      AgentDirectoryService agentDirectoryService = _svcRoot
          .getAgentDirectoryService();

      // The description is used only as a search template. Its one field, NICK, must match the
      // value PongAgent registers.
      AgentDescription description = agentDirectoryService
          .createAgentDescription();

      // Set nick name in search description     
      description.set("NICK", "Pong");

      // Search for agent descriptions with the nick pong
      AgentDescription[] descriptions = agentDirectoryService
          .search(description);

      // With no match, run returns at once and the agent ends. If several agents match, only the
      // first description is used.
      if (descriptions.length == 0) {
        System.err.println("PingAgent: Couldn't find Pong agent description");
        return;
      }

      // Then we pick the remote pong agent locator.
      Locator locator = descriptions[0].getLocator();

      // Get the transport system in which the messages are sent and
      // the responses are expected.
      TransportSystem transportSys = _svcRoot.getTransportSystem();

      // Create a sender for the given transport system.
      sender = transportSys.newMessageSender();

      // We need to set the designation point of the messages that
      // we are going to send.
      sender.bindToRemoteLocator(locator);

      // Create a local locator to receive the replies on.
      Locator localLoc = transportSys.newLocalLocator();

      // Now we create a Message Receiver for the messages that we receive.
      receiver = transportSys.newMessageReceiver();

      // We now bind our receiver to this local locator, the same one
      // the sent messages are created with.
      receiver.bindToLocalLocator(localLoc);

      // Start clock
      TimeStats stats = new TimeStats();
      // The clock is reset once, before the loop. Each start/stop pair then brackets one ping/pong
      // round trip.
      stats.reset();

      // Send message and get response
      // While we haven't been stopped, keep doing stuff.
      while (!_stopEvent.isSignalled()) {
        // Start timer
        stats.start();

        // Create a message with payload
        TransportMessage message = sender.createTransportMessage(localLoc);

        // Set Ping message
        AclAgentMessage pingMessage = new AclAgentMessage(
            1, "PING", 0);
        // The receiver was bound to localLoc before the first ping is sent, so a reply that comes
        // back quickly still has a bound receiver to arrive at.
        message.getPayload().setMessage(pingMessage);

        sender.sendMessage(message);

        System.out.print("Ping sent. Waiting for a Pong... ");

        // Get the message we receive and print its subject.
        try {
          // This call blocks until a message arrives. The stop flag is checked only between
          // rounds, so stop() takes effect only after this wait ends.
          message = receiver.getMessage();

          // Any payload that is not an AclAgentMessage throws ClassCastException here. It is not
          // caught in run, but finally still closes the sender and receiver.
          pingMessage = (AclAgentMessage) message.getPayload().getMessage();

          // On InterruptedException this print is skipped and the loop ends untimed, with the
          // interrupt kept.
          System.out.println("Pong received! (" + pingMessage.getSubject() + ")");
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          break;
        }

        // Stop timer
        stats.stop();
      }
    } catch (JasException e) {
      // Any JasException from setup or from a send ends the loop for good. Only the message is
      // printed, not the stack trace.
      System.err.println("PingAgent error executing: " + e.getMessage());
    } finally {
      // Clean up
      try {
        // Each close has its own try, so a failure closing the receiver does not stop the sender
        // from being closed.
        receiver.close();
      } catch (Exception e) {
        // Do nothing.
      }

      try {
        sender.close();
      } catch (Exception e) {
        // Do nothing
      }
    }
  }

  /**
   * This only sets the flag. It does not wake a thread that is blocked in receiver.getMessage().
   */
  public void stop() {
    _stopEvent.signal();
  }
}
