// Stand-in for the Karotz rabbit, a device: on port 9123, prints each VoosMsg it gets and answers it.
package net.callerix.karotz;

import java.io.*;
import java.net.*;
import java.util.UUID;

import net.callerix.voos.message.MessageManager.*;

public class Rabbit {

	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(9123)) {
			while (true) {
				try (Socket socket = server.accept()) {
					var out = socket.getOutputStream();
					for (VoosMsg msg; (msg = VoosMsg.parseDelimitedFrom(socket.getInputStream())) != null;) {
						System.out.println(msg);
						var reply = VoosMsg.newBuilder().setId(msg.getId()).setEvent(Event.newBuilder().setCode(VReturnCode.OK));
						if (!msg.hasInteractiveId()) {
							reply.setInteractiveId(UUID.randomUUID().toString());
						}
						reply.build().writeDelimitedTo(out);
						if ("asr".equals(msg.getCommand())) {
							// The stub never listens for speech: it reports the first grammar
							// entry of the asr argument as the recognized text, where a real
							// recognizer returns what was actually heard.
							reply.getAsrCallbackBuilder().addRecognitionBuilder().setText(msg.getArgument(0).split(",")[0]);
							reply.build().writeDelimitedTo(out);
						} else if (msg.hasCommand()) {
							reply.getEventBuilder().setCode(VReturnCode.TERMINATED);
							reply.build().writeDelimitedTo(out);
						}
					}
				} catch (IOException e) {
					System.err.println(e);
				}
			}
		}
	}
}
