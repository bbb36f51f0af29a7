package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: a voice part, by the URL of the recording.
 */
public class VoiceMessageBody extends MessageBody
{
	private final String VoiceUrl;

	VoiceMessageBody(String VoiceUrl)
	{
		this.VoiceUrl = VoiceUrl;
	}

	public String getVoiceUrl()
	{
		return VoiceUrl;
	}

	@Override
	JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("kind", "voice").put("url", VoiceUrl);
	}
}
