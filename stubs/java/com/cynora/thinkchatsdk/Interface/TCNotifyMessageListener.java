package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCMessage;

/**
 * Stands in for the ThinkChat SDK: hands each received message over, on a background thread.
 */
public interface TCNotifyMessageListener
{
	void doComplete(TCMessage TcMsg);
}
