// Stand-in for the callback of the VOOS messages.
package net.callerix.voos.message;

import net.callerix.voos.message.MessageManager.VoosMsg;

public interface VoosMsgCallback {

	void onVoosMsg(VoosMsg msg);
}
