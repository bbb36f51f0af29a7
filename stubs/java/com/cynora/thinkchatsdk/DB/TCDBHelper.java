package com.cynora.thinkchatsdk.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stands in for the ThinkChat SDK: its own database (one per app), holding the messages it
 * received in the TCMessage table.
 */
public class TCDBHelper extends SQLiteOpenHelper
{
	private static TCDBHelper Instance;
	private final Context AppContext;

	private TCDBHelper(Context AppContext)
	{
		super(AppContext, "thinkchat.db", null, 1);
		this.AppContext = AppContext;
	}

	/** One helper per application (a new application, as in each test, gets its own). */
	public static synchronized TCDBHelper getInstance(Context context)
	{
		if (Instance == null || Instance.AppContext != context.getApplicationContext())
			Instance = new TCDBHelper(context.getApplicationContext());
		return Instance;
	}

	@Override
	public void onCreate(SQLiteDatabase Db)
	{
		Db.execSQL("Create Table " + TCMessageTable.Table + "(Id Integer Primary Key AutoIncrement, "
				+ "MessageTag Text, MessageID Text, FromId Text, ToId Text, SendTime Integer, Message Text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase Db, int OldVersion, int NewVersion) {}
}
