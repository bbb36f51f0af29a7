package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: the text of a message.
 */
public class TextMessageBody extends MessageBody
{
	private final String Content;
	private final String Extend;

	public TextMessageBody(String Content)
	{
		this(Content, "");
	}

	TextMessageBody(String Content, String Extend)
	{
		this.Content = Content;
		this.Extend = Extend;
	}

	public String getContent()
	{
		return Content;
	}

	public String getExtendStr()
	{
		return Extend;
	}

	@Override
	JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("kind", "text").put("content", Content).put("extend", Extend);
	}
}
