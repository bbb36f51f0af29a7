package com.cynora.thinkchatsdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: a file part, by its URL, with the sender's upload progress.
 */
public class FileMessageBody extends MessageBody
{
	private final String FileUrl;
	private int UploadProgress;

	FileMessageBody(String FileUrl)
	{
		this.FileUrl = FileUrl;
	}

	public String getFileUrl()
	{
		return FileUrl;
	}

	public void setUploadProgress(int UploadProgress)
	{
		this.UploadProgress = UploadProgress;
	}

	@Override
	JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("kind", "file").put("url", FileUrl);
	}
}
