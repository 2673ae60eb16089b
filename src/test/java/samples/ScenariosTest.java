/*
 * Runs the sample scenarios end to end and checks them only through the lines they print. Before
 * each test, a fresh directory folder is set and System.out and System.err are redirected into one
 * buffer. After each test, every system created through system() is shut down and the streams and
 * property are restored. Tests poll the buffer with await until a text appears often enough or
 * LIMIT passes, and count the occurrences of a text.
 */
package samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.renvevik.safeguard.AgentSystemFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.service.directory.AgentDirectoryService;

import samples.asynchMsg.AgentB;
import samples.perftest.SenderAgent;
import samples.pingpong.PingAgent;
import samples.pingpong.PongAgent;

/**
 * The sample scenarios, with the samples' agents joined as their scenarios join them; two agent
 * systems stand for two processes.
 */
class ScenariosTest {
  /**
   * Bounds each await, join and timed shutdown, so a hung scenario fails instead of blocking the
   * run.
   */
  private static final Duration LIMIT = Duration.ofSeconds(20);

  @TempDir
  File _directory;
  private final ByteArrayOutputStream _output = new ByteArrayOutputStream();
  private final PrintStream _out = System.out, _err = System.err;
  private final List<AgentSystem> _systems = new ArrayList<>();

  @BeforeEach
  void capture() {
    // Set before any system is created, because each directory service reads the folder in its
    // constructor. A per-test folder keeps the file counts below local to the test.
    System.setProperty(AgentDirectoryService.FOLDER_PROPERTY, _directory.getPath());
    // Autoflush is on, so output appears in the buffer as soon as it is printed, while await is
    // polling.
    PrintStream captured = new PrintStream(_output, true);
    System.setOut(captured);
    System.setErr(captured);
  }

  @AfterEach
  void release() {
    // Tests that already shut a system down are unaffected, since a second shutdown does nothing.
    _systems.forEach(AgentSystem::shutdown);
    System.setOut(_out);
    System.setErr(_err);
    System.clearProperty(AgentDirectoryService.FOLDER_PROPERTY);
  }

  @Test
  void asynchMsgAgentAReadsTenMessagesThenItsListenerTheOtherForty() throws Exception {
    AgentSystem sys = system();
    sys.startAgent("samples.asynchMsg.AgentA");
    sys.startAgent(new AgentB());
    // Waits until 40 lines contain Msg received. The following assertions then expect exactly 10
    // AgentA received lines.
    await("Msg received", 40);
    assertEquals(10, count("AgentA received a message from"));
    assertTrue(output().contains(": Test message 9\n"));
  }

  @Test
  void pingPongInOneSystemPrintsDurationsEveryHundredRounds() throws Exception {
    AgentSystem sys = system();
    sys.startAgent(new PongAgent());
    sys.startAgent(new PingAgent());
    await("AvgDuration", 1);
    assertTrue(count("Pong received! (PONG)") >= 100);
    // An interrupt ends Ping's rounds as a stop does.
    Thread ping = Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t.getName().startsWith("PingAgent-") && t.isAlive()).findFirst().get();
    // The thread is found by name, because agent threads are named after the agent's class.
    ping.interrupt();
    ping.join(LIMIT.toMillis());
    assertFalse(ping.isAlive());
    assertTimeoutPreemptively(LIMIT, sys::shutdown);
  }

  @Test
  void pingPongAcrossSystemsAndPingAloneEnds() throws Exception {
    AgentSystem pingSys = system(), pongSys = system();
    pingSys.startAgent(new PingAgent());
    // The lone Ping must end by itself, so waitForAllAgents returns within the limit.
    assertTimeoutPreemptively(LIMIT, pingSys::waitForAllAgents);
    assertEquals(1, count("PingAgent: Couldn't find Pong agent description"));

    pongSys.startAgent(new PongAgent());
    pingSys.startAgent(new PingAgent());
    await("Pong received! (PONG)", 5);
    // Pong's process goes first; the Ping left waiting for a reply must still end.
    pongSys.shutdown();
    assertTimeoutPreemptively(LIMIT, pingSys::shutdown);
    // Shutdown of both systems leaves no files in the folder at all, not even dot-named temporary
    // ones.
    assertEquals(0, _directory.list().length);
  }

  @Test
  void senderReceiverInOneSystem() throws Exception {
    AgentSystem sys = system();
    sys.startAgent("samples.perftest.ReceiverAgent");
    sys.startAgent(new SenderAgent(300, 5, 1024));
    await("SenderAgent ending normally", 1);
    assertEquals(3, count("AvgSendTime = "));
    await("nMsgPerSec = ", 1);
  }

  @Test
  void senderReceiverAcrossSystemsAndSenderAloneEnds() throws Exception {
    AgentSystem receiverSys = system(), senderSys = system();
    senderSys.startAgent(new SenderAgent(100, 20, 1024));
    assertTimeoutPreemptively(LIMIT, senderSys::waitForAllAgents);
    assertEquals(1, count("AgentA not found"));

    receiverSys.startAgent("samples.perftest.ReceiverAgent");
    senderSys.startAgent(new SenderAgent(100, 20, 1024));
    await("SenderAgent ending normally", 1);
    await("nMsgPerSec = ", 1);
  }

  @Test
  void shutdownStopsAndDestroysRunningAgentsOnce() throws Exception {
    AgentSystem sys = system();
    sys.startAgent("samples.asynchMsg.AgentA"); // blocked in getMessage
    sys.startAgent("samples.perftest.ReceiverAgent");
    // Counts the directory files right after both startAgent calls return.
    assertEquals(2, _directory.list().length);
    assertTimeoutPreemptively(LIMIT, sys::shutdown);
    // The second shutdown must do nothing; the counts of one below show that each agent's cleanup
    // ran only once.
    sys.shutdown();
    assertEquals(0, _directory.list().length);
    assertEquals(1, count("AgentA cleaned up"));
    assertEquals(1, count("ReceiverAgent cleaned up"));
  }

  private AgentSystem system() throws Exception {
    AgentSystem sys = new AgentSystemFactory().createAgentSystem();
    _systems.add(sys);
    return sys;
  }

  private String output() {
    return _output.toString();
  }

  private int count(String text) {
    // The limit of -1 keeps trailing empty strings, so a match at the very end still counts: "a x
    // b x" split on x gives three parts, which is 2. Quoting stops characters such as "(" and "."
    // from acting as a regex.
    return output().split(Pattern.quote(text), -1).length - 1;
  }

  private void await(String text, int times) throws InterruptedException {
    long deadline = System.currentTimeMillis() + LIMIT.toMillis();
    while (count(text) < times && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    // The failure message includes the whole captured output, so the printed lines can be
    // inspected when the count falls short.
    assertTrue(count(text) >= times, "expected " + times + " x '" + text + "' in:\n" + output());
  }
}
