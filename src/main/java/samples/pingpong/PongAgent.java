package samples.pingpong;

import com.renvevik.safeguard.acl.AclAgentMessage;
import com.renvevik.utils.SyncEvent;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentMessage;
import org.meldeno.agent.AgentMessageHandler;
import org.meldeno.agent.AgentMessageProcessor;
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
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * This is a simple two node ping-pong JAS application.
 * <P>PongAgent is used together with PingAgent.
 * PingAgent will send a 'PING' message and wait for a reply, 'PONG' message.
 *
 * This is the PongAgent implementation.
 * <P>See more information about how it works in the PingAgent.
 */
public class PongAgent implements Agent {
  //////////////////////////////////////////////////////////////////////
  //        Pong Agent fields
  //////////////////////////////////////////////////////////////////////  
  // Current agent name.
  AgentName _name;

  // Reference to the service root.
  ServiceRoot _svcRoot;

  // Locator from Transport System.
  Locator _localLoc;

  // Message Receiver bound to the local locator.
  MessageReceiver _receiver;

  // Simple SyncEvent flag or signal to notify of stopped Agent.
  SyncEvent _stopEvent = new SyncEvent();

  //////////////////////////////////////////////////////////////////////
  //        Init method - Implements
  //        Agent.init(AgentName, AgentSystem)
  //////////////////////////////////////////////////////////////////////
  public void init(AgentName agentName, AgentSystem agentSys) throws 
      JasException {
    // Store the agent name.    
    _name = agentName;

    // Get reference to the service root we are in.
    _svcRoot = agentSys.getServiceRoot();

    // Get transport system.
    TransportSystem transportSys = _svcRoot.getTransportSystem();

    // Create local locator and message receiver.
    _localLoc = transportSys.newLocalLocator();
    // The receiver is created and bound before the description is registered, so the locator
    // published below can already take messages.
    _receiver = transportSys.newMessageReceiver();

    // Attach receiver to local locator
    _receiver.bindToLocalLocator(_localLoc);

    // Register the agent in the directory service.
    // Get agent directory service    
    AgentDirectoryService agentDirectoryService = _svcRoot.getAgentDirectoryService();

    // Create a description
    AgentDescription description = agentDirectoryService.createAgentDescription();
    // The name is used for deregistration in destroy. NICK must equal the string PingAgent
    // searches for. The locator is where pings get sent.
    description.setAgentName(_name);
    description.set("NICK", "Pong");
    description.setLocator(_localLoc);

    // Register this agent under 'nick' field
    agentDirectoryService.register(description);
  }

  //////////////////////////////////////////////////////////////////////
  //        Destroy method - Implements
  //        Agent.destroy()
  //////////////////////////////////////////////////////////////////////
  public void destroy() {
    try {
      // Deregister from directory.
      AgentDirectoryService agentDirectoryService = _svcRoot.getAgentDirectoryService();
      // Only the agent name is set, because deregistration here identifies the entry by that name.
      AgentDescription description = agentDirectoryService.createAgentDescription();
      description.setAgentName(_name);

      // Deregister this agent by its name
      agentDirectoryService.deregister(description);
    } catch (JasException ex) {
      System.err.println("PongAgent error deregistering: " + ex.getMessage());
    }

    // This has its own try, so a failed deregistration does not leave the receiver open.
    try {
      // Close transport receiver.
      _receiver.close();
    } catch (JasException ex) {
      System.err.println("PongAgent error closing receiver: " + 
                         ex.getMessage());
    }
  }

  //////////////////////////////////////////////////////////////////////
  //        Run method - Implements
  //        Agent.run()
  // The run method consists of waiting for PING
  //               messages.
  //////////////////////////////////////////////////////////////////////
  public void run() {
    try {
      // Here we simply make the agent wait for and reply to
      // messages from anybody that wants to contact it.
      // Start receiving messages.
      _receiver.addMessageListener(new PongListener(this));

      // Wait for stop event.
      
      try { 
        // run just blocks here. Replies are sent from listener callbacks. If the wait is
        // interrupted, run returns as it does on stop.
        _stopEvent.waitFor (); 
      }
      catch (InterruptedException e) {
        // Ignore
      }  
    } catch (JasException ex) {
      System.err.println("PongAgent error executing: " + ex.getMessage());
    }
  }

  //////////////////////////////////////////////
  //        Stop member function.
  //////////////////////////////////////////////
  public void stop() {
    _stopEvent.signal();
  }

  //////////////////////////////////////////////////////////////////////
  //        PongListener - Message processor
  //////////////////////////////////////////////////////////////////////
  public static class PongListener extends AgentMessageProcessor implements 
      MessageListener, AgentMessageHandler {
    /**
     * Transport system.
     */
    TransportSystem _transportSys;
    /**
     * Kept so the service root can be read when each message arrives.
     */
    private final PongAgent agent;

    public PongListener(PongAgent agent) {
      this.agent = agent;
      // Only messages matching 1 and "PING" reach handle, the same values PingAgent builds its
      // message with.
      registerHandler(1, "PING", this);
    }

    /**
     * _transportSys is set here before process(), and handle() depends on it. A call to handle()
     * that does not come through this method would find it unset.
     */
    public void receiveMessage(TransportMessage message) {
      try {
        // Get reference to transport system.
        _transportSys = agent._svcRoot.getTransportSystem();

        // Process message.
        process(message);
      } catch (JasException ex) {
        System.err.println("PongAgent error replying message: " + 
                           ex.getMessage());
      }
    }

    public void handle(Locator sender, AgentMessage message) {
      MessageSender sndr = null;
      try {
        System.out.println("Ping received! (" + message.getSubject() + ")");
        
        // A new sender is used for each ping and is closed in finally. It is bound to the locator
        // passed in as the sender of the ping.
        sndr = _transportSys.newMessageSender();        
        sndr.bindToRemoteLocator(sender);
        
        // The reply is created with a fresh local locator. No receiver in this class is bound to
        // it.
        TransportMessage replyMessage = sndr.createTransportMessage(_transportSys.newLocalLocator());
        
        AclAgentMessage pongMessage = new AclAgentMessage(1, "PONG", 0);
        replyMessage.getPayload().setMessage(pongMessage);
        sndr.sendMessage(replyMessage);
        System.out.print("Pong sent. Waiting for a Ping... ");
      }
      catch (Exception e) {
        // Log but don't print stack
        System.out.print("Error handling pong message... ");  
      }
      finally {
        try {
          // If newMessageSender threw, sndr is still null. The NullPointerException from close()
          // is swallowed by the catch.
          sndr.close();
        }
        catch (Exception e) {
          // Ignore
        }  
      }  
    }
  }
}
