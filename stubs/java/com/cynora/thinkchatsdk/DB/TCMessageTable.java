package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.entity.TCMessage;

import org.json.JSONException;

/**
 * Stands in for the ThinkChat SDK: the table of received messages (each also kept whole as JSON).
 */
public class TCMessageTable
{
	static final String Table = "TCMessage";
	private final SQLiteDatabase Db;

	public TCMessageTable(SQLiteDatabase Db)
	{
		this.Db = Db;
	}

	public void insert(TCMessage TcMsg) throws JSONException
	{
		ContentValues Cv = new ContentValues();
		Cv.put("MessageTag", TcMsg.getMessageTag());
		Cv.put("MessageID", TcMsg.getMessageID());
		Cv.put("FromId", TcMsg.getFromId());
		Cv.put("ToId", TcMsg.getToId());
		Cv.put("SendTime", TcMsg.getSendTime());
		Cv.put("Message", TcMsg.toJson().toString());
		Db.insert(Table, null, Cv);
	}

	/** Removes every stored message. */
	public void delete()
	{
		Db.delete(Table, null, null);
	}
}
