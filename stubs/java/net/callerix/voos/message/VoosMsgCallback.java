// Stands in for the callback interface of the VOOS messages, which no registry serves.
package net.callerix.voos.message;

import net.callerix.voos.message.MessageManager.VoosMsg;

public interface VoosMsgCallback {

	void onVoosMsg(VoosMsg msg);
}
