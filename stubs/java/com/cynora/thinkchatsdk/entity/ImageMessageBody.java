package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: an image part, by the URL of the large picture.
 */
public class ImageMessageBody extends MessageBody
{
	private final String ImageUrlL;

	ImageMessageBody(String ImageUrlL)
	{
		this.ImageUrlL = ImageUrlL;
	}

	public String getImageUrlL()
	{
		return ImageUrlL;
	}

	@Override
	JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("kind", "image").put("url", ImageUrlL);
	}
}
