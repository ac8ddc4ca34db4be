/*
 * Drives a Karotz device from the command line. main connects a Client to the address in the first
 * argument, enters interactive mode, maps the second argument to one send call, and hands that
 * call a callback holding a zero-permit semaphore. The callback releases the semaphore once when a
 * matching event arrives, which ends main's bounded wait. main then sleeps, sends a STOP
 * interactive-mode message carrying the session id read from the client, and exits.
 */
package net.jalsavex.karotz;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.callerix.karotz.client.Client;
import net.callerix.karotz.client.Lang;
import net.callerix.voos.message.MessageManager.InteractiveMode;
import net.callerix.voos.message.MessageManager.VReturnCode;
import net.callerix.voos.message.MessageManager.VoosMsg;
import net.callerix.voos.message.VoosMsgCallback;

public class KarotzJava {

	public static class OutputMessageCallback implements VoosMsgCallback {

		public void onVoosMsg(VoosMsg msg) {
			System.out.println("Event " + msg.getConfigApp());
			System.out.println(msg);
		}
	}

	public static class DefaultReleaseCallback implements VoosMsgCallback {

		/**
		 * Cleared after the first release so later events cannot add a second permit; a null
		 * semaphore disables releasing entirely.
		 */
		Semaphore sem = null;

		public DefaultReleaseCallback(Semaphore s) {
			sem = s;
		}

		/**
		 * Synchronized so two events arriving together cannot both see sem as non-null and release
		 * twice.
		 */
		public final synchronized void onVoosMsg(VoosMsg msg) {
			System.out.println(msg);
			if (sem != null && matches(msg.getEvent().getCode())) {
				sem.release();
				sem = null;
			}
		}

		/**
		 * Prints whether the code is OK, then reports a match for any code other than OK.
		 */
		public boolean matches(VReturnCode code) {
			System.out.println(code.equals(VReturnCode.OK));
			return !code.equals(VReturnCode.OK);
		}
	}

	public static class VoiceRecogCallback implements VoosMsgCallback {

		Semaphore sem = null;

		public VoiceRecogCallback(Semaphore s) {
			sem = s;
		}

		public final synchronized void onVoosMsg(VoosMsg msg) {
			// The count check guarantees that getRecognition(0) below has an element, and a
			// release also needs an OK code; only the first recognition's text is printed.
			if (msg.getAsrCallback().getRecognitionCount() > 0 && sem != null && matches(msg.getEvent().getCode())) {
				System.out.println(msg.getAsrCallback().getRecognition(0).getText());
				System.out.println("bang");
				sem.release();
				sem = null;
			}
		}

		public boolean matches(VReturnCode code) {
			return code.equals(VReturnCode.OK);
		}
	}

	// Reads the client's private interactive session id via reflection
	public static String getInteractiveId(Client c) {
		try {
			Field f = Client.class.getDeclaredField("interactiveId");
			f.setAccessible(true);
			return (String) f.get(c);
		} catch (Exception e) {
			// Any reflection failure, such as a missing or inaccessible field, surfaces as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		Client c = new Client();
		c.connect(args[0], 9123, 5000);
		// Interactive mode is started before any send; the STOP message at the end uses this same
		// client's interactive id.
		c.startInteractiveMode();
		Semaphore lock = new Semaphore(0);
		System.out.println("Send Message with callback");
		VoosMsgCallback cb = new DefaultReleaseCallback(lock);

		// args[1] selects the command, and options that take values read them from args[2] onward,
		// e.g. -ledPulse FF0000 500 3000 gives colour FF0000 and integers 500 and 3000. An
		// unmatched option sends nothing, so the wait below simply times out.
		if ("-help".equals(args[1])) {
			System.out.println("==========================================");
			System.out.println("Command line parameter:");
			System.out.println("  karotz.exe ip -tts  \"text to speech\"");
			System.out.println("  karotz.exe ip -photo http://path/to/upload");
			System.out.println("  karotz.exe ip -play  http://path/to/mp3");
			System.out.println("  karotz.exe ip -stop ");
			System.out.println("  karotz.exe ip -led FF0000");
			System.out.println("  karotz.exe ip -ledFade FF0000 times");
			System.out.println("  karotz.exe ip -ledPulse FF0000 period duration");
			System.out.println("  karotz.exe ip -earMove 3 4");
			System.out.println("  karotz.exe ip -earRelative 3 4");
			System.out.println("  karotz.exe ip -earReset ");
			System.out.println("  karotz.exe ip -asr \"word1,word2\"");
			System.out.println("==========================================");
			System.exit(0);
		} else if ("-tts".equals(args[1])) {
			c.sendTts(args[2], Lang.FR, cb);
		} else if ("-photo".equals(args[1])) {
			c.sendPhoto(args[2], cb);
		} else if ("-play".equals(args[1])) {
			c.sendMultimediaPlay(args[2], cb);
		} else if ("-stop".equals(args[1])) {
			c.sendMultimediaStop(cb);
		} else if ("-led".equals(args[1])) {
			c.sendLed(args[2], cb);
		} else if ("-ledFade".equals(args[1])) {
			c.sendLedFade(args[2], Integer.parseInt(args[3]), cb);
		} else if ("-ledPulse".equals(args[1])) {
			c.sendLedPulse(args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]), cb);
		} else if ("-earMove".equals(args[1])) {
			c.sendEarsMove(Integer.parseInt(args[2]), Integer.parseInt(args[3]), cb);
		} else if ("-earRelative".equals(args[1])) {
			c.sendEarsMoveRelative(Integer.parseInt(args[2]), Integer.parseInt(args[3]), cb);
		} else if ("-earReset".equals(args[1])) {
			c.sendEarsReset(cb);
		} else if ("-asr".equals(args[1])) {
			// The comma list becomes the word list, e.g. "yes,no" gives [yes, no]; this command
			// uses its own callback that releases only on an OK event with at least one
			// recognition.
			c.sendAsr(Arrays.asList(args[2].split(",")), Lang.FR, new VoiceRecogCallback(lock));
		}

		// Waits at most 5000 ms for a release, and the result is not checked, so a timeout
		// continues exactly as a release does. The sleep then adds a fixed 5 s before the session
		// is stopped.
		lock.tryAcquire(5000, TimeUnit.MILLISECONDS);
		Thread.sleep(5000);
		System.out.println("End Session");
		c.sendSynchronous(
				VoosMsg.newBuilder().setId(UUID.randomUUID().toString()).setInteractiveId(getInteractiveId(c)).setInteractiveMode(InteractiveMode.newBuilder().setAction(InteractiveMode.Action.STOP).build()).build(), 5000);

		System.exit(0);

	}
}
