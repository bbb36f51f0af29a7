package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;

/**
 * Stands in for the ThinkChat SDK: the result of TCChatManager.sendMessage. The stand-in reports
 * through doComplete(TCMessage) once the relay's receipt arrives and through
 * onError(TCMessage, TCError) when the message could not be delivered.
 */
public interface TCMessageListener
{
	void doComplete();
	void doComplete(TCMessage TcMsg);
	void onError(TCError Error);
	void onError(TCMessage TcMsg, TCError Error);
	void onProgress(int Progress);
}
