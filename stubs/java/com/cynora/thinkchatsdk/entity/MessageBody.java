package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: one part of a message. Each kind writes itself to JSON for the
 * chat relay and is read back from it.
 */
public abstract class MessageBody
{
	abstract JSONObject toJson() throws JSONException;

	static MessageBody fromJson(JSONObject Jo) throws JSONException
	{
		String Kind = Jo.getString("kind");
		if (Kind.equals("text"))
			return new TextMessageBody(Jo.getString("content"), Jo.optString("extend"));
		else if (Kind.equals("image"))
			return new ImageMessageBody(Jo.getString("url"));
		else if (Kind.equals("voice"))
			return new VoiceMessageBody(Jo.getString("url"));
		else if (Kind.equals("location"))
			return new LocationMessageBody(Jo.getDouble("lng"), Jo.getDouble("lat"));
		else
			return new FileMessageBody(Jo.getString("url"));
	}
}
