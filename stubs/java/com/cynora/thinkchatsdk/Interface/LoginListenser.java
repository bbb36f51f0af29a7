package com.cynora.thinkchatsdk.Interface;

/**
 * Stands in for the ThinkChat SDK: the result of TCChatManager.loginXmpp, called on the main
 * thread.
 */
public interface LoginListenser
{
	void onSuccess();
	void onFailed(String Reason);
	/** The same member logged in elsewhere; this session has ended. */
	void onConflict();
}
