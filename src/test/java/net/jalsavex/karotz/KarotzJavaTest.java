package net.jalsavex.karotz;

import static org.junit.Assert.*;

import java.io.*;
import java.util.concurrent.Semaphore;

import net.callerix.voos.message.MessageManager.*;
import org.junit.*;

public class KarotzJavaTest {

	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void captureOutput() {
		System.setOut(new PrintStream(out, true));
	}

	static VoosMsg reply(VReturnCode code, String... heard) {
		AsrCallback.Builder asr = AsrCallback.newBuilder();
		for (String text : heard) {
			asr.addRecognitionBuilder().setText(text);
		}
		return VoosMsg.newBuilder().setConfigApp("app").setEvent(Event.newBuilder().setCode(code)).setAsrCallback(asr).build();
	}

	@Test
	public void callbacksReleaseOnceOnTheirReply() {
		Semaphore lock = new Semaphore(0);
		KarotzJava.DefaultReleaseCallback done = new KarotzJava.DefaultReleaseCallback(lock);
		done.onVoosMsg(reply(VReturnCode.OK));
		assertEquals(0, lock.availablePermits());
		done.onVoosMsg(reply(VReturnCode.TERMINATED));
		done.onVoosMsg(reply(VReturnCode.TERMINATED));
		assertEquals(1, lock.availablePermits());
		KarotzJava.VoiceRecogCallback heard = new KarotzJava.VoiceRecogCallback(lock = new Semaphore(0));
		heard.onVoosMsg(reply(VReturnCode.OK));
		heard.onVoosMsg(reply(VReturnCode.TERMINATED, "oui"));
		assertEquals(0, lock.availablePermits());
		heard.onVoosMsg(reply(VReturnCode.OK, "oui"));
		heard.onVoosMsg(reply(VReturnCode.OK, "oui"));
		assertEquals(1, lock.availablePermits());
		new KarotzJava.OutputMessageCallback().onVoosMsg(reply(VReturnCode.OK));
		assertTrue(out.toString().contains("Event app\n"));
	}
}
