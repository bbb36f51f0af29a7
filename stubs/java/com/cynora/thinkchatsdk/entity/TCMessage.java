package com.cynora.thinkchatsdk.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ThinkChat SDK: one chat message, its sender and receiver (with their extend
 * maps), its own extend map and its bodies. It travels to the chat relay as one JSON object.
 */
public class TCMessage
{
	private String MessageTag;
	private String MessageID = "";
	private String ToId, ToName, ToHead;
	private String FromId, FromName, FromHead;
	private HashMap<String, String> ToExtendMap = new HashMap<String, String>();
	private HashMap<String, String> FromExtendMap = new HashMap<String, String>();
	private HashMap<String, String> MsgExtendMap = new HashMap<String, String>();
	private int ChatType;
	private int MessageType;
	private long SendTime;
	private final ArrayList<MessageBody> Bodies = new ArrayList<MessageBody>();

	public String getMessageTag() { return MessageTag; }
	public void setMessageTag(String MessageTag) { this.MessageTag = MessageTag; }
	/** The id the chat relay gave the message; "" until its receipt arrives. */
	public String getMessageID() { return MessageID; }
	public void setMessageID(String MessageID) { this.MessageID = MessageID; }
	public String getToId() { return ToId; }
	public void setToId(String ToId) { this.ToId = ToId; }
	public String getToName() { return ToName; }
	public void setToName(String ToName) { this.ToName = ToName; }
	public String getToHead() { return ToHead; }
	public void setToHead(String ToHead) { this.ToHead = ToHead; }
	public HashMap<String, String> getToExtendMap() { return ToExtendMap; }
	public void setToExtendMap(HashMap<String, String> ToExtendMap) { this.ToExtendMap = ToExtendMap; }
	public String getFromId() { return FromId; }
	public void setFromId(String FromId) { this.FromId = FromId; }
	public String getFromName() { return FromName; }
	public void setFromName(String FromName) { this.FromName = FromName; }
	public String getFromHead() { return FromHead; }
	public void setFromHead(String FromHead) { this.FromHead = FromHead; }
	public HashMap<String, String> getFromExtendMap() { return FromExtendMap; }
	public void setFromExtendMap(HashMap<String, String> FromExtendMap) { this.FromExtendMap = FromExtendMap; }
	public HashMap<String, String> getMsgExtendMap() { return MsgExtendMap; }
	public void setMsgExtendMap(HashMap<String, String> MsgExtendMap) { this.MsgExtendMap = MsgExtendMap; }
	/** The message's extend map as a JSON object text. */
	public String getMessageExtendStr() { return new JSONObject(MsgExtendMap).toString(); }
	public int getChatType() { return ChatType; }
	public void setChatType(int ChatType) { this.ChatType = ChatType; }
	public int getMessageType() { return MessageType; }
	public void setMessageType(int MessageType) { this.MessageType = MessageType; }
	public long getSendTime() { return SendTime; }
	public void setSendTime(long SendTime) { this.SendTime = SendTime; }

	public void addBody(MessageBody Body)
	{
		Bodies.add(Body);
	}

	public TextMessageBody getTextMessageBody() { return (TextMessageBody) Body(TextMessageBody.class); }
	public ImageMessageBody getImageMessageBody() { return (ImageMessageBody) Body(ImageMessageBody.class); }
	public VoiceMessageBody getVoiceMessageBody() { return (VoiceMessageBody) Body(VoiceMessageBody.class); }
	public LocationMessageBody getLocationMessageBody() { return (LocationMessageBody) Body(LocationMessageBody.class); }
	public FileMessageBody getFileMessageBody() { return (FileMessageBody) Body(FileMessageBody.class); }

	/** The first body of the given kind, or null. */
	private MessageBody Body(Class<? extends MessageBody> Kind)
	{
		for (MessageBody B : Bodies)
		{
			if (Kind.isInstance(B))
				return B;
		}
		return null;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONArray Ja = new JSONArray();
		for (MessageBody B : Bodies)
			Ja.put(B.toJson());
		return new JSONObject()
				.put("messageTag", MessageTag).put("messageID", MessageID)
				.put("toId", ToId).put("toName", ToName).put("toHead", ToHead)
				.put("toExtend", new JSONObject(ToExtendMap))
				.put("fromId", FromId).put("fromName", FromName).put("fromHead", FromHead)
				.put("fromExtend", new JSONObject(FromExtendMap))
				.put("msgExtend", new JSONObject(MsgExtendMap))
				.put("chatType", ChatType).put("messageType", MessageType).put("sendTime", SendTime)
				.put("bodies", Ja);
	}

	public static TCMessage fromJson(JSONObject Jo) throws JSONException
	{
		TCMessage M = new TCMessage();
		M.MessageTag = Jo.getString("messageTag");
		M.MessageID = Jo.optString("messageID");
		M.ToId = Jo.getString("toId");
		M.ToName = Jo.optString("toName");
		M.ToHead = Jo.optString("toHead");
		M.ToExtendMap = Map(Jo.getJSONObject("toExtend"));
		M.FromId = Jo.getString("fromId");
		M.FromName = Jo.optString("fromName");
		M.FromHead = Jo.optString("fromHead");
		M.FromExtendMap = Map(Jo.getJSONObject("fromExtend"));
		M.MsgExtendMap = Map(Jo.getJSONObject("msgExtend"));
		M.ChatType = Jo.getInt("chatType");
		M.MessageType = Jo.getInt("messageType");
		M.SendTime = Jo.getLong("sendTime");
		JSONArray Ja = Jo.getJSONArray("bodies");
		for (int i = 0; i < Ja.length(); i++)
			M.Bodies.add(MessageBody.fromJson(Ja.getJSONObject(i)));
		return M;
	}

	private static HashMap<String, String> Map(JSONObject Jo) throws JSONException
	{
		HashMap<String, String> Result = new HashMap<String, String>();
		Iterator<String> Keys = Jo.keys();
		while (Keys.hasNext())
		{
			String Key = Keys.next();
			Result.put(Key, Jo.getString(Key));
		}
		return Result;
	}
}
