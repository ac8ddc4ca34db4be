// Stand-in for the Karotz client library: a TCP client of length-delimited VoosMsg.
package net.callerix.karotz.client;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import net.callerix.voos.message.MessageManager.*;
import net.callerix.voos.message.VoosMsgCallback;

public class Client {

	private final Map<String, VoosMsgCallback> callbacks = new ConcurrentHashMap<>();
	private Socket socket;
	private String interactiveId;

	public void connect(String host, int port, int timeout) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
		Thread reader = new Thread(new FutureTask<>(() -> {
			for (VoosMsg msg; (msg = VoosMsg.parseDelimitedFrom(socket.getInputStream())) != null;) {
				callbacks.getOrDefault(msg.getId(), m -> {}).onVoosMsg(msg);
			}
			return null;
		}));
		reader.setDaemon(true);
		reader.start();
	}

	public void startInteractiveMode() throws Exception {
		interactiveId = sendSynchronous(VoosMsg.newBuilder().setId(UUID.randomUUID().toString())
				.setInteractiveMode(InteractiveMode.newBuilder().setAction(InteractiveMode.Action.START)).build(), 5000).getInteractiveId();
	}

	public VoosMsg sendSynchronous(VoosMsg msg, int timeout) throws Exception {
		var reply = new CompletableFuture<VoosMsg>();
		send(msg, reply::complete);
		return reply.get(timeout, TimeUnit.MILLISECONDS);
	}

	public void sendTts(String text, Lang lang, VoosMsgCallback cb) { send(cb, "tts", text, lang); }
	public void sendPhoto(String url, VoosMsgCallback cb) { send(cb, "photo", url); }
	public void sendMultimediaPlay(String url, VoosMsgCallback cb) { send(cb, "play", url); }
	public void sendMultimediaStop(VoosMsgCallback cb) { send(cb, "stop"); }
	public void sendLed(String color, VoosMsgCallback cb) { send(cb, "led", color); }
	public void sendLedFade(String color, int times, VoosMsgCallback cb) { send(cb, "ledFade", color, times); }
	public void sendLedPulse(String color, int period, int duration, VoosMsgCallback cb) { send(cb, "ledPulse", color, period, duration); }
	public void sendEarsMove(int left, int right, VoosMsgCallback cb) { send(cb, "earMove", left, right); }
	public void sendEarsMoveRelative(int left, int right, VoosMsgCallback cb) { send(cb, "earRelative", left, right); }
	public void sendEarsReset(VoosMsgCallback cb) { send(cb, "earReset"); }
	public void sendAsr(List<String> grammar, Lang lang, VoosMsgCallback cb) { send(cb, "asr", String.join(",", grammar), lang); }

	private void send(VoosMsgCallback cb, String command, Object... arguments) {
		var msg = VoosMsg.newBuilder().setId(UUID.randomUUID().toString()).setInteractiveId(interactiveId).setCommand(command);
		Arrays.stream(arguments).map(String::valueOf).forEach(msg::addArgument);
		send(msg.build(), cb);
	}

	private synchronized void send(VoosMsg msg, VoosMsgCallback cb) {
		callbacks.put(msg.getId(), cb);
		try {
			msg.writeDelimitedTo(socket.getOutputStream());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
