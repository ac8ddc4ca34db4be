/*
 * Tests the KarotzJava command-line client against the Rabbit server, which runs on a daemon
 * thread in this JVM and prints every message it receives into the shared out buffer. Each run
 * launches KarotzJava in a child JVM against localhost and returns its combined output and exit
 * code, so a test can check both what the client printed and what the rabbit received. The
 * callback test drives the callbacks directly with messages built by reply.
 */
package net.jalsavex.karotz;

import static net.callerix.voos.message.MessageManager.VReturnCode.*;
import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;

import net.callerix.karotz.Rabbit;
import net.callerix.voos.message.MessageManager.*;
import org.junit.*;

public class KarotzJavaTest {

	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void startRabbit() {
		// The rabbit prints each message with System.out.println, so this redirect is what puts
		// its output into out.
		System.setOut(new PrintStream(out, true));
		Thread rabbit = new Thread(new FutureTask<>(() -> {
			Rabbit.main(null);
			return null;
		}));
		// Rabbit.main loops on accept forever, so the thread must be a daemon to let the test JVM
		// exit.
		rabbit.setDaemon(true);
		rabbit.start();
	}

	static String run(String line) throws Exception {
		// Clearing out here leaves only this run's rabbit messages for the test to match.
		out.reset();
		var command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		// The line is split on single spaces, so no argument can hold a space; "-stop" becomes
		// java -cp <classpath> net.jalsavex.karotz.KarotzJava localhost -stop.
		Collections.addAll(command, ("net.jalsavex.karotz.KarotzJava localhost " + line).split(" "));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read to end of stream before waitFor, so the child cannot block on a full
		// pipe.
		return new String(p.getInputStream().readAllBytes()) + "exit " + p.waitFor();
	}

	static VoosMsg reply(VReturnCode code, String... heard) {
		var msg = VoosMsg.newBuilder().setConfigApp("app").setEvent(Event.newBuilder().setCode(code));
		for (String text : heard) {
			msg.getAsrCallbackBuilder().addRecognitionBuilder().setText(text);
		}
		return msg.build();
	}

	@Test
	public void callbacksReleaseOnceOnTheirReply() {
		Semaphore lock = new Semaphore(0);
		var done = new KarotzJava.DefaultReleaseCallback(lock);
		done.onVoosMsg(reply(OK));
		assertFalse(lock.tryAcquire());
		// Only TERMINATED releases, and only once: the second TERMINATED leaves the count at 1.
		done.onVoosMsg(reply(TERMINATED));
		done.onVoosMsg(reply(TERMINATED));
		assertEquals(1, lock.availablePermits());
		var heard = new KarotzJava.VoiceRecogCallback(lock = new Semaphore(0));
		heard.onVoosMsg(reply(OK));
		// A recognition that arrives with TERMINATED does not release; the first OK that carries
		// one does.
		heard.onVoosMsg(reply(TERMINATED, "oui"));
		assertFalse(lock.tryAcquire());
		heard.onVoosMsg(reply(OK, "oui"));
		heard.onVoosMsg(reply(OK, "oui"));
		assertEquals(1, lock.availablePermits());
		new KarotzJava.OutputMessageCallback().onVoosMsg(reply(OK));
		assertTrue(out.toString().contains("Event app\n"));
	}

	@Test
	public void eachCommandReachesTheRabbitInItsSession() throws Exception {
		String printed = null;
		// What the rabbit gets; the command line drops FR.
		for (String row : new String[] { "tts Bonjour FR", "photo http://p", "play http://a.mp3", "stop", "led FF0000", "ledFade FF0000 3",
				"ledPulse FF0000 5 9", "earMove 3 4", "earRelative 3 4", "earReset", "asr oui,non FR" }) {
			printed = run("-" + row.replace(" FR", ""));
			// For "earMove 3 4" this gives command: "earMove" followed by argument: "3" and
			// argument: "4", each on its own line.
			String sent = "command: \"" + row.replace(" ", "\"\nargument: \"") + "\"\n";
			// The command must carry an interactive_id, and a later STOP for that same id must
			// close the session.
			assertTrue(row, Pattern.compile("interactive_id: (.+)\n" + Pattern.quote(sent) + "(?s).*interactive_id: \\1\\s+interactive_mode \\{\\s+action: STOP").matcher(out.toString()).find());
		}
		// printed holds the last run, asr, whose reply from the rabbit is the first grammar word,
		// oui.
		assertTrue(printed.contains("oui\nbang\nEnd Session"));
	}

	@Test
	public void helpUnknownCommandAndBadEarsSendNoCommand() throws Exception {
		assertTrue(run("-help").matches("(?s).*-asr.*=\nexit 0"));
		run("-dance");
		// An unknown command still opens and stops a session, but the rabbit receives no command.
		assertTrue(out.toString().contains("action: STOP") && !out.toString().contains("command:"));
		assertTrue(run("-earMove up 4").contains("NumberFormatException") && !out.toString().contains("command:"));
	}
}
