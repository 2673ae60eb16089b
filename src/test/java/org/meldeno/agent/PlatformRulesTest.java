/*
 * Checks the platform rules that the sample agents rely on. Directory search must match only
 * entries holding every query attribute, and deregistration goes by name alone. A receiver must
 * queue messages until a listener comes, then pass on the queued ones and later ones, and
 * transport close must end a blocked getMessage. The processor must dispatch only on an exact type
 * and subject pair. Each test builds its own directory, transport or processor, so the tests share
 * no state.
 */
package org.meldeno.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.renvevik.safeguard.acl.AclAgentMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.TransportSystem;

/**
 * The rules the jobs rest on: directory matching and deregistration, the receiver's hand-over to
 * listeners and its close, the processor's dispatch.
 */
class PlatformRulesTest {
  @TempDir
  File _directory;

  @Test
  void directorySearchMatchesEveryQueryAttributeAndDeregistersByName() throws Exception {
    // The constructor reads the property, so it is set only around construction and cleared in
    // finally, which keeps other tests from seeing it.
    System.setProperty(AgentDirectoryService.FOLDER_PROPERTY, _directory.getPath());
    AgentDirectoryService ads;
    try {
      ads = new AgentDirectoryService();
    } finally {
      System.clearProperty(AgentDirectoryService.FOLDER_PROPERTY);
    }
    // Entry 1 has both attributes. Entry 2 lacks package, and entry 3 has another NICK.
    ads.register(entry("receiver", 1, "ReceiverAgent", "samples.perftest"));
    ads.register(entry("nickOnly", 2, "ReceiverAgent", null));
    ads.register(entry("otherNick", 3, "Pong", "samples.perftest"));

    // With both attributes in the query, only entry 1 holds them all with equal values.
    assertEquals(List.of(1), ids(ads.search(query("ReceiverAgent", "samples.perftest"))));
    // With NICK alone, entries 1 and 2 match, because extra attributes on an entry do not count
    // against it.
    assertEquals(List.of(1, 2), ids(ads.search(query("ReceiverAgent", null))));

    // A description carrying only the name is enough, since the entry file is named by the agent
    // name.
    AgentDescription byName = ads.createAgentDescription();
    byName.setAgentName(new AgentName("receiver"));
    ads.deregister(byName);
    assertEquals(List.of(2), ids(ads.search(query("ReceiverAgent", null))));
  }

  @Test
  void receiverHandsQueuedAndLaterMessagesToListenersAndCloseEndsAWait() throws Exception {
    TransportSystem ts = new TransportSystem();
    try {
      // The same locator is the receiver's binding and the sender's target, so the sender connects
      // back into this transport.
      Locator local = ts.newLocalLocator();
      MessageReceiver receiver = ts.newMessageReceiver();
      receiver.bindToLocalLocator(local);
      MessageSender sender = ts.newMessageSender();
      sender.bindToRemoteLocator(local);
      // No listener is added yet, so all three messages wait in the receiver's queue.
      for (int i = 0; i < 3; i++) {
        send(sender, local, "m" + i);
      }
      TransportMessage first = receiver.getMessage();
      assertEquals("m0", first.getPayload().getMessage());
      // The sender arrives as a deserialized copy, so the locators are compared by their text, not
      // by identity.
      assertEquals(local.toString(), first.getSender().toString());

      // Adding the listener hands over m1 and m2 at once in this thread. m3 comes later from the
      // connection's reader thread, hence the lock and the wait on the list.
      List<Object> heard = new ArrayList<>();
      receiver.addMessageListener(message -> {
        synchronized (heard) {
          heard.add(message.getPayload().getMessage());
          heard.notifyAll();
        }
      });
      send(sender, local, "m3");
      synchronized (heard) {
        long deadline = System.currentTimeMillis() + 10000;
        while (heard.size() < 3 && System.currentTimeMillis() < deadline) {
          heard.wait(100);
        }
      }
      assertEquals(List.of("m1", "m2", "m3"), heard);

      // Nothing is ever sent to this second receiver, so its getMessage blocks until the transport
      // closes.
      MessageReceiver waiting = ts.newMessageReceiver();
      waiting.bindToLocalLocator(ts.newLocalLocator());
      CompletableFuture<TransportMessage> wait = CompletableFuture.supplyAsync(() -> {
        try {
          return waiting.getMessage();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      // Even if close runs before getMessage starts, getMessage finds the receiver closed and
      // throws.
      ts.close();
      ExecutionException failure = assertThrows(ExecutionException.class,
          () -> wait.get(10, TimeUnit.SECONDS));
      // get unwraps the completion failure, leaving the lambda's RuntimeException, whose own cause
      // is the JasException.
      assertInstanceOf(JasException.class, failure.getCause().getCause());
    } finally {
      // Closes the transport if an assertion fails first. A second call only finds the port closed
      // and the receivers already unbound.
      ts.close();
    }
  }

  @Test
  void processorDispatchesOnTypeAndSubjectAndRejectsTheRest() throws Exception {
    Locator sender = new Locator("localhost", 1, 7);
    List<Object> handled = new ArrayList<>();
    AgentMessageProcessor processor = new AgentMessageProcessor();
    processor.registerHandler(1, "PING", (from, message) -> {
      handled.add(from);
      handled.add(message.getSubject());
    });

    processor.process(message(sender, new AclAgentMessage(1, "PING", 0)));
    assertSame(sender, handled.get(0));
    assertEquals("PING", handled.get(1));

    // The type differs with the same subject, so there is no handler.
    assertThrows(JasException.class,
        () -> processor.process(message(sender, new AclAgentMessage(2, "PING", 0))));
    // The subject differs with the same type.
    assertThrows(JasException.class,
        () -> processor.process(message(sender, new AclAgentMessage(1, "PONG", 0))));
    // The payload is a String, not an AgentMessage, so process fails before any lookup.
    assertThrows(JasException.class, () -> processor.process(message(sender, "PING")));
    // Only the first message reached the handler, which adds two items per call.
    assertEquals(2, handled.size());
  }

  /**
   * The locator id stands in for the entry, so ids can report which entries a search found.
   */
  private static AgentDescription entry(String name, int id, String nick, String pkg) {
    AgentDescription description = query(nick, pkg);
    description.setAgentName(new AgentName(name));
    description.setLocator(new Locator("localhost", 1, id));
    return description;
  }

  private static AgentDescription query(String nick, String pkg) {
    AgentDescription description = new AgentDescription();
    description.set("NICK", nick);
    // A null package leaves the attribute out entirely, which makes the query match on NICK alone.
    if (pkg != null) {
      description.set("package", pkg);
    }
    return description;
  }

  private static List<Integer> ids(AgentDescription[] found) {
    List<Integer> ids = new ArrayList<>();
    for (AgentDescription description : found) {
      ids.add(description.getLocator().getId());
    }
    // Sorted because the directory listing has no fixed order.
    ids.sort(null);
    return ids;
  }

  private static void send(MessageSender sender, Locator from, Object payload) throws JasException {
    sender.sendMessage(message(from, payload));
  }

  private static TransportMessage message(Locator from, Object payload) {
    TransportMessage message = new TransportMessage(from);
    message.getPayload().setMessage(payload);
    return message;
  }
}
